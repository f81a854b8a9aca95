package org.dormelix.model.mlrules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;

/**
 * Right-hand side of a rule: a component with attribute assignments and
 * nested products, or the rest variable of a reactant put back.
 */
public class Product {

	private Reactant reactant;

	private Component component;

	private List<Product> subProducts = new ArrayList<>();

	private Map<String, INode> assignments = new HashMap<>();

	private INode amount = new ValueNode<>(1);

	/**
	 * @return the reactant this product puts back, null if none
	 */
	public Reactant getReactant() {
		return reactant;
	}

	/**
	 * @param reactant
	 *            the reactant this product puts back
	 */
	public void setReactant(Reactant reactant) {
		this.reactant = reactant;
	}

	/**
	 * @return created component
	 */
	public Component getComponent() {
		return component;
	}

	/**
	 * @param component
	 *            created component
	 */
	public void setComponent(Component component) {
		this.component = component;
	}

	/**
	 * @return nested products
	 */
	public List<Product> getSubProducts() {
		return subProducts;
	}

	/**
	 * @param subProducts
	 *            nested products
	 */
	public void setSubProducts(List<Product> subProducts) {
		this.subProducts = subProducts;
	}

	/**
	 * @return attribute name to new value
	 */
	public Map<String, INode> getAssignments() {
		return assignments;
	}

	/**
	 * @param assignments
	 *            attribute name to new value
	 */
	public void setAssignments(Map<String, INode> assignments) {
		this.assignments = assignments;
	}

	/**
	 * @return count created
	 */
	public INode getAmount() {
		return amount;
	}

	/**
	 * @param amount
	 *            count created
	 */
	public void setAmount(INode amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		if (reactant != null && reactant.isRestSolution()) {
			return reactant.toString();
		}
		String subs = subProducts.isEmpty() ? "" : subProducts.stream()
				.map(Object::toString).collect(Collectors.joining(" + ", "[", "]"));
		return component.describe(amount, assignments) + subs;
	}
}
