// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.util.graph.traverse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dormelix.core.util.graph.Edge;
import org.dormelix.core.util.graph.LabeledDirectedGraph;

/**
 * Finds cycles by depth-first search: each edge back onto the search path
 * closes one.
 */
public final class DirectedCycleDetection {

	private DirectedCycleDetection() {
	}

	/**
	 * @param <V>
	 *            vertex type
	 * @param graph
	 *            graph to search
	 * @return the cycles, each as its vertices in edge order
	 */
	public static <V> List<List<V>> detectCycles(
			LabeledDirectedGraph<V, ?, ?, ?> graph) {
		List<List<V>> cycles = new ArrayList<>();
		Set<V> visited = new HashSet<>();
		for (V vertex : graph.getVertices()) {
			visit(graph, vertex, new ArrayList<V>(), visited, cycles);
		}
		return cycles;
	}

	private static <V> void visit(LabeledDirectedGraph<V, ?, ?, ?> graph,
			V vertex, List<V> path, Set<V> visited, List<List<V>> cycles) {
		int index = path.indexOf(vertex);
		if (index >= 0) {
			cycles.add(new ArrayList<>(path.subList(index, path.size())));
			return;
		}
		if (!visited.add(vertex)) {
			return;
		}
		path.add(vertex);
		for (Edge<V> edge : graph.getOutgoingEdges(vertex)) {
			visit(graph, edge.getSecondVertex(), path, visited, cycles);
		}
		path.remove(path.size() - 1);
	}
}
