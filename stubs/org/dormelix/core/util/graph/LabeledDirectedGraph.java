// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.util.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Directed graph with labelled vertices and edges.
 * 
 * @param <V>
 *            vertex type
 * @param <E>
 *            edge type
 * @param <VL>
 *            vertex label type
 * @param <EL>
 *            edge label type
 */
public class LabeledDirectedGraph<V, E extends LabeledEdge<V, EL>, VL, EL>
		implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<V> vertices = new ArrayList<>();

	private final Map<V, VL> labels = new HashMap<>();

	private final Map<V, List<E>> outgoing = new HashMap<>();

	/**
	 * @param vertex
	 *            vertex to add
	 */
	public void addVertex(V vertex) {
		vertices.add(vertex);
	}

	/**
	 * @param vertex
	 *            vertex
	 * @param label
	 *            its label
	 */
	public void setLabel(V vertex, VL label) {
		labels.put(vertex, label);
	}

	/**
	 * @param edge
	 *            edge to add
	 */
	public void addEdge(E edge) {
		outgoing.computeIfAbsent(edge.getFirstVertex(), v -> new ArrayList<>())
				.add(edge);
	}

	/**
	 * @return the vertices in the order added
	 */
	public List<V> getVertices() {
		return vertices;
	}

	/**
	 * @return number of vertices
	 */
	public int getVertexCount() {
		return vertices.size();
	}

	/**
	 * @param vertex
	 *            source
	 * @return the edges leaving it
	 */
	public Collection<E> getOutgoingEdges(V vertex) {
		return outgoing.getOrDefault(vertex, new ArrayList<>());
	}

	/**
	 * @param label
	 *            label
	 * @return a new list of the vertices with that label
	 */
	public List<V> getVertexByLabel(VL label) {
		List<V> result = new ArrayList<>();
		for (V vertex : vertices) {
			if (Objects.equals(labels.get(vertex), label)) {
				result.add(vertex);
			}
		}
		return result;
	}
}
