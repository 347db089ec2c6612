/*
 * Checked exception whose toString returns the message string passed to its constructor.
 */
package eu.torvaza.components.graph.chartgraph.exceptions;

public class GraphDataNullException extends Exception {

	String message;

	public GraphDataNullException(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
