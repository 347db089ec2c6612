package nl.ralvetec.mobile.astronaut.enums;

/**
 * The robot models, compared with the type id of the device preset
 */
public enum DeviceType {
    ASTRONAUT_A3(1),
    ASTRONAUT_A4(2),
    ASTRONAUT_A5(3);

    int mId;

    DeviceType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
