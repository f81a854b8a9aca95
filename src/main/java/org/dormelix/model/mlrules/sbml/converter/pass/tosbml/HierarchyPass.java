/*
 * Collects parent-to-child pairs of component names into one HierarchyInfo by walking two trees
 * recursively: each component's init and each product of each rule. Both inputs are read in
 * reinit, so reinit must precede run. Reactants play no part, so only nesting that something
 * creates counts. A pair seen more than once is kept once, because HierarchyInfo stores children
 * in a set.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.tosbml;

import java.util.Collection;
import java.util.Map.Entry;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.model.converter.pass.ModelConverterPass;
import org.dormelix.core.util.misc.Pair;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.info.HierarchyInfo;
import org.dormelix.model.mlrules.sbml.converter.info.InitInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;

/**
 * Pass that finds which components can stand directly inside which, from the
 * nesting of the inits and of the rules' products.
 */
public class HierarchyPass extends ModelConverterPass {

	private InitInfo initInfo;

	private RulesInfo rulesInfo;

	@Override
	public Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires() {
		addRequirement(InitInfo.class, false);
		addRequirement(RulesInfo.class, false);
		return requirements;
	}

	@Override
	public Collection<Class<? extends IPassInfo>> fullfills() {
		fullfillments.add(HierarchyInfo.class);
		return fullfillments;
	}

	@Override
	public void reinit(IConversionManager manager, IPassInfo... information) {
		super.reinit(manager, information);
		initInfo = (InitInfo) manager.getSpecificInfo(InitInfo.class,
				information);
		rulesInfo = (RulesInfo) manager.getSpecificInfo(RulesInfo.class,
				information);
	}

	@Override
	public Collection<IPassInfo> run() {
		HierarchyInfo hierarchy = new HierarchyInfo();
		for (Entry<Component, Init> entry : initInfo.getInits().entrySet()) {
			// The init's owner is the parent of what it creates. For example, an init of Cell that
			// creates A, whose sub-init creates B, yields Cell to A and A to B.
			addInit(hierarchy, entry.getKey().getName(), entry.getValue());
		}
		for (Rule rule : rulesInfo.getRules()) {
			for (int i = 0; i < rule.getProductCount(); i++) {
				// The top-level product gets no parent of its own; only what it contains is paired
				// with it.
				addProduct(hierarchy, rule.getProduct(i));
			}
		}
		creations.add(hierarchy);
		return creations;
	}

	private void addInit(HierarchyInfo hierarchy, String parent, Init init) {
		for (int i = 0; i < init.getCreateCount(); i++) {
			String child = init.getCreateComponent(i).getName();
			hierarchy.addPossible(parent, child);
			addInit(hierarchy, child, init.getSubInit(i));
		}
	}

	private void addProduct(HierarchyInfo hierarchy, Product product) {
		for (Product sub : product.getSubProducts()) {
			// A sub-product without a component, like the rest product CompartmentRulesPass adds
			// with only a reactant set, names nothing to nest, so it is neither recorded nor
			// descended into.
			if (sub.getComponent() != null) {
				hierarchy.addPossible(product.getComponent().getName(), sub
						.getComponent().getName());
				addProduct(hierarchy, sub);
			}
		}
	}
}
