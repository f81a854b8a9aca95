package org.dormelix.model.mlrules.sbml.converter.pass.toml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;
import org.sbml.jsbml.Species;

/**
 * Rules pass that puts each species inside its compartment, in the inits and
 * in the rules. A rule holds one reactant and one product per compartment it
 * touches, whose other contents a rest variable keeps. Attributes are bound
 * on the reactant and kept on the product unless an event sets them.
 */
public class CompartmentRulesPass extends RulesPass {

	@Override
	protected void addSpeciesInit(ComponentInfo.CompInfo info, double value,
			Map<String, Integer> compartmentInits) {
		Integer index = compartmentInits.get(compartmentOf(info));
		Init init = index == null ? parentInit : parentInit.getSubInit(index);
		init.addCreate(info.component, new ValueNode<>((int) Math.round(value)),
				new HashMap<String, INode>(), new Init());
	}

	@Override
	protected void addComponentToRule(Map<String, Integer> reactantIndices,
			ComponentInfo.CompInfo info, Rule rule, RulesInfo.Side where,
			INode stoich) {
		if (info.type == ComponentInfo.ComponentType.COMPARTMENT) {
			compartmentIndex(reactantIndices, info, rule);
			return;
		}
		Reactant reactant = createReactant(info, stoich);
		Product product = createProduct(info, stoich);
		ComponentInfo.CompInfo compartment = compInfo
				.getInformation(compartmentOf(info));
		boolean left = where != RulesInfo.Side.PRODUCT;
		boolean right = where != RulesInfo.Side.REACTANT;
		if (compartment == null) {
			if (left) {
				rule.addReactant(reactant);
			}
			if (right) {
				rule.addProduct(product);
			}
		} else {
			int index = compartmentIndex(reactantIndices, compartment, rule);
			// Before the rest variable, which stays last.
			List<Reactant> subMatches = rule.getReactant(index).getSubMatches();
			List<Product> subProducts = getProduct(rule,
					compartment.component.getName()).getSubProducts();
			if (left) {
				subMatches.add(subMatches.size() - 1, reactant);
			}
			if (right) {
				subProducts.add(subProducts.size() - 1, product);
			}
		}
		if (left) {
			presentReactants.add(info.component.getName());
		}
		if (right) {
			presentProducts.add(info.component.getName());
		}
	}

	/**
	 * @return index of the compartment's reactant, added with its product and
	 *         a rest variable if the rule has none yet
	 */
	private int compartmentIndex(Map<String, Integer> reactantIndices,
			ComponentInfo.CompInfo compartment, Rule rule) {
		String name = compartment.component.getName();
		if (!reactantIndices.containsKey(name)) {
			reactantIndices.put(name, rule.getReactantCount());
			Reactant reactant = createReactant(compartment, new ValueNode<>(1));
			Reactant rest = new Reactant();
			rest.setRestSolution(true);
			rest.setBoundTo("rest" + rule.getReactantCount());
			reactant.getSubMatches().add(rest);
			Product product = createProduct(compartment, new ValueNode<>(1));
			Product restProduct = new Product();
			restProduct.setReactant(rest);
			product.getSubProducts().add(restProduct);
			rule.addReactant(reactant);
			rule.addProduct(product);
		}
		return reactantIndices.get(name);
	}

	private Reactant createReactant(ComponentInfo.CompInfo info, INode amount) {
		Reactant reactant = new Reactant();
		reactant.setComponent(info.component);
		reactant.setBoundTo(info.boundTo);
		reactant.setAmount(amount);
		for (int i = 0; i < info.component.getAttributeCount(); i++) {
			String attribute = info.component.getAttribute(i).getName();
			reactant.getBindings().put(info.boundTo + attribute, attribute);
		}
		return reactant;
	}

	private Product createProduct(ComponentInfo.CompInfo info, INode amount) {
		Product product = new Product();
		product.setComponent(info.component);
		product.setAmount(amount);
		for (int i = 0; i < info.component.getAttributeCount(); i++) {
			String attribute = info.component.getAttribute(i).getName();
			product.getAssignments().put(attribute,
					new Identifier(info.boundTo + attribute));
		}
		return product;
	}

	/**
	 * @return compartment of the species, null for other components
	 */
	private String compartmentOf(ComponentInfo.CompInfo info) {
		Species species = sbmlInfo.getModel().getSpecies(
				info.component.getName());
		return species == null ? null : species.getCompartment();
	}
}
