// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.math.parsetree;

import org.dormelix.core.math.parsetree.variables.MergableEnvironment;

/**
 * A constant.
 * 
 * @param <V>
 *            type of the value
 */
public class ValueNode<V> extends Node {

	private final V value;

	/**
	 * @param value
	 *            the constant
	 */
	public ValueNode(V value) {
		this.value = value;
	}

	/**
	 * @return the constant
	 */
	public V getValue() {
		return value;
	}

	@Override
	public INode calc(MergableEnvironment<String> env) {
		return this;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
