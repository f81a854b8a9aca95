/*
 * Checks conversion between SBML math and the parse tree in both directions: evaluation with
 * partly and fully bound variables, logic, piecewise output, inlining of function definitions, and
 * refusal of unsupported functions.
 */
package model.sbml.converter.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.core.math.parsetree.variables.MergableEnvironment;
import org.dormelix.model.mlrules.reader.antlr.parser.IfThenElseNode;
import org.junit.jupiter.api.Test;
import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.JSBML;
import org.sbml.jsbml.Model;

class ASTNodeToolsTest {

	@Test
	void formulaToParseTreeAndBack() throws Exception {
		ASTNode ast = JSBML.parseFormula("k * (A + 2)^2 - -x / 4");
		INode tree = ASTNodeTools.convertFrom(ast);
		MergableEnvironment<String> env = new MergableEnvironment<>();
		env.setValue("k", 2.0);
		env.setValue("x", 8);
		// With A unbound, the tree is only partly evaluated: -x / 4 with x = 8 folds to -2.0,
		// while the A term stays symbolic.
		assertEquals("(2.0 * ((A + 2) ^ 2)) - -2.0", tree.calc(env).toString());
		env.setValue("A", 1);
		// Binding A = 1 gives 2 * 3^2 - (-2) = 20.
		assertEquals(20.0, ((ValueNode<?>) tree.calc(env)).getValue());

		ASTNode back = ASTNodeTools.convertTo(tree);
		assertEquals(20.0, ((ValueNode<?>) ASTNodeTools.convertFrom(back)
				.calc(env)).getValue());
	}

	@Test
	void conditionsAndCounts() throws Exception {
		INode tree = ASTNodeTools.convertFrom(JSBML
				.parseFormula("!(a > 1) || a == 3 && true"));
		MergableEnvironment<String> env = new MergableEnvironment<>();
		env.setValue("a", 3);
		// With a = 3, !(3 > 1) is false but 3 == 3 && true is true. With a = 2, both sides are
		// false.
		assertEquals(true, ((ValueNode<?>) tree.calc(env)).getValue());
		env.setValue("a", 2);
		assertEquals(false, ((ValueNode<?>) tree.calc(env)).getValue());

		IfThenElseNode rate = new IfThenElseNode(new Identifier("#a"),
				new ValueNode<>(Double.POSITIVE_INFINITY), new ValueNode<>(0));
		ASTNode piecewise = ASTNodeTools.convertTo(rate);
		assertEquals(ASTNode.Type.FUNCTION_PIECEWISE, piecewise.getType());
		// The '#' on the condition's identifier is dropped in SBML, leaving a.
		assertEquals("a", piecewise.getChild(1).getName());
	}

	@Test
	void functionCallsAreInlinedWithAllArgumentsAtOnce() throws Exception {
		Model model = new Model(3, 1);
		model.createFunctionDefinition("f").setMath(
				JSBML.parseFormula("lambda(x, y, x - y)"));
		INode tree = ASTNodeTools.convertFrom(JSBML.parseFormula("f(y, x)"),
				model.getListOfFunctionDefinitions());
		// Arguments are substituted together. Substituting one after another, x := y then y := x,
		// would turn x - y into x - x.
		assertEquals("y - x", tree.toString());
	}

	@Test
	void unknownFormulaKindIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> ASTNodeTools
				.convertFrom(JSBML.parseFormula("sin(x)")));
	}
}
