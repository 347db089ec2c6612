/*
 * Reports screen metrics, build fields and the network operator name. The display metrics are
 * taken once, in the constructor: from the application's resources when BaseApplication is set,
 * and from the system resources otherwise. Later calls read that stored metrics object.
 */
package eu.torvaza.device;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import eu.torvaza.BaseApplication;

/**
 * Information about the device
 */
public class DeviceData {

    private DisplayMetrics mDisplayMetrics;

    public DeviceData() {
        // the system resources exist before any activity or application does
        mDisplayMetrics = BaseApplication.getInstance() != null
                ? BaseApplication.getInstance().getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public float getScreenDensity() {
        return mDisplayMetrics.density;
    }

    public int getScreenDensityDpi() {
        return mDisplayMetrics.densityDpi;
    }

    public int[] getScreenResolution() {
        // Width first, then height, both in pixels.
        return new int[] { mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels };
    }

    public String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getNetworkOperatorName() {
        // Without the application there is no Context for the telephony service, so an empty name
        // is returned.
        if (BaseApplication.getInstance() == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // The name is also empty when the service is missing.
        return tm != null && tm.getNetworkOperatorName() != null ? tm.getNetworkOperatorName() : "";
    }
}
