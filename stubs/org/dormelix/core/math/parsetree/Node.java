// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.math.parsetree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parse tree node with its children.
 */
public abstract class Node implements INode {

	private final List<INode> children;

	/**
	 * @param children
	 *            the operands
	 */
	protected Node(INode... children) {
		this.children = new ArrayList<>(Arrays.asList(children));
	}

	/**
	 * @return the operands
	 */
	public List<INode> getChildren() {
		return children;
	}

	/**
	 * Lists a node and all nodes below it.
	 * 
	 * @param node
	 *            root of the subtree
	 * @param depth
	 *            depth of node in the whole tree
	 * @return the nodes of the subtree, the root first
	 */
	public static List<INode> getDependencies(INode node, int depth) {
		List<INode> nodes = new ArrayList<>();
		nodes.add(node);
		if (node instanceof Node) {
			for (INode child : ((Node) node).getChildren()) {
				nodes.addAll(getDependencies(child, depth + 1));
			}
		}
		return nodes;
	}

	/**
	 * @param child
	 *            operand
	 * @return the operand, in brackets if it has operands itself
	 */
	protected static String bracket(INode child) {
		boolean leaf = !(child instanceof Node)
				|| ((Node) child).getChildren().isEmpty();
		return leaf ? child.toString() : "(" + child + ")";
	}
}
