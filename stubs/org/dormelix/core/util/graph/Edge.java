// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.util.graph;

/**
 * Directed edge.
 * 
 * @param <V>
 *            vertex type
 */
public class Edge<V> {

	private final V first;

	private final V second;

	/**
	 * @param first
	 *            source
	 * @param second
	 *            target
	 */
	public Edge(V first, V second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * @return source
	 */
	public V getFirstVertex() {
		return first;
	}

	/**
	 * @return target
	 */
	public V getSecondVertex() {
		return second;
	}
}
