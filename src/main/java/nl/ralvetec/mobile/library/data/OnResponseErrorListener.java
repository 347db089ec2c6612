/*
 * Callback interface that receives a ResponseException when a response reports an error.
 */
package nl.ralvetec.mobile.library.data;

import nl.ralvetec.mobile.library.exceptions.ResponseException;

public interface OnResponseErrorListener {
	void onError(ResponseException exception);
}
