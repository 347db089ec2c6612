/*
 * Checked exception for failed parsing. Its message is the app's localized deserialization text, a
 * newline, then the caller's detail.
 */
package eu.torvaza.exceptions;

import eu.torvaza.BaseApplication;
import eu.torvaza.common.R;

public class DeserializationException extends Exception {

	private static final long serialVersionUID = 4498905578380492647L;

	public DeserializationException(String message) {
		super(BaseApplication.getInstance().getResources().getString(R.string.deserialization_exception) + "\n" + message);
	}
}
