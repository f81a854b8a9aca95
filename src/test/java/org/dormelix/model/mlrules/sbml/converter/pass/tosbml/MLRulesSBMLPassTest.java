/*
 * Builds small ML-Rules models by hand, with components, a root Init and rules, and converts them
 * to SBML, either flat through the pass from MLRulesSBMLPassFactory or with HierarchyPass ahead of
 * the hierarchy pass, then checks species, parameters and reactions. The helpers only fill the
 * fields components, root and rules, which toSBML reads, so each test builds its whole model first
 * and may convert it again with other settings.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.tosbml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.sbml.info.SBMLConverterInfo;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.OperatorNode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.ConversionManager;
import org.dormelix.core.model.converter.pass.plugintype.IModelConverterPass;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.dormelix.model.mlrules.sbml.converter.info.InitInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;
import org.junit.jupiter.api.Test;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;

class MLRulesSBMLPassTest {

	private final ComponentInfo components = new ComponentInfo();

	private final Init root = new Init();

	private final RulesInfo rules = new RulesInfo();

	private Model toSBML(boolean hierarchy, String... settings) {
		InitInfo inits = new InitInfo();
		// The hand-built root becomes the initial solution of the init component; a new InitInfo
		// per call lets one test convert the same model twice.
		inits.addInitFor(components.getInitComponent(), root);
		ConversionManager manager = new ConversionManager();
		// settings come as key/value pairs, such as "AMOUNT_B", "2"; an odd count throws
		// ArrayIndexOutOfBoundsException at settings[i + 1].
		for (int i = 0; i < settings.length; i += 2) {
			manager.setSetting(settings[i], settings[i + 1]);
		}
		// For the hierarchy, HierarchyPass runs before the SBML pass; the flat conversion uses the
		// plain SBML pass alone.
		List<IModelConverterPass> passes = hierarchy ? List.of(new HierarchyPass(),
				new MLRulesSBMLHierarchyPassFactory().create(new ParameterBlock()))
				: List.of(new MLRulesSBMLPassFactory().create(new ParameterBlock()));
		IPassInfo[] infos = manager.run(passes, components, inits, rules)
				.toArray(new IPassInfo[0]);
		return ((SBMLConverterInfo) manager.getSpecificInfo(
				SBMLConverterInfo.class, infos)).getModel();
	}

	private Component species(String name, String... attributes) {
		Component component = new Component(name, attributes);
		components.addComponent(component, ComponentInfo.ComponentType.SPECIES);
		return component;
	}

	/**
	 * Every rule made here creates 2 of the product at rate k * #a, where a is the name the
	 * reactant helper binds each reactant to.
	 */
	private Rule rule(Reactant reactant, Component product) {
		Rule rule = new Rule();
		rule.addReactant(reactant);
		Product created = new Product();
		created.setComponent(product);
		created.setAmount(new ValueNode<>(2));
		rule.addProduct(created);
		rule.setRate(new OperatorNode("*", new Identifier("k"), new Identifier("#a")));
		rules.addRule(rule);
		return rule;
	}

	private Reactant reactant(Component component) {
		Reactant reactant = new Reactant();
		reactant.setComponent(component);
		reactant.setBoundTo("a");
		return reactant;
	}

	@Test
	void reactionRefersToInitialSpecies() throws Exception {
		Component a = species("A");
		Component b = species("B");
		components.addParameter("k", 0.5);
		// Five A with no attributes and no contents form the initial species A.
		root.addCreate(a, new ValueNode<>(5), new HashMap<String, INode>(), new Init());
		rule(reactant(a), b);

		Model model = toSBML(false);
		assertEquals(5.0, model.getSpecies("A").getInitialAmount());
		assertEquals(0.5, model.getParameter("k").getValue());
		Reaction reaction = model.getReaction(0);
		assertEquals(1, model.getReactionCount());
		assertEquals("A", reaction.getReactant(0).getSpecies());
		assertEquals("B", reaction.getProduct(0).getSpecies());
		assertEquals(2.0, reaction.getProduct(0).getStoichiometry());
		// The rate k * #a becomes k * A, the count of the bound reactant turning into the species
		// id; spaces are dropped so only the formula itself is compared.
		assertEquals("k*A", reaction.getKineticLaw().getMath().toFormula()
				.replace(" ", ""));
	}

	@Test
	void boundAttributeGivesReactionPerValue() {
		Component a = species("A", "x");
		Component b = species("B");
		for (int x = 1; x <= 2; x++) {
			Map<String, INode> values = new HashMap<>();
			values.put("x", new ValueNode<>(x));
			// Two initial A: A(1) with amount 1 and A(2) with amount 2.
			root.addCreate(a, new ValueNode<>(x), values, new Init());
		}
		Reactant bound = reactant(a);
		// Binding v to x makes the rule depend on the value of A, so a reaction per initial value
		// is expected, told apart by species name.
		bound.getBindings().put("v", "x");
		rule(bound, b);

		Model model = toSBML(false);
		Set<String> reacting = new HashSet<>();
		for (Reaction reaction : model.getListOfReactions()) {
			reacting.add(model.getSpecies(reaction.getReactant(0).getSpecies())
					.getName());
		}
		assertEquals(Set.of("A(1)", "A(2)"), reacting);
	}

	@Test
	void restIsExpandedUpToTheAmountLimits() {
		Component a = species("A");
		Component b = species("B");
		Component cell = cellHolding(a);

		Product created = new Product();
		created.setComponent(b);
		restRule(cell, a, created);

		// Without an amount setting, only the rest holding no B gives a reaction, and the initial
		// cell is one species named after its contents.
		Model model = toSBML(true);
		assertEquals(1.0, model.getSpecies("Cell").getInitialAmount());
		assertEquals("Cell[1A]", model.getSpecies("Cell").getName());
		assertEquals(List.of("Cell[1A] -> Cell[1B]"), reactionNames(model));
		// B may now be held twice: the rest takes up to one B more; with two
		// already, the product would hold three B and gives no reaction.
		assertEquals(List.of("Cell[1A + 1B] -> Cell[2B]", "Cell[1A] -> Cell[1B]"),
				reactionNames(toSBML(true, "AMOUNT_B", "2")));
	}

	@Test
	void restBeforePatternSpeciesKeepsItsAmountLimit() {
		Component a = species("A");
		Component b = species("B");
		Component cell = cellHolding(b);

		// restRule builds Cell[A + r?]; raising A to 2, reversing and appending B gives Cell[r? +
		// 2 A + B], so the rest stands before a pattern species whose limit it shares.
		List<Reactant> contents = restRule(cell, a).getReactant(0).getSubMatches();
		contents.get(0).setAmount(new ValueNode<>(2));
		Collections.reverse(contents);
		contents.add(reactant(b));

		// Cell[r? + 2 A + B]: with AMOUNT_B = 2 the rest holds no B or one B.
		assertEquals(2, toSBML(true, "AMOUNT_B", "2").getReactionCount());
	}

	@Test
	void initialSpeciesReactsWithBoundOuterAttribute() {
		Component cell = new Component("Cell", "size");
		components.addComponent(cell, ComponentInfo.ComponentType.COMPARTMENT);
		Component a = species("A");
		Component b = species("B");
		components.addParameter("k", 1);
		Init inside = new Init();
		inside.addCreate(b, new ValueNode<>(1), new HashMap<String, INode>(), new Init());
		inside.addCreate(a, new ValueNode<>(1), new HashMap<String, INode>(), new Init());
		Map<String, INode> size = new HashMap<>();
		size.put("size", new ValueNode<>(2));
		root.addCreate(cell, new ValueNode<>(1), size, inside);

		// s binds size and the product assigns size = s, so the cell keeps size 2; with no
		// products given, A does not reappear.
		Rule rule = restRule(cell, a);
		rule.getReactant(0).getBindings().put("s", "size");
		rule.getProduct(0).getAssignments().put("size", new Identifier("s"));

		Model model = toSBML(true);
		// Besides the initial cell, a cell holding only A reacts too, the rest taking no B, and
		// leaves Cell(2) empty.
		assertEquals("Cell(2)[1A + 1B]", model.getSpecies("Cell").getName());
		assertEquals(List.of("Cell(2)[1A + 1B] -> Cell(2)[1B]", "Cell(2)[1A] -> Cell(2)"),
				reactionNames(model));
	}

	/**
	 * @return the compartment Cell, created once and holding one content,
	 *         with the parameter k
	 */
	private Component cellHolding(Component content) {
		// One Cell of amount 1 without attributes holds one content; k = 1 gives the rate a value.
		Component cell = new Component("Cell");
		components.addComponent(cell, ComponentInfo.ComponentType.COMPARTMENT);
		components.addParameter("k", 1);
		Init inside = new Init();
		inside.addCreate(content, new ValueNode<>(1), new HashMap<String, INode>(), new Init());
		root.addCreate(cell, new ValueNode<>(1), new HashMap<String, INode>(), inside);
		return cell;
	}

	/**
	 * @return the rule cell[a + r?] -> cell[products + r?]
	 */
	private Rule restRule(Component cell, Component a, Product... products) {
		Reactant outer = reactant(cell);
		// The cell is bound to c, so #a in the rate refers to the species pattern a inside it.
		outer.setBoundTo("c");
		Reactant rest = new Reactant();
		rest.setRestSolution(true);
		rest.setBoundTo("r");
		outer.getSubMatches().addAll(List.of(reactant(a), rest));
		Rule rule = rule(outer, cell);
		Product restProduct = new Product();
		// This product gives back whatever the rest r matched, and it is added after the given
		// products, so it is the last sub-product.
		restProduct.setReactant(rest);
		// The cell product amount drops from the 2 set by rule to 1, so one cell stands on each
		// side of the reaction.
		rule.getProduct(0).setAmount(new ValueNode<>(1));
		rule.getProduct(0).getSubProducts().addAll(List.of(products));
		rule.getProduct(0).getSubProducts().add(restProduct);
		return rule;
	}

	private List<String> reactionNames(Model model) {
		List<String> names = new ArrayList<>();
		for (Reaction reaction : model.getListOfReactions()) {
			// Cutting " from pattern" and all after it leaves only the state change; sorting makes
			// the list independent of reaction order, and as a space sorts before ], "Cell[1A +
			// 1B]" comes before "Cell[1A]".
			names.add(reaction.getName().replaceAll(" from pattern.*", ""));
		}
		Collections.sort(names);
		return names;
	}
}
