// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.math.parsetree.variables;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.Node;
import org.dormelix.core.math.parsetree.ValueNode;

/**
 * A named value.
 */
public class Identifier extends Node {

	private String ident;

	/**
	 * @param ident
	 *            the name
	 */
	public Identifier(String ident) {
		this.ident = ident;
	}

	/**
	 * @return the name
	 */
	public String getIdent() {
		return ident;
	}

	/**
	 * @param ident
	 *            the new name
	 */
	public void setIdent(String ident) {
		this.ident = ident;
	}

	@Override
	public INode calc(MergableEnvironment<String> env) {
		Object value = env.getValue(ident);
		return value == null ? this : new ValueNode<>(value);
	}

	@Override
	public String toString() {
		return ident;
	}
}
