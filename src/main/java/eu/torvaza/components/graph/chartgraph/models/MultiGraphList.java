/*
 * Wraps a public, mutable list of Graph series that starts empty.
 */
package eu.torvaza.components.graph.chartgraph.models;

import java.util.ArrayList;
import java.util.List;

public class MultiGraphList {
    public List<Graph> graphs = new ArrayList<Graph>();
}
