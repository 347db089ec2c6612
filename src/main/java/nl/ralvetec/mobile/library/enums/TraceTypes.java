package nl.ralvetec.mobile.library.enums;

/**
 * Trace types of the trace service; the id is the prefix of the exception file name.
 */
public enum TraceTypes {
    HTTP_ERROR(1);

    private final int mId;

    TraceTypes(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
