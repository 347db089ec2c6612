/*
 * Thin wrappers over Android's Log that turn a null message into the text "null"; the overloads
 * without a tag use the package tag.
 */
package eu.torvaza.log;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "eu.torvaza";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String msg, boolean withStackTrace) {
        if (withStackTrace) {
            // The new Throwable logs the calling stack without any exception having been thrown.
            Log.e(TAG, String.valueOf(msg), new Throwable());
        } else {
            e(TAG, msg);
        }
    }
}
