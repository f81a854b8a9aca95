package org.dormelix.model.mlrules.sbml.converter.info.assigngraph;

/**
 * Vertex has to be handable as well as of less or equal type:
 * <ul>
 * <li>ComponentVertex: Vertex for concrete value (all between here and
 * SBML)</li>
 * <li>AssignmentVertex: Vertex with assignment as it is from SBML</li>
 * </ul>
 * 
 * 
 */
public interface IAssignmentVertex extends Comparable<IAssignmentVertex> {

	/**
	 * @return true = already handled
	 */
	boolean handled();

	/**
	 * @param handled
	 *            Was handeled.
	 */
	void setHandled(boolean handled);
}
