package org.dormelix.model.mlrules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;

/**
 * Left-hand side pattern of a rule: a component with bound attributes and
 * nested sub-patterns, or a rest variable that matches the rest of a
 * solution.
 */
public class Reactant {

	private Component component;

	private boolean restSolution;

	private String boundTo;

	private List<Reactant> subMatches = new ArrayList<>();

	private Map<String, String> bindings = new HashMap<>();

	private Map<String, INode> matching = new HashMap<>();

	private INode amount = new ValueNode<>(1);

	/**
	 * @return true if this is a rest variable
	 */
	public boolean isRestSolution() {
		return restSolution;
	}

	/**
	 * @param restSolution
	 *            true for a rest variable
	 */
	public void setRestSolution(boolean restSolution) {
		this.restSolution = restSolution;
	}

	/**
	 * @return matched component
	 */
	public Component getComponent() {
		return component;
	}

	/**
	 * @param component
	 *            matched component
	 */
	public void setComponent(Component component) {
		this.component = component;
	}

	/**
	 * @return the variable this reactant is bound to
	 */
	public String getBoundTo() {
		return boundTo;
	}

	/**
	 * @param boundTo
	 *            the variable this reactant is bound to
	 */
	public void setBoundTo(String boundTo) {
		this.boundTo = boundTo;
	}

	/**
	 * @return nested patterns, changeable
	 */
	public List<Reactant> getSubMatches() {
		return subMatches;
	}

	/**
	 * @param subMatches
	 *            nested patterns
	 */
	public void setSubMatches(List<Reactant> subMatches) {
		this.subMatches = subMatches;
	}

	/**
	 * @return variable name to the attribute it is bound to
	 */
	public Map<String, String> getBindings() {
		return bindings;
	}

	/**
	 * @param bindings
	 *            variable name to the attribute it is bound to
	 */
	public void setBindings(Map<String, String> bindings) {
		this.bindings = bindings;
	}

	/**
	 * @return attribute name to the value it must have
	 */
	public Map<String, INode> getMatching() {
		return matching;
	}

	/**
	 * @param matching
	 *            attribute name to the value it must have
	 */
	public void setMatching(Map<String, INode> matching) {
		this.matching = matching;
	}

	/**
	 * @return count matched
	 */
	public INode getAmount() {
		return amount;
	}

	/**
	 * @param amount
	 *            count matched
	 */
	public void setAmount(INode amount) {
		this.amount = amount;
	}

	/**
	 * @return attribute name to its matched value, else its bound variable
	 */
	public Map<String, INode> getAttributeValues() {
		Map<String, INode> values = new HashMap<>(matching);
		for (Map.Entry<String, String> binding : bindings.entrySet()) {
			values.putIfAbsent(binding.getValue(),
					new Identifier(binding.getKey()));
		}
		return values;
	}

	@Override
	public String toString() {
		if (restSolution) {
			return boundTo + "?";
		}
		String bound = boundTo == null ? "" : ":" + boundTo;
		String subs = subMatches.isEmpty() ? "" : subMatches.stream()
				.map(Object::toString).collect(Collectors.joining(" + ", "[", "]"));
		return component.describe(amount, getAttributeValues()) + bound + subs;
	}
}
