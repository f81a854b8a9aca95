/*
 * Converts SBML models to ML-Rules by running SBMLComponentPass and then CompartmentRulesPass on
 * an SBMLConverterInfo, and compares the printed rules and initial solution with expected text.
 * toMLRules turns a model into the array of infos the run returns; rules picks the RulesInfo from
 * it and prints each rule. The cases are an example file, a local parameter shadowing a global
 * one, a species in the rate that is also reactant and product, and an event triggered by time.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.toml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import model.sbml.info.SBMLConverterInfo;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.ConversionManager;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.dormelix.model.mlrules.sbml.converter.info.InitInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;
import org.junit.jupiter.api.Test;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.JSBML;
import org.sbml.jsbml.KineticLaw;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SBMLReader;

class CompartmentRulesPassTest {

	private final ConversionManager manager = new ConversionManager();

	private IPassInfo[] toMLRules(Model model) {
		return manager.run(
				List.of(new SBMLComponentPass(), new CompartmentRulesPass()),
				new SBMLConverterInfo(model)).toArray(new IPassInfo[0]);
	}

	private List<String> rules(IPassInfo[] infos) {
		// Rules are compared through toString, so the expected strings fix the exact printed
		// syntax, including brackets and numbers such as 2.0.
		return ((RulesInfo) manager.getSpecificInfo(RulesInfo.class, infos))
				.getRules().stream().map(Object::toString).toList();
	}

	@Test
	void exampleBecomesRulesAndInits() throws Exception {
		IPassInfo[] infos = toMLRules(SBMLReader.read(
				new File("examples/example.xml")).getModel());

		// Each reaction becomes a rule on the compartment cell, its contents ending in a rest such
		// as rest0?; the second rule keeps ML_START on both sides, and the third has rate Infinity
		// while #_P > 8.0 holds, else 0.
		assertEquals(List.of(
				"cell(_cellSize):_cell[S:_S + E:_E + rest0?] -> cell(_cellSize)[P + E + rest0?] @ (kcat * #_E) * #_S;",
				"ML_START:_ML_START + cell(_cellSize):_cell[rest1?] -> ML_START + cell(_cellSize)[S + rest1?] @ kin * cell;",
				"cell(_cellSize):_cell[P:_P + #_E E:_E + rest0?] + kcat(_kcatValue):_kcat -> cell(3.0)[P + 4 E + rest0?] + kcat(k * 2.0) @ (#_P > 8.0) ? Infinity : 0;"),
				rules(infos));
		ComponentInfo components = (ComponentInfo) manager.getSpecificInfo(
				ComponentInfo.class, infos);
		InitInfo inits = (InitInfo) manager.getSpecificInfo(InitInfo.class,
				infos);
		// One cell of size 2.0 holding 10 S and 2 E, next to kcat, k and ML_START, each created
		// once.
		assertEquals("1 cell(2.0)[10 S + 2 E] + 1 kcat(0.1) + 1 k(0.2) + 1 ML_START",
				inits.getInits().get(components.getInitComponent()).toString());
	}

	@Test
	void localParameterIsRenamedAndRateProductIsKept() throws Exception {
		Model model = new Model(3, 1);
		Reaction reaction = reactionOnA(model);
		model.createParameter("k").setValue(1);
		reaction.createProduct(model.getSpecies("B")).setStoichiometry(1);
		KineticLaw law = reaction.createKineticLaw();
		law.setMath(JSBML.parseFormula("k * A * B"));
		// The local k = 3 shadows the global k = 1, so the expected rate uses k0 for it.
		law.createLocalParameter("k").setValue(3);

		// B occurs only in the rate, so it also becomes a reactant; the product side then shows
		// 2.0 B, the declared product B plus the B taken as reactant.
		assertEquals(List.of("c(_cSize):_c[A:_A + B:_B + rest0?] -> c(_cSize)[2.0 B + rest0?] @ (k0 * #_A) * #_B;"),
				rules(toMLRules(model)));
	}

	@Test
	void rateSpeciesOnBothSidesStaysOnce() throws Exception {
		Model model = new Model(3, 1);
		Reaction reaction = reactionOnA(model);
		reaction.createProduct(model.getSpecies("A")).setStoichiometry(1);
		reaction.createProduct(model.getSpecies("B")).setStoichiometry(2);
		reaction.createKineticLaw().setMath(JSBML.parseFormula("A"));

		// A is reactant, product and rate species, yet it appears once on each side; the product A
		// carries no amount, while B shows 2.0.
		assertEquals(List.of("c(_cSize):_c[A:_A + rest0?] -> c(_cSize)[A + 2.0 B + rest0?] @ #_A;"),
				rules(toMLRules(model)));
	}

	/**
	 * @return reaction r with reactant A, in a model holding A and B in the
	 *         compartment c
	 */
	private Reaction reactionOnA(Model model) {
		Compartment c = model.createCompartment("c");
		c.setSize(1);
		model.createSpecies("A", c).setInitialAmount(1);
		model.createSpecies("B", c).setInitialAmount(1);
		Reaction reaction = model.createReaction("r");
		reaction.createReactant(model.getSpecies("A")).setStoichiometry(1);
		return reaction;
	}

	@Test
	void timeTriggerIsRefused() throws Exception {
		Model model = new Model(3, 1);
		model.createParameter("p");
		model.createEvent("e").createTrigger(false, true,
				JSBML.parseFormula("time > 5"));

		// Converting a model whose event trigger uses time must fail with an
		// IllegalArgumentException whose message names time.
		assertTrue(assertThrows(IllegalArgumentException.class,
				() -> toMLRules(model)).getMessage().contains("time"));
	}
}
