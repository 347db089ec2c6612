/*
 * Checked exception whose toString yields the constructor's message string as it is.
 */
package eu.torvaza.components.graph.chartgraph.exceptions;

public class ZeroLengthException extends Exception {
	String message;

	public ZeroLengthException(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
