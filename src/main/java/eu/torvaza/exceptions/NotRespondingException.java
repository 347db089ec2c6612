/*
 * Checked exception for a server that can't be reached or times out, with a localized message from
 * the app's resources.
 */
package eu.torvaza.exceptions;

import eu.torvaza.BaseApplication;
import eu.torvaza.common.R;

public class NotRespondingException extends Exception {

	private static final long serialVersionUID = -5485799651772857813L;

	public NotRespondingException() {
		super(BaseApplication.getInstance().getResources().getString(R.string.not_responding_exception));
	}
}
