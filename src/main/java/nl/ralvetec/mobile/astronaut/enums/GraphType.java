package nl.ralvetec.mobile.astronaut.enums;

/**
 * The graphs of the graph tab a robot can be opened at (dead milk time, milk time)
 */
public enum GraphType {
    DMT(1),
    NMT(2);

    int mId;

    GraphType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
