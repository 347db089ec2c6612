/*
 * Checked exception signalling that no network is available, with its message read from the app's
 * string resources via the application singleton.
 */
package eu.torvaza.exceptions;

import eu.torvaza.BaseApplication;
import eu.torvaza.common.R;

public class NoInternetConnectionException extends Exception {

	private static final long serialVersionUID = -7478200565642023443L;

	public NoInternetConnectionException() {
		super(BaseApplication.getInstance().getResources().getString(R.string.no_internet_connection_exception));
	}
}
