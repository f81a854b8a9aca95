// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.info;

import org.dormelix.core.model.converter.info.graph.CalculatableDependencyGraph;
import org.dormelix.core.model.converter.info.graph.IDependentVertex;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;

/**
 * Info holding the value graph of a model.
 * 
 * @param <V>
 *            vertex type
 * @param <I>
 *            identifier type
 */
public class AssignmentGraphInfo<V extends IDependentVertex<I>, I> implements
		IPassInfo {

	private final CalculatableDependencyGraph<V, I> graph;

	/**
	 * @param graph
	 *            the model's value graph
	 */
	public AssignmentGraphInfo(CalculatableDependencyGraph<V, I> graph) {
		this.graph = graph;
	}

	/**
	 * @return the model's value graph
	 */
	public CalculatableDependencyGraph<V, I> getGraph() {
		return graph;
	}
}
