package org.dormelix.model.mlrules.sbml.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;

/**
 * Copies of rule parts and values of formulas.
 */
public final class Util {

	private Util() {
	}

	/**
	 * @param reactant
	 *            reactant to copy
	 * @return a copy with copies of the maps and of all sub-matches
	 */
	public static Reactant copy(Reactant reactant) {
		Reactant copy = copyFlat(reactant);
		List<Reactant> subs = new ArrayList<>();
		for (Reactant sub : reactant.getSubMatches()) {
			subs.add(copy(sub));
		}
		copy.setSubMatches(subs);
		return copy;
	}

	/**
	 * @param reactant
	 *            reactant to copy
	 * @return a copy with copies of the maps and a new list of the same
	 *         sub-matches
	 */
	public static Reactant copyFlat(Reactant reactant) {
		Reactant copy = new Reactant();
		copy.setComponent(reactant.getComponent());
		copy.setRestSolution(reactant.isRestSolution());
		copy.setBoundTo(reactant.getBoundTo());
		copy.setBindings(new HashMap<>(reactant.getBindings()));
		copy.setMatching(new HashMap<>(reactant.getMatching()));
		copy.setAmount(reactant.getAmount());
		copy.setSubMatches(new ArrayList<>(reactant.getSubMatches()));
		return copy;
	}

	/**
	 * @param product
	 *            product to copy
	 * @return a copy with a copy of the assignments and of all sub-products
	 */
	public static Product copy(Product product) {
		Product copy = new Product();
		copy.setReactant(product.getReactant());
		copy.setComponent(product.getComponent());
		copy.setAssignments(new HashMap<>(product.getAssignments()));
		copy.setAmount(product.getAmount());
		List<Product> subs = new ArrayList<>();
		for (Product sub : product.getSubProducts()) {
			subs.add(copy(sub));
		}
		copy.setSubProducts(subs);
		return copy;
	}

	/**
	 * @param node
	 *            a ValueNode holding a number
	 * @return the number as int
	 */
	public static int getInt(INode node) {
		return ((Number) ((ValueNode<?>) node).getValue()).intValue();
	}
}
