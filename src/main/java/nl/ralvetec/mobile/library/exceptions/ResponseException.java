package nl.ralvetec.mobile.library.exceptions;

/**
 * A T4C service answered with a meta code other than 200; carries the meta error and the data that came with it.
 */
public class ResponseException extends Exception {

    private static final long serialVersionUID = -2745061183367416391L;

    private int mErrorCode;
    private String mErrorType;
    private String mErrorDetail;
    private Object mData;

    public ResponseException(int errorCode, String errorType, String errorDetail, Object data) {
        super(errorDetail);
        mErrorCode = errorCode;
        mErrorType = errorType;
        mErrorDetail = errorDetail;
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorDetail() {
        return mErrorDetail;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
