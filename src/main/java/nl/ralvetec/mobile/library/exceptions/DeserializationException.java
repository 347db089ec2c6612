package nl.ralvetec.mobile.library.exceptions;

/**
 * A service response that could not be read (url, request body and response of the failed call).
 */
public class DeserializationException extends eu.torvaza.exceptions.DeserializationException {

    private static final long serialVersionUID = -3165284903412215571L;

    public DeserializationException(String message, String url, String response) {
        super(message);
    }

    public DeserializationException(String message, String url, String requestBody, String response) {
        super(message);
    }
}
