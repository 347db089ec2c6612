/*
 * Checked exception; toString returns exactly the message given to the constructor, nothing else.
 */
package eu.torvaza.components.graph.chartgraph.exceptions;

public class GraphElementIsNullException extends Exception{

	String message;

	public GraphElementIsNullException(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
