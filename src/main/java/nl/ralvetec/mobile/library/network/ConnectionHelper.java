/*
 * Extends the eu.torvaza connection helper with a lookup of the density folder name (ldpi, mdpi,
 * hdpi or xhdpi) that matches the screen. The name is computed from the screen density dpi on
 * first use and then kept in a static field, so later calls reuse it.
 */
package nl.ralvetec.mobile.library.network;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import eu.torvaza.device.DeviceData;

public class ConnectionHelper extends eu.torvaza.network.ConnectionHelper {

    private static String mServerDensityFolder = "";

    public static String getServerDensityFolder() {
        // An empty value means the name is not computed yet; every branch stores a non-empty name,
        // so later calls skip the device lookup.
        if (TextUtils.isEmpty(mServerDensityFolder)) {
            DeviceData deviceHelper = new DeviceData();
            switch (deviceHelper.getScreenDensityDpi()) {
                case DisplayMetrics.DENSITY_LOW:
                    mServerDensityFolder = "ldpi";
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    mServerDensityFolder = "mdpi";
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    mServerDensityFolder = "hdpi";
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    mServerDensityFolder = "xhdpi";
                    break;

                // TV density and any density not listed, for example DENSITY_XXHIGH (480), all
                // fall back to mdpi.
                case DisplayMetrics.DENSITY_TV:
                    mServerDensityFolder = "mdpi";
                    break;

                default:
                    mServerDensityFolder = "mdpi";
                    break;
            }
        }
        return mServerDensityFolder;
    }

}
