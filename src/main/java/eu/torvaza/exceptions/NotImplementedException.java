/*
 * Checked exception carrying the fixed English message "Not implemented yet."
 */
package eu.torvaza.exceptions;

public class NotImplementedException extends Exception {

	private static final long serialVersionUID = 4460825160316469141L;

	public NotImplementedException() {
		super("Not implemented yet.");
	}
}
