/*
 * Reads the active network from the ConnectivityManager to tell whether the device is online and
 * which network type it uses.
 */
package eu.torvaza.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.torvaza.BaseApplication;

public class ConnectionHelper {

    public static boolean isConnected() {
        // Uses the application instance as the Context, so BaseApplication must already have been
        // created.
        NetworkInfo activeNetwork = getActiveNetworkInfo(BaseApplication.getInstance());
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Gets the type of the active network
     *
     * @return a ConnectivityManager.TYPE_* value, or -1 without a network
     */
    public static int getConnectionType(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null ? activeNetwork.getType() : -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and both callers handle that case.
        return cm.getActiveNetworkInfo();
    }
}
