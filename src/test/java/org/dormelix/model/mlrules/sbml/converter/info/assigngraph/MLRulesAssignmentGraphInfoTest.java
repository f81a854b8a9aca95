/*
 * Checks the attribute value combinations the assignment graph finds for a component A with
 * attributes x and y. Each test registers A, adds initial values through init and a rule rewriting
 * x through rule, then matches runs calculatePossiblities and reads every match of A as an "x,y"
 * string. JUnit makes a new instance per test, so the graph, the manager and its settings never
 * carry over between tests.
 */
package org.dormelix.model.mlrules.sbml.converter.info.assigngraph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.OperatorNode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.core.model.converter.manager.ConversionManager;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.junit.jupiter.api.Test;

class MLRulesAssignmentGraphInfoTest {

	private final Component a = new Component("A", "x", "y");

	private final MLRulesAssignmentGraphInfo graph = new MLRulesAssignmentGraphInfo();

	private final ConversionManager manager = new ConversionManager();

	/** A(x, y) with the given values. */
	private void init(int x, int y) {
		// Each call adds one A (amount 1, no contents) with these values under its own root Init,
		// so two calls give two separate inits.
		Map<String, INode> values = new HashMap<>();
		values.put("x", new ValueNode<>(x));
		values.put("y", new ValueNode<>(y));
		Init root = new Init();
		root.addCreate(a, new ValueNode<>(1), values, new Init());
		graph.addInit(root);
	}

	/** A(v, w) -> A(x = formula) @ rate. */
	private void rule(INode formula, INode rate) {
		Reactant reactant = new Reactant();
		reactant.setComponent(a);
		// v is bound to x and w to y; the product assigns only x, so y keeps the matched value.
		reactant.setBoundTo("a");
		reactant.getBindings().put("v", "x");
		reactant.getBindings().put("w", "y");
		Product product = new Product();
		product.setComponent(a);
		product.getAssignments().put("x", formula);
		Rule rule = new Rule();
		rule.addReactant(reactant);
		rule.addProduct(product);
		rule.setRate(rate);
		graph.addRule(rule);
	}

	private Set<String> matches() {
		graph.calculatePossiblities(manager);
		Set<String> matches = new HashSet<>();
		for (Reactant match : graph.getMatches(a)) {
			matches.add(match.getMatching().get("x") + "," + match.getMatching().get("y"));
		}
		return matches;
	}

	@Test
	void cycleStopsAfterMaximumRuns() {
		graph.addComponent(a);
		init(0, 7);
		rule(new OperatorNode("+", new Identifier("v"), new ValueNode<>(1)),
				new ValueNode<>(1));
		// The rule x = v + 1 keeps producing new values, so this limit decides: from 0, two runs
		// give 1 and 2, while y stays 7.
		manager.setSetting("CYCLE_MAX", "2");

		assertEquals(Set.of("0,7", "1,7", "2,7"), matches());
	}

	@Test
	void rateZeroAddsNoValueAndMatchesCombineValues() {
		graph.addComponent(a);
		init(1, 3);
		init(2, 4);
		rule(new OperatorNode("*", new Identifier("v"), new ValueNode<>(10)),
				new ValueNode<>(0));

		// With rate 0 the formula v * 10 adds neither 10 nor 20, yet the two inits still combine
		// freely into all four x,y pairs.
		assertEquals(Set.of("1,3", "1,4", "2,3", "2,4"), matches());
	}
}
