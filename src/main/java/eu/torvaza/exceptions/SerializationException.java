/*
 * Checked exception for failed serialization, carrying only the app's localized message, read from
 * resources at construction.
 */
package eu.torvaza.exceptions;

import eu.torvaza.BaseApplication;
import eu.torvaza.common.R;

public class SerializationException extends Exception {

	private static final long serialVersionUID = 2061768329785767739L;

	public SerializationException() {
		super(BaseApplication.getInstance().getResources().getString(R.string.serialization_exception));
	}
}
