package org.dormelix.model.mlrules;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.dormelix.core.math.parsetree.INode;

/**
 * Reaction rule: reactants, products and a rate.
 */
public class Rule {

	private final List<Reactant> reactants = new ArrayList<>();

	private final List<Product> products = new ArrayList<>();

	private INode rate;

	/**
	 * @param reactant
	 *            reactant to add
	 */
	public void addReactant(Reactant reactant) {
		reactants.add(reactant);
	}

	/**
	 * @param product
	 *            product to add
	 */
	public void addProduct(Product product) {
		products.add(product);
	}

	/**
	 * @return number of reactants
	 */
	public int getReactantCount() {
		return reactants.size();
	}

	/**
	 * @param index
	 *            position
	 * @return the reactant
	 */
	public Reactant getReactant(int index) {
		return reactants.get(index);
	}

	/**
	 * @return number of products
	 */
	public int getProductCount() {
		return products.size();
	}

	/**
	 * @param index
	 *            position
	 * @return the product
	 */
	public Product getProduct(int index) {
		return products.get(index);
	}

	/**
	 * @return the rate
	 */
	public INode getRate() {
		return rate;
	}

	/**
	 * @param rate
	 *            the rate
	 */
	public void setRate(INode rate) {
		this.rate = rate;
	}

	@Override
	public String toString() {
		return reactants.stream().map(Object::toString)
				.collect(Collectors.joining(" + "))
				+ " -> "
				+ products.stream().map(Object::toString)
						.collect(Collectors.joining(" + ")) + " @ " + rate + ";";
	}
}
