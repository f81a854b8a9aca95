// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.info.graph;

import java.util.List;

/**
 * Vertex of a dependency graph: it provides identifiers and needs others.
 * 
 * @param <I>
 *            identifier type
 */
public interface IDependentVertex<I> {

	/**
	 * @return identifiers this vertex gives a value to
	 */
	List<I> provides();

	/**
	 * @return identifiers this vertex's value depends on
	 */
	List<I> needs();
}
