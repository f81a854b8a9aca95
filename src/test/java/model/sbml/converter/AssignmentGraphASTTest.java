/*
 * Checks that the SBML value graph applies initial assignments and assignment rules, expands rule
 * variables in kinetic laws, and turns species concentrations into molecule counts.
 */
package model.sbml.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import model.sbml.converter.tools.UnitHandler;

import org.junit.jupiter.api.Test;
import org.sbml.jsbml.AssignmentRule;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.InitialAssignment;
import org.sbml.jsbml.JSBML;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;

class AssignmentGraphASTTest {

	@Test
	void initialAssignmentAndAssignmentRuleFeedValues() throws Exception {
		Model model = new Model(3, 1);
		model.createParameter("a").setValue(2);
		model.createParameter("b").setValue(100);
		model.createParameter("c");
		InitialAssignment initial = model.createInitialAssignment();
		initial.setVariable("b");
		initial.setMath(JSBML.parseFormula("a * 3"));
		AssignmentRule rule = model.createAssignmentRule();
		rule.setVariable("c");
		rule.setMath(JSBML.parseFormula("b + 1"));
		AssignmentGraphAST graph = new AssignmentGraphAST(model);

		// b's initial assignment a * 3 = 6 replaces its set value 100, and c's rule b + 1 then
		// gives 7.
		assertEquals(6.0, graph.calculateByName("b"));
		assertEquals(7.0, graph.calculateByName("c"));

		Reaction reaction = model.createReaction("r");
		reaction.createKineticLaw().setMath(JSBML.parseFormula("c * a"));
		// Only c, which a rule sets, is expanded; b keeps its name although an initial assignment
		// sets it. Spaces are stripped so the check ignores how the formula is spaced.
		assertEquals("(b+1)*a", graph.expand(reaction).toFormula().replace(" ", ""));
	}

	@Test
	void concentrationBecomesAmount() {
		Model model = new Model(3, 1);
		Compartment cell = model.createCompartment("cell");
		cell.setSize(3);
		model.createSpecies("S", cell).setInitialConcentration(2);
		model.createSpecies("T", cell).setInitialAmount(4);
		model.createSpecies("U", cell).setInitialConcentration(1);
		model.getSpecies("U").setHasOnlySubstanceUnits(true);
		AssignmentGraphAST graph = new AssignmentGraphAST(model);

		UnitHandler.UnitType count = UnitHandler.UnitType.MOLECULECOUNT;
		// With compartment size 3, concentration 2 gives 6 and amount 4 stays 4. U's concentration
		// 1 also gives 3, even though U has only substance units.
		assertEquals(6.0, graph.convertValue(graph.calculateByName("S"), "S", count));
		assertEquals(4.0, graph.convertValue(graph.calculateByName("T"), "T", count));
		assertEquals(3.0, graph.convertValue(graph.calculateByName("U"), "U", count));
	}
}
