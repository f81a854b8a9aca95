// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.math.parsetree;

import java.util.List;

import org.dormelix.core.math.parsetree.variables.MergableEnvironment;

/**
 * Arithmetic (+ - * / ^, unary -), comparison (< <= > >= == !=) and logic
 * (&& || !) on its operands.
 */
public class OperatorNode extends Node {

	private final String operator;

	/**
	 * @param operator
	 *            the operator's symbol
	 * @param operands
	 *            one operand for - and !, else two
	 */
	public OperatorNode(String operator, INode... operands) {
		super(operands);
		this.operator = operator;
	}

	/**
	 * @return the operator's symbol
	 */
	public String getOperator() {
		return operator;
	}

	@Override
	public INode calc(MergableEnvironment<String> env) {
		List<INode> children = getChildren();
		INode[] operands = new INode[children.size()];
		boolean known = true;
		for (int i = 0; i < operands.length; i++) {
			operands[i] = children.get(i).calc(env);
			known &= operands[i] instanceof ValueNode;
		}
		if (!known) {
			return new OperatorNode(operator, operands);
		}
		Object a = ((ValueNode<?>) operands[0]).getValue();
		if (operands.length == 1) {
			return new ValueNode<>(unary(a));
		}
		return new ValueNode<>(binary(a, ((ValueNode<?>) operands[1]).getValue()));
	}

	private Object unary(Object a) {
		if (operator.equals("!")) {
			return !(Boolean) a;
		}
		return a instanceof Integer ? -(Integer) a : -((Number) a).doubleValue();
	}

	private Object binary(Object a, Object b) {
		if (operator.equals("&&") || operator.equals("||")) {
			return operator.equals("&&") ? (Boolean) a && (Boolean) b
					: (Boolean) a || (Boolean) b;
		}
		if (a instanceof Integer && b instanceof Integer
				&& "+-*".contains(operator)) {
			int x = (Integer) a;
			int y = (Integer) b;
			return operator.equals("+") ? x + y : operator.equals("-") ? x - y : x * y;
		}
		double x = ((Number) a).doubleValue();
		double y = ((Number) b).doubleValue();
		switch (operator) {
		case "+":
			return x + y;
		case "-":
			return x - y;
		case "*":
			return x * y;
		case "/":
			return x / y;
		case "^":
			return Math.pow(x, y);
		case "<":
			return x < y;
		case "<=":
			return x <= y;
		case ">":
			return x > y;
		case ">=":
			return x >= y;
		case "==":
			return x == y;
		case "!=":
			return x != y;
		default:
			throw new IllegalArgumentException("Unknown operator " + operator);
		}
	}

	@Override
	public String toString() {
		List<INode> children = getChildren();
		if (children.size() == 1) {
			return operator + bracket(children.get(0));
		}
		return bracket(children.get(0)) + " " + operator + " "
				+ bracket(children.get(1));
	}
}
