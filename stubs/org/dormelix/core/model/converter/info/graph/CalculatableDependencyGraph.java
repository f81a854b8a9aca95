// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.info.graph;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import model.sbml.converter.tools.UnitHandler;

/**
 * Graph of vertices that provide and need identifiers. A value is calculated
 * after the values its vertex needs.
 * 
 * @param <V>
 *            vertex type
 * @param <I>
 *            identifier type
 */
public abstract class CalculatableDependencyGraph<V extends IDependentVertex<I>, I>
		implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<I, V> providers = new LinkedHashMap<>();

	private final Set<V> calculating = new HashSet<>();

	/**
	 * @param vertex
	 *            vertex to add; it becomes the provider of its identifiers
	 */
	public void addVertex(V vertex) {
		for (I ident : vertex.provides()) {
			providers.put(ident, vertex);
		}
	}

	/**
	 * @return all identifiers some vertex provides
	 */
	public Collection<I> getProvidedDependencies() {
		return providers.keySet();
	}

	/**
	 * Calculates the needs of the providing vertex, then the vertex itself.
	 * 
	 * @param ident
	 *            identifier
	 * @return the value, null for an unknown identifier or one on a cycle
	 */
	public Double calculate(I ident) {
		V vertex = providers.get(ident);
		if (vertex == null || !calculating.add(vertex)) {
			return null;
		}
		try {
			for (I need : vertex.needs()) {
				calculate(need);
			}
			return doCalculation(vertex);
		} finally {
			calculating.remove(vertex);
		}
	}

	/**
	 * @param vertex
	 *            vertex whose needs are calculated
	 * @return value of the vertex
	 */
	protected abstract Double doCalculation(V vertex);

	/**
	 * @param value
	 *            value of identifier
	 * @param identifier
	 *            identifier
	 * @param to
	 *            unit to convert to
	 * @return value in unit to
	 */
	public abstract double convertValue(double value, String identifier,
			UnitHandler.UnitType to);

	/**
	 * @param name
	 *            identifier name
	 * @return value of that identifier
	 */
	public abstract Double calculateByName(String name);
}
