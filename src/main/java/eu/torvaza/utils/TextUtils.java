/*
 * Reads a stream fully as UTF-8 text, and tests whether strings have content.
 */
package eu.torvaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextUtils {

    public static String InputStreamToString(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws, so callers must not reuse it.
            is.close();
        }
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
