package nl.ralvetec.mobile.library.enums;

/**
 * Device tasks an app can be started for (extra "APP_EXTRA_DEVICE_TASK_TYPE").
 */
public enum DeviceTaskType {
    REPLACE_LINERS_A3(1),
    REPLACE_LINERS_A4(2),
    REPLACE_CLEANING_BRUSHES_A3(3),
    REPLACE_CLEANING_BRUSHES_A4(4),
    REPLACE_SHUTOFF_SLEEVES_A4(5),
    REPLACE_MILKPUMP_CARTRIDGE_A4(6);

    private final int mId;

    DeviceTaskType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
