// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.math.parsetree;

import org.dormelix.core.math.parsetree.variables.MergableEnvironment;

/**
 * Node of a formula's parse tree.
 */
public interface INode {

	/**
	 * Evaluates the formula.
	 * 
	 * @param env
	 *            values of the known identifiers
	 * @return a ValueNode if everything is known, else the formula of what
	 *         is left
	 */
	INode calc(MergableEnvironment<String> env);
}
