/*
 * Turns ML-Rules models with nested species into flat SBML, where each nested configuration
 * becomes its own species whose name lists its content in brackets. Initial creations are named
 * from their nested sub-inits. For each rule, every rest-solution variable gets a set of candidate
 * contents built from the hierarchy info, the match graph and the per-species maximum amounts
 * stored in the manager. selectRestSolutions walks the Cartesian product of these sets, and
 * doAddReaction emits one SBML reaction per combination unless a product would exceed its maximum
 * amount. reinit must run first so the hierarchy field is set.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.tosbml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import model.sbml.converter.tools.ASTNodeTools;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.util.misc.Pair;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.Util;
import org.dormelix.model.mlrules.sbml.converter.info.HierarchyInfo;
import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.KineticLaw;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SpeciesReference;

public class MLRulesSBMLHierarchyPass extends MLRulesSBMLPass {

	/**
	 * Set by reinit and queried in getAllRestSolutions for the component names that may sit inside
	 * a given component.
	 */
	private HierarchyInfo hierarchy;

	@Override
	public Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires() {
		// Adds HierarchyInfo, with the flag false, so that it is among the requirements the
		// superclass returns; reinit then reads it from the manager.
		addRequirement(HierarchyInfo.class, false);
		return super.requires();
	}

	@Override
	public void reinit(IConversionManager manager, IPassInfo... information) {
		super.reinit(manager, information);
		hierarchy = (HierarchyInfo) manager.getSpecificInfo(
				HierarchyInfo.class, information);
	}

	@Override
	protected void buildInits(Init init) {
		// Each creation becomes one species; its name is extended by the bracketed,
		// amount-prefixed content of its sub-init, so the same component with different nested
		// content yields distinct species.
		for (int i = 0; i < init.getCreateCount(); i++) {
			Component comp = init.getCreateComponent(i);
			String specName = createSpeciesName(comp,
					init.getAssignmentsForCreate(i));

			INode amount = init.getAmountToCreate(i);
			String context = getContextName(init.getSubInit(i));
			if (context != null) {
				specName = specName + "[" + context + "]";
			}

			addSpecies(comp.getName(), specName, amount);
		}
	}

	@Override
	protected void addReaction(Rule rule) {
		// Maps each rest variable's bound name to its possible contents; a later rest with the
		// same bound name replaces an earlier one.
		Map<String, Set<List<Reactant>>> restSolutions = new HashMap<String, Set<List<Reactant>>>();

		for (int i = 0; i < rule.getReactantCount(); i++) {
			Reactant reac = rule.getReactant(i);
			addRestSolutions(reac, reac, restSolutions);
		}

		Map<String, List<Reactant>> picks = new HashMap<String, List<Reactant>>();
		List<String> unhandled = new ArrayList<String>(restSolutions.keySet());
		// With no rest variables, unhandled is empty and exactly one reaction is built from an
		// empty selection.
		selectRestSolutions(rule, unhandled, picks, restSolutions);

	}

	private void selectRestSolutions(Rule rule, List<String> unhandled,
			Map<String, List<Reactant>> selection,
			Map<String, Set<List<Reactant>>> restSolutions) {
		// Base case: every rest variable has a choice in selection, so one concrete reaction is
		// built. Example: rests R1 with 2 options and R2 with 3 options give 2 × 3 = 6 calls.
		if (unhandled.size() == 0) {
			doAddReaction(rule, selection);
			return;
		}
		String restToSelect = unhandled.remove(0);
		for (List<Reactant> rest : restSolutions.get(restToSelect)) {
			// put overwrites the previous choice for this variable, so at each leaf selection
			// holds one list per variable.
			selection.put(restToSelect, rest);
			selectRestSolutions(rule, unhandled, selection, restSolutions);
		}
		// restore for the caller's next choice
		unhandled.add(0, restToSelect);

	}

	private void doAddReaction(Rule rule, Map<String, List<Reactant>> selectedRests) {
		Reaction reaction = createNewReaction();

		String reacName = "";
		// The rate is converted again for each combination and is then rewritten below by
		// replaceVariable for the species chosen in this combination.
		ASTNode rate = ASTNodeTools.convertTo(rule.getRate());

		List<Reactant> realReactants = getExpandedReactants(rule, selectedRests);

		// Sorting at every nesting level makes the hierarchical names below depend only on
		// content, not on the order in which the rule lists sub-reactants.
		sortReactants(realReactants);

		for (Reactant reac : realReactants) {
			String speciesName = createSpeciesNameHierarchy(reac);
			addSpecies(reac.getComponent().getName(), speciesName);
			SpeciesReference ref = createRef(speciesName, reac.getAmount());

			reaction.addReactant(ref);
			reacName += speciesName + " + ";
			// The rule's rate refers to the reactant by its bound variable; it is rewritten to the
			// species of the reference so the kinetic law names concrete species.
			ASTNodeTools.replaceVariable(rate, reac.getBoundTo(), ref.getSpecies());
		}
		// Turns the trailing separator into the arrow, e.g. "A + B + " becomes "A + B -> "; with
		// no reactants the name stays empty and gets no arrow.
		reacName = reacName.replaceAll(" \\+ $", " -> ");

		List<Product> realProducts = getExpandedProducts(rule, selectedRests);
		// A product over its maximum amount drops the whole combination: reacIndex is decremented
		// and nothing is added to sbml.
		if (exceeds(realProducts)) {
			reacIndex--;
			return;
		}

		sortProducts(realProducts);

		for (Product product : realProducts) {
			String speciesName = createSpeciesNameHierarchy(product);
			addSpecies(product.getComponent().getName(), speciesName);

			SpeciesReference ref = createRef(speciesName, product.getAmount());
			reaction.addProduct(ref);

			reacName += speciesName + " + ";
		}
		// Only strips the trailing separator, e.g. "A -> C + " becomes "A -> C".
		reacName = reacName.replaceAll(" \\+ $", "");

		reacName += " from pattern " + createRulePatternName(rule);

		reaction.setName(reacName);

		// SBML level 3, version 1, per the JSBML KineticLaw(level, version) constructor.
		KineticLaw law = new KineticLaw(3, 1);
		law.setMath(rate);
		reaction.setKineticLaw(law);

		sbml.add(reaction);
	}

	/**
	 * Checks products at every nesting level; |= keeps scanning after a hit, and the result is
	 * true if any amount, evaluated in env, is above the maximum stored under "AMOUNT_" plus the
	 * flat species name.
	 */
	private boolean exceeds(List<Product> products) {
		boolean exceed = false;
		for (Product p : products) {
			String speciesName = createSpeciesName(p);
			int maxAmount = (Integer) manager.retrieve("AMOUNT_" + speciesName,
					Integer.class, 1);
			INode amount = p.getAmount();
			exceed |= Util.getInt(amount.calc(env)) > maxAmount;
			exceed |= exceeds(p.getSubProducts());
		}
		return exceed;
	}

	/**
	 * Orders by flat species name only; entries with equal flat names but different nested content
	 * keep their previous relative order, since Collections.sort is stable.
	 */
	private Comparator<Reactant> compR = new Comparator<Reactant>() {

		@Override
		public int compare(Reactant o1, Reactant o2) {
			String name1 = createSpeciesName(o1);
			String name2 = createSpeciesName(o2);
			return name1.compareTo(name2);
		}

	};

	/**
	 * Recurses into sub-matches so that every level is ordered.
	 */
	private void sortReactants(List<Reactant> reactants) {
		Collections.sort(reactants, compR);

		for (Reactant r : reactants) {
			sortReactants(r.getSubMatches());
		}
	}

	private Comparator<Product> compP = new Comparator<Product>() {

		@Override
		public int compare(Product o1, Product o2) {
			String name1 = createSpeciesName(o1);
			String name2 = createSpeciesName(o2);
			return name1.compareTo(name2);
		}

	};

	private void sortProducts(List<Product> products) {
		Collections.sort(products, compP);
		for (Product p : products) {
			sortProducts(p.getSubProducts());
		}
	}

	/**
	 * Each rule reactant is copied with Util.copy before its sub-matches are replaced; a
	 * rest-solution reactant is replaced by its selected list, merged with the reactants already
	 * collected at that level.
	 */
	private List<Reactant> getExpandedReactants(Rule rule,
			Map<String, List<Reactant>> selectedRests) {
		List<Reactant> reacs = new ArrayList<Reactant>();
		for (int i = 0; i < rule.getReactantCount(); i++) {
			Reactant reac = Util.copy(rule.getReactant(i));
			if (reac.isRestSolution()) {
				List<Reactant> rest = selectedRests.get(reac.getBoundTo());
				// Reassigned because addReactantsToRest returns a new list, with the merged rest
				// entries first and the remaining earlier entries after them.
				reacs = addReactantsToRest(reacs, rest);
			} else {
				List<Reactant> expandedSub = getExpandedReactant(reac,
						selectedRests);
				reac.setSubMatches(expandedSub);
				reacs.add(reac);
			}
		}
		return reacs;
	}

	/**
	 * Same expansion as getExpandedReactants, one nesting level down, applied to master's
	 * sub-matches.
	 */
	private List<Reactant> getExpandedReactant(Reactant master,
			Map<String, List<Reactant>> selectedRests) {
		List<Reactant> reacs = new ArrayList<Reactant>();

		for (int i = 0; i < master.getSubMatches().size(); i++) {
			Reactant reac = Util.copy(master.getSubMatches().get(i));

			if (reac.isRestSolution()) {
				List<Reactant> rest = selectedRests.get(reac.getBoundTo());
				reacs = addReactantsToRest(reacs, rest);
			} else {
				List<Reactant> expandedSub = getExpandedReactant(reac,
						selectedRests);
				reac.setSubMatches(expandedSub);
				reacs.add(reac);
			}
		}
		return reacs;
	}

	/**
	 * Product counterpart of getExpandedReactants; a product counts as a rest solution when its
	 * linked reactant is one, and the selected rest is looked up by that reactant's bound name.
	 */
	private List<Product> getExpandedProducts(Rule rule,
			Map<String, List<Reactant>> selectedRests) {
		List<Product> prods = new ArrayList<Product>();

		for (int i = 0; i < rule.getProductCount(); i++) {
			Product prod = Util.copy(rule.getProduct(i));
			if (isRestSolution(prod)) {
				String restName = prod.getReactant().getBoundTo();

				List<Reactant> rest = selectedRests.get(restName);
				prods = addProductToRest(prods, rest);
			} else {
				List<Product> expandedSub = getExpandedProducts(prod,
						selectedRests);
				prod.setSubProducts(expandedSub);
				prods.add(prod);
			}
		}
		return prods;
	}

	/**
	 * Recursive step for sub-products, overloaded on Product alongside the Rule version.
	 */
	private List<Product> getExpandedProducts(Product master, Map<String, List<Reactant>> selectedRests) {
		List<Product> prods = new ArrayList<Product>();

		for (int i = 0; i < master.getSubProducts().size(); i++) {
			Product prod = Util.copy(master.getSubProducts().get(i));
			if (isRestSolution(prod)) {
				String restName = prod.getReactant().getBoundTo();
				List<Reactant> rest = selectedRests.get(restName);
				prods = addProductToRest(prods, rest);
			} else {
				List<Product> expandedSub = getExpandedProducts(prod, selectedRests);
				prod.setSubProducts(expandedSub);
				prods.add(prod);
			}
		}
		return prods;
	}

	/**
	 * For each rest entry, existing entries with the same hierarchical name are folded into its
	 * copy by adding their evaluated amounts and are removed from reactants, so the caller's list
	 * loses them. Example: a rest entry with amount 1 and a collected entry with the same name and
	 * amount 2 give one entry of amount 3.
	 */
	private List<Reactant> addReactantsToRest(List<Reactant> reactants,
			List<Reactant> rest) {
		List<Reactant> realReactants = new ArrayList<>();
		for (Reactant re : rest) {
			Reactant copy = Util.copy(re);

			String reName = createSpeciesNameHierarchy(copy);

			// Loops over a snapshot because reactants is modified inside; removing from the list
			// being iterated would throw ConcurrentModificationException.
			List<Reactant> iterate = new ArrayList<>(reactants);
			for (Reactant r : iterate) {
				String rName = createSpeciesNameHierarchy(r);
				if (reName.equals(rName)) {
					INode reAmount = copy.getAmount();
					INode reResult = reAmount.calc(env);
					int reValue = Util.getInt(reResult);

					INode rAmount = r.getAmount();
					INode rResult = rAmount.calc(env);
					int rValue = Util.getInt(rResult);

					ValueNode<Integer> newAmount = new ValueNode<>(reValue
							+ rValue);
					copy.setAmount(newAmount);

					reactants.remove(r);
				}
			}
			realReactants.add(copy);
		}

		// Entries that matched no rest entry keep their order after the rest entries.
		for (Reactant r : reactants) {
			realReactants.add(r);
		}

		return realReactants;
	}

	/**
	 * Same merge as addReactantsToRest, but each rest entry is first turned into a product so that
	 * names are compared as products.
	 */
	private List<Product> addProductToRest(List<Product> products,
			List<Reactant> rest) {
		List<Product> realProducts = new ArrayList<>();
		for (Reactant re : rest) {
			Reactant copy = Util.copy(re);
			Product copyProd = convertReactantToProduct(copy);

			String reName = createSpeciesNameHierarchy(copyProd);

			List<Product> iterate = new ArrayList<>(products);
			for (Product p : iterate) {
				String rName = createSpeciesNameHierarchy(p);
				if (reName.equals(rName)) {
					INode reAmount = copyProd.getAmount();
					INode reResult = reAmount.calc(env);
					int reValue = Util.getInt(reResult);

					INode rAmount = p.getAmount();
					INode rResult = rAmount.calc(env);
					int rValue = Util.getInt(rResult);

					ValueNode<Integer> newAmount = new ValueNode<>(reValue
							+ rValue);
					copyProd.setAmount(newAmount);

					products.remove(p);
				}
			}
			realProducts.add(copyProd);
		}

		for (Product p : products) {
			realProducts.add(p);
		}

		return realProducts;
	}

	/**
	 * Rebuilds the reactant tree as products: the matching map becomes the assignments, and
	 * sub-matches become sub-products recursively.
	 */
	private Product convertReactantToProduct(Reactant reactant) {
		Product prod = new Product();
		prod.setAmount(reactant.getAmount());
		prod.setComponent(reactant.getComponent());
		prod.setAssignments(reactant.getMatching());

		List<Product> subs = new ArrayList<>();
		for (Reactant sub : reactant.getSubMatches()) {
			subs.add(convertReactantToProduct(sub));
		}
		prod.setSubProducts(subs);

		return prod;
	}

	private boolean isRestSolution(Product product) {
		Reactant prodReac = product.getReactant();
		// Products without a linked reactant are never rest solutions.
		return prodReac == null ? false : prodReac.isRestSolution();
	}

	/**
	 * lastBase is the parent of reactant during the walk, so a rest variable's candidates come
	 * from the component that contains it; for a top-level rest the reactant is its own base.
	 */
	private void addRestSolutions(Reactant lastBase, Reactant reactant,
			Map<String, Set<List<Reactant>>> rests) {
		if (reactant.isRestSolution()) {
			Set<List<Reactant>> rest = getAllRestSolutions(lastBase);
			// The empty list lets the rest match nothing; expandAmounts never produces an empty
			// list itself.
			rest.add(new ArrayList<Reactant>());
			rests.put(reactant.getBoundTo(), rest);
			return;
		}

		for (Reactant sub : reactant.getSubMatches()) {
			addRestSolutions(reactant, sub, rests);
		}
	}

	/**
	 * Candidate contents for a rest inside base: every distinct match, by flat name, of each
	 * component the hierarchy allows inside base, with amounts limited by the stored maximum minus
	 * what base already names explicitly.
	 */
	private Set<List<Reactant>> getAllRestSolutions(Reactant base) {
		List<Reactant> subReacs = new ArrayList<>();
		List<String> subNames = new ArrayList<>();
		List<String> actualNames = new ArrayList<>();
		List<Reactant> actualReacs = new ArrayList<>();

		for (int i = 0; i < base.getSubMatches().size(); i++) {
			Reactant reac = base.getSubMatches().get(i);
			if (!reac.isRestSolution()) {
				String reacName = createSpeciesName(reac);
				actualNames.add(reacName);
				actualReacs.add(reac);
			}
		}

		// Candidates are deduplicated by flat species name; the first match with a given name is
		// kept.
		Collection<String> possible = hierarchy.getPossible(base
				.getComponent().getName());
		for (String c : possible) {
			Component comp = findComponentByName(c);
			Collection<Reactant> matches = graph.getMatches(comp);
			for (Reactant match : matches) {
				String matchName = createSpeciesName(match);
				if (!subNames.contains(matchName)) {
					subNames.add(matchName);
					subReacs.add(match);
				}
			}
		}

		Map<String, Integer> maxAmounts = new HashMap<>();
		for (int i = 0; i < subNames.size(); i++) {
			String sub = subNames.get(i);

			// Example: a stored maximum of 3 for a species, with base already naming 2 of it
			// explicitly, lets the rest add at most 1.
			int amount = (Integer) manager.retrieve("AMOUNT_" + sub,
					Integer.class, 1);
			int index = actualNames.indexOf(sub);
			if (index != -1) {
				INode amountReduct = actualReacs.get(index).getAmount();
				INode value = amountReduct.calc(env);
				if (value instanceof ValueNode) {
					// The value goes through its string form into a double and is truncated, so
					// 2.0 subtracts 2; a result that is not a ValueNode subtracts nothing.
					Double dVal = Double.parseDouble(((ValueNode) value).getValue() + "");
					amount -= dVal.intValue();
				}
			}

			maxAmounts.put(sub, amount);
		}

		List<String> unhandled = new ArrayList<String>(subNames);
		// Sorting fixes the processing order; expandAmounts appends later names first, so each
		// list runs from the last sorted name back to the first.
		Collections.sort(unhandled);

		return expandAmounts(unhandled, subReacs, maxAmounts);
	}

	private Set<Reactant> expandHierarchy(Reactant base) {
		Set<Reactant> expanded = new HashSet<>();
		if (base.isRestSolution()) {
			return expanded;
		}
		expanded.add(base);

		if (base.getSubMatches().size() == 0) {
			return expanded;
		}

		List<Reactant> subReacs = new ArrayList<>();
		boolean hasRestSolution = false;
		List<String> subNames = new ArrayList<>();
		for (Reactant sub : base.getSubMatches()) {
			if (sub.isRestSolution()) {
				hasRestSolution = true;
				continue;
			}
			subNames.add(createSpeciesName(sub));
			subReacs.add(sub);
		}

		if (hasRestSolution) {
			// expand existing subMatches:
			for (int i = 0; i < base.getSubMatches().size(); i++) {
				Set<Reactant> expansion = expandHierarchy(base.getSubMatches()
						.get(i));
				for (Reactant exp : expansion) {
					String reacString = createSpeciesName(exp);
					if (!subNames.contains(reacString)) {
						subNames.add(reacString);
						subReacs.add(exp);
					}
				}
			}

			Collection<String> possible = hierarchy.getPossible(base
					.getComponent().getName());
			for (String c : possible) {
				Component comp = findComponentByName(c);
				Collection<Reactant> matches = graph.getMatches(comp);
				for (Reactant match : matches) {
					String matchName = createSpeciesName(match);
					if (!subNames.contains(matchName)) {
						subNames.add(matchName);
						subReacs.add(match);
					}
				}
			}

		}
		Map<String, Integer> maxAmounts = new HashMap<>();
		for (int i = 0; i < subNames.size(); i++) {
			String sub = subNames.get(i);
			int amount = (Integer) manager.retrieve("AMOUNT_" + sub, Integer.class, 1);
			maxAmounts.put(sub, amount);
		}

		List<String> unhandled = new ArrayList<String>(subNames);
		Collections.sort(unhandled);

		Set<List<Reactant>> expansion = expandAmounts(unhandled, subReacs, maxAmounts);

		for (List<Reactant> selection : expansion) {
			Reactant baseCopy = Util.copyFlat(base);
			baseCopy.setSubMatches(selection);
			expanded.add(baseCopy);
		}

		return expanded;
	}

	/**
	 * Enumerates every non-empty combination with amounts from 0 to each name's maximum, leaving
	 * out names at amount 0, and consumes unhandled. Example: A with max 1 and B with max 2 give
	 * [B1], [B2], [A1], [B1, A1] and [B2, A1], that is 2 × 3 − 1 = 5 lists.
	 */
	private Set<List<Reactant>> expandAmounts(List<String> unhandled, List<Reactant> reactants, Map<String, Integer> maxAmounts) {
		Set<List<Reactant>> selection = new HashSet<>();
		if (unhandled.size() == 0) {
			return selection;
		}
		String next = unhandled.remove(0);
		int maxAmount = maxAmounts.get(next);

		Reactant curReac = null;
		// When several reactants share the flat name, the last one is used.
		for (int i = 0; i < reactants.size(); i++) {
			String reacName = createSpeciesName(reactants.get(i));
			if (reacName.equals(next)) {
				curReac = reactants.get(i);
			}
		}

		Set<List<Reactant>> followReacs = expandAmounts(unhandled, reactants, maxAmounts);
		// With a maximum of 0 only i = 0 runs, so the following combinations pass through
		// unchanged.
		for (int i = 0; i <= maxAmount; i++) {
			// A separate copy for each amount, since the same copy is placed into several lists.
			Reactant newAmount = Util.copyFlat(curReac);
			newAmount.setAmount(new ValueNode<Integer>(i));

			if (i > 0) {
				List<Reactant> single = new ArrayList<>();
				single.add(newAmount);
				selection.add(single);
			}

			for (List<Reactant> follow : followReacs) {
				List<Reactant> copyFollow = new ArrayList<>(follow);
				if (i > 0) {
					copyFollow.add(newAmount);
				}
				selection.add(copyFollow);
			}
		}
		return selection;
	}

	/**
	 * Returns null, not an empty string, when there is nothing nested, so callers add no brackets.
	 * Entries are sorted by flat species name, as doAddReaction sorts reactants and products, and
	 * joined with " + ", and deeper contexts are bracketed.
	 */
	private String getContextName(Init init) {
		String context = "";

		if (init.getCreateCount() == 0) {
			return null;
		}

		int max = init.getCreateCount();
		// Indices are sorted rather than entries because component, amount, assignments and
		// sub-init are all read from init by index. Example: flat names "B" and "A" with amounts 2
		// and 1 give "1A + 2B".
		List<Integer> order = IntStream.range(0, max).boxed().sorted(Comparator.comparing(
				i -> createSpeciesName(init.getCreateComponent(i), init.getAssignmentsForCreate(i))))
				.toList();
		for (int n = 0; n < max; n++) {
			int i = order.get(n);
			Component comp = init.getCreateComponent(i);
			INode amount = init.getAmountToCreate(i);

			String specName = createSpeciesName(amount, comp, init.getAssignmentsForCreate(i));
			context += specName;

			String subContext = getContextName(init.getSubInit(i));
			if (subContext != null) {
				context += "[" + subContext + "]";
			}
			if (n != max - 1) {
				context += " + ";
			}
		}

		return context;
	}

	/**
	 * Unlike the Init version, this keeps the sub-match list order, so the result depends on the
	 * sorting done before naming; it returns null when there are no sub-matches.
	 */
	private String getContextName(Reactant reactant) {
		String context = "";

		if (reactant.getSubMatches().size() == 0) {
			return null;
		}

		int max = reactant.getSubMatches().size();
		for (int i = 0; i < max; i++) {
			Reactant sub = reactant.getSubMatches().get(i);
			INode amount = sub.getAmount();

			String reactantName = createSpeciesName(amount, sub.getComponent(), sub.getMatching());
			context += reactantName;

			String subContext = getContextName(sub);
			if (subContext != null) {
				context += "[" + subContext + "]";
			}

			if (i != max - 1) {
				context += " + ";
			}

		}

		return context;
	}

	/**
	 * Product version of the same naming, using assignments in place of the matching map.
	 */
	private String getContextName(Product product) {
		String context = "";

		if (product.getSubProducts().size() == 0) {
			return null;
		}

		int max = product.getSubProducts().size();
		for (int i = 0; i < max; i++) {
			Product sub = product.getSubProducts().get(i);
			INode amount = sub.getAmount();

			String productName = createSpeciesName(amount, sub.getComponent(), sub.getAssignments());
			context += productName;

			String subContext = getContextName(sub);
			if (subContext != null) {
				context += "[" + subContext + "]";
			}

			if (i != max - 1) {
				context += " + ";
			}
		}

		return context;
	}

	/**
	 * Truncates numeric results, so 2.7 becomes "2"; a non-numeric value gives "1", and a result
	 * that is not a ValueNode gives "1" after a log message.
	 */
	private String getAmount(INode amount) {
        INode result = amount.calc(env);
        String amountString;
        if (result instanceof ValueNode) {
            Object val = ((ValueNode<?>) result).getValue();
            if (val instanceof Number) {
                Double dVal = Double.parseDouble(val + "");
                amountString = dVal.intValue() + "";
            } else {
                amountString = "1";
            }
        } else {
            manager.log("No value for amount node calculated!");
            amountString = "1";
        }
        return amountString;
    }
	
	/**
	 * The amount prefix is joined directly to the flat name, with no separator.
	 */
	private String createSpeciesName(INode amount, Component comp, Map<String, INode> map) {
		String speciesName = createSpeciesName(comp, map);
		String amountString = getAmount(amount);

		return amountString + speciesName;
	}

	/**
	 * Flat name plus the bracketed, amount-prefixed contents; e.g. flat name X holding 2 of flat
	 * name Y becomes "X[2Y]".
	 */
	private String createSpeciesNameHierarchy(Reactant reactant) {
		String name = createSpeciesName(reactant);

		String context = getContextName(reactant);
		if (context != null) {
			name += "[" + context + "]";
		}

		return name;
	}

	private String createSpeciesNameHierarchy(Product product) {
		String name = createSpeciesName(product);

		String context = getContextName(product);
		if (context != null) {
			name += "[" + context + "]";
		}

		return name;
	}
}
