/*
 * A parse-tree node for condition ? then : else, with its three children stored in that order.
 * calc evaluates the condition and then only the branch it selects. When the condition does not
 * reduce to a Boolean value, calc evaluates both branches and returns a new conditional built from
 * the partly evaluated parts.
 */
package org.dormelix.model.mlrules.reader.antlr.parser;

import java.util.List;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.Node;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.MergableEnvironment;

/**
 * Conditional formula: condition ? then : else.
 */
public class IfThenElseNode extends Node {

	/**
	 * @param condition
	 *            boolean formula
	 * @param then
	 *            value while the condition holds
	 * @param otherwise
	 *            value else
	 */
	public IfThenElseNode(INode condition, INode then, INode otherwise) {
		super(condition, then, otherwise);
	}

	@Override
	public INode calc(MergableEnvironment<String> env) {
		List<INode> children = getChildren();
		INode condition = children.get(0).calc(env);
		// Only a ValueNode holding a Boolean can pick a branch; any other result keeps the choice
		// open.
		if (condition instanceof ValueNode
				&& ((ValueNode<?>) condition).getValue() instanceof Boolean) {
			boolean holds = (Boolean) ((ValueNode<?>) condition).getValue();
			return children.get(holds ? 1 : 2).calc(env);
		}
		return new IfThenElseNode(condition, children.get(1).calc(env),
				children.get(2).calc(env));
	}

	@Override
	public String toString() {
		List<INode> children = getChildren();
		return bracket(children.get(0)) + " ? " + bracket(children.get(1))
				+ " : " + bracket(children.get(2));
	}
}
