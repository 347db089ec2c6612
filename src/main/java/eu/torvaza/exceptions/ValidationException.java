/*
 * Checked exception whose message is exactly the text the caller passes in.
 */
package eu.torvaza.exceptions;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 744207787718463574L;

	public ValidationException(String message) {
		super(message);
	}
}
