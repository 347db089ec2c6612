package nl.ralvetec.mobile.library.device;

import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

public final class DeviceData {

    /**
     * The id the T4C server knows this device by; the one the shared settings keep.
     */
    public static String getDeviceId() {
        return T4CSettingsManager.getDeviceId();
    }
}
