package org.dormelix.model.mlrules.sbml.converter.info;

import java.util.ArrayList;
import java.util.List;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.model.mlrules.Rule;

/**
 * Rules of an ML-Rules model.
 */
public class RulesInfo implements IPassInfo {

	/**
	 * Side of a rule.
	 */
	public enum Side {
		/** Reactants only. */
		REACTANT,
		/** Products only. */
		PRODUCT,
		/** Reactants and products. */
		BOTH
	}

	private final List<Rule> rules = new ArrayList<>();

	/**
	 * @param rule
	 *            rule to add
	 */
	public void addRule(Rule rule) {
		rules.add(rule);
	}

	/**
	 * @return the rules
	 */
	public List<Rule> getRules() {
		return rules;
	}
}
