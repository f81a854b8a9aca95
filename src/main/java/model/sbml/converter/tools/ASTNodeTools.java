/*
 * Converts formulas both ways between JSBML trees and the dormelix parse trees, and offers helpers
 * that walk a JSBML tree. convertTo maps values, identifiers, conditionals and operators to JSBML
 * nodes. convertFrom folds JSBML's n-ary operators into nested binary OperatorNodes and inlines
 * calls of function definitions. Both directions share the symbol tables OPERATORS and TYPES,
 * which the static block builds once. Any node kind that cannot be mapped makes
 * SBMLErrors.abortModelParsing throw IllegalArgumentException.
 */
package model.sbml.converter.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.Node;
import org.dormelix.core.math.parsetree.OperatorNode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.model.mlrules.reader.antlr.parser.IfThenElseNode;
import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.FunctionDefinition;
import org.sbml.jsbml.ListOf;

/**
 * Conversion between JSBML formulas and parse trees, and helpers on JSBML
 * formulas.
 */
public final class ASTNodeTools {

	private static final Map<ASTNode.Type, String> OPERATORS = new EnumMap<>(
			ASTNode.Type.class);

	private static final Map<String, ASTNode.Type> TYPES = new HashMap<>();

	static {
		String[] symbols = { "+", "-", "*", "/", "^", "<", "<=", ">", ">=",
				"==", "!=", "&&", "||", "!" };
		ASTNode.Type[] types = { ASTNode.Type.PLUS, ASTNode.Type.MINUS,
				ASTNode.Type.TIMES, ASTNode.Type.DIVIDE, ASTNode.Type.POWER,
				ASTNode.Type.RELATIONAL_LT, ASTNode.Type.RELATIONAL_LEQ,
				ASTNode.Type.RELATIONAL_GT, ASTNode.Type.RELATIONAL_GEQ,
				ASTNode.Type.RELATIONAL_EQ, ASTNode.Type.RELATIONAL_NEQ,
				ASTNode.Type.LOGICAL_AND, ASTNode.Type.LOGICAL_OR,
				ASTNode.Type.LOGICAL_NOT };
		for (int i = 0; i < symbols.length; i++) {
			OPERATORS.put(types[i], symbols[i]);
			TYPES.put(symbols[i], types[i]);
		}
		// This entry goes only into OPERATORS, so "^" still maps back to POWER through TYPES.
		OPERATORS.put(ASTNode.Type.FUNCTION_POWER, "^");
	}

	private ASTNodeTools() {
	}

	/**
	 * @param node
	 *            parse tree; # + x, the count of x, becomes x
	 * @return the JSBML formula
	 */
	public static ASTNode convertTo(INode node) {
		if (node instanceof ValueNode) {
			Object value = ((ValueNode<?>) node).getValue();
			if (value instanceof Boolean) {
				return new ASTNode((Boolean) value ? ASTNode.Type.CONSTANT_TRUE
						: ASTNode.Type.CONSTANT_FALSE);
			}
			// Integers stay integer nodes; every other number becomes a double node.
			return value instanceof Integer ? new ASTNode((Integer) value)
					: new ASTNode(((Number) value).doubleValue());
		}
		if (node instanceof Identifier) {
			// A leading # is removed, so the count "#_A" turns into the name "_A".
			return new ASTNode(((Identifier) node).getIdent().replaceFirst("^#",
					""));
		}
		ASTNode ast = null;
		List<INode> children = ((Node) node).getChildren();
		if (node instanceof IfThenElseNode) {
			ast = new ASTNode(ASTNode.Type.FUNCTION_PIECEWISE);
			// The conditional stores condition, then, else, but piecewise takes value, condition,
			// otherwise, so the children are reordered to then, condition, else.
			children = List.of(children.get(1), children.get(0), children.get(2));
		} else if (node instanceof OperatorNode) {
			ast = new ASTNode(TYPES.get(((OperatorNode) node).getOperator()));
		} else {
			// This call always throws, so ast is never null when the loop below runs.
			SBMLErrors.abortModelParsing(SBMLErrors.ErrorType.MODEL,
					"Can't convert formula " + node);
		}
		for (INode child : children) {
			ast.addChild(convertTo(child));
		}
		return ast;
	}

	/**
	 * @param ast
	 *            JSBML formula without calls of function definitions
	 * @return the parse tree
	 */
	public static Node convertFrom(ASTNode ast) {
		return convertFrom(ast, null);
	}

	/**
	 * @param ast
	 *            JSBML formula
	 * @param functions
	 *            function definitions, whose calls are inlined
	 * @return the parse tree
	 */
	public static Node convertFrom(ASTNode ast,
			ListOf<FunctionDefinition> functions) {
		return convert(ast, functions, new HashMap<String, Node>());
	}

	private static Node convert(ASTNode ast,
			ListOf<FunctionDefinition> functions, Map<String, Node> arguments) {
		ASTNode.Type type = ast.getType();
		if (ast.isNumber()) {
			return ast.isInteger() ? new ValueNode<>(ast.getInteger())
					: new ValueNode<>(ast.getReal());
		}
		if (type == ASTNode.Type.NAME) {
			// While a function body is inlined, arguments maps each parameter name to the caller's
			// converted argument, which replaces the name.
			Node argument = arguments.get(ast.getName());
			return argument != null ? argument : new Identifier(ast.getName());
		}
		if (type == ASTNode.Type.CONSTANT_TRUE
				|| type == ASTNode.Type.CONSTANT_FALSE) {
			return new ValueNode<>(type == ASTNode.Type.CONSTANT_TRUE);
		}
		List<Node> children = new ArrayList<>();
		for (ASTNode child : ast.getChildren()) {
			children.add(convert(child, functions, arguments));
		}
		// With functions null, as in the one-argument convertFrom, nothing is inlined.
		FunctionDefinition function = type == ASTNode.Type.FUNCTION
				&& functions != null ? functions.get(ast.getName()) : null;
		if (function != null) {
			// The children were already converted with the caller's arguments. For f(x, y) = x * y
			// called as f(a, 2), values is {x->a, y->2} and the body becomes a * 2.
			Map<String, Node> values = new HashMap<>();
			for (int i = 0; i < function.getArgumentCount(); i++) {
				values.put(function.getArgument(i).getName(), children.get(i));
			}
			return convert(function.getBody(), functions, values);
		}
		String operator = OPERATORS.get(type);
		if (operator == null || children.isEmpty()) {
			SBMLErrors.abortModelParsing(SBMLErrors.ErrorType.MODEL,
					"Can't convert formula of type " + type);
		}
		// Unary minus and negation keep their single child instead of being folded.
		if (children.size() == 1 && (type == ASTNode.Type.MINUS
				|| type == ASTNode.Type.LOGICAL_NOT)) {
			return new OperatorNode(operator, children.get(0));
		}
		// The fold is left-nested: PLUS with a, b, c becomes (a + b) + c, and a single child is
		// returned as it is.
		Node result = children.get(0);
		for (int i = 1; i < children.size(); i++) {
			result = new OperatorNode(operator, result, children.get(i));
		}
		return result;
	}

	/**
	 * Renames a variable in place.
	 * 
	 * @param ast
	 *            formula
	 * @param oldName
	 *            name to replace
	 * @param newName
	 *            its replacement
	 */
	public static void replaceVariable(ASTNode ast, String oldName,
			String newName) {
		// The walk includes the root, so a formula that is just the name is renamed too.
		for (ASTNode node : getAllChildren(ast)) {
			if (node.getType() == ASTNode.Type.NAME
					&& node.getName().equals(oldName)) {
				node.setName(newName);
			}
		}
	}

	/**
	 * @param ast
	 *            formula
	 * @return the names of the variables in it
	 */
	public static Collection<String> getIdentifiers(ASTNode ast) {
		// The LinkedHashSet drops repeated names and keeps the order of first appearance.
		Collection<String> names = new LinkedHashSet<>();
		for (ASTNode node : getAllChildren(ast)) {
			if (node.getType() == ASTNode.Type.NAME) {
				names.add(node.getName());
			}
		}
		return names;
	}

	/**
	 * @param ast
	 *            formula
	 * @return the node and all nodes below it
	 */
	public static Collection<ASTNode> getAllChildren(ASTNode ast) {
		// Pre-order: each node comes before the nodes below it.
		List<ASTNode> nodes = new ArrayList<>();
		nodes.add(ast);
		for (ASTNode child : ast.getChildren()) {
			nodes.addAll(getAllChildren(child));
		}
		return nodes;
	}
}
