package org.dormelix.model.mlrules.sbml.converter.pass.tosbml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import model.sbml.converter.tools.ASTNodeTools;
import model.sbml.info.SBMLConverterInfo;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.MergableEnvironment;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.model.converter.pass.ModelConverterPass;
import org.dormelix.core.util.misc.Pair;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.dormelix.model.mlrules.sbml.converter.info.InitInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;
import org.dormelix.model.mlrules.sbml.converter.info.assigngraph.MLRulesAssignmentGraphInfo;
import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SBMLDocument;
import org.sbml.jsbml.Species;
import org.sbml.jsbml.SpeciesReference;

/**
 * Pass that converts an ML-Rules model into a flat SBML model: a species per
 * created component and attribute values, nested ones included, and a
 * reaction per rule and values of its bound attributes.
 */
public class MLRulesSBMLPass extends ModelConverterPass {

	/**
	 * Id of the one compartment all species are in.
	 */
	private static final String COMPARTMENT = "default";

	/**
	 * Parameter values, from the attribute analysis.
	 */
	protected MergableEnvironment<String> env;

	/**
	 * Attribute analysis of the model.
	 */
	protected MLRulesAssignmentGraphInfo graph;

	/**
	 * The SBML model's reactions.
	 */
	protected ListOf<Reaction> sbml;

	/**
	 * Number of reactions created.
	 */
	protected int reacIndex;

	/**
	 * Components and parameters of the ML-Rules model.
	 */
	protected ComponentInfo compInfo;

	/**
	 * Inits of the ML-Rules model.
	 */
	protected InitInfo initInfo;

	/**
	 * Rules of the ML-Rules model.
	 */
	protected RulesInfo rulesInfo;

	private Model model;

	private Map<String, String> speciesIds;

	@Override
	public Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires() {
		addRequirement(ComponentInfo.class, false);
		addRequirement(InitInfo.class, false);
		addRequirement(RulesInfo.class, false);
		return requirements;
	}

	@Override
	public Collection<Class<? extends IPassInfo>> fullfills() {
		fullfillments.add(SBMLConverterInfo.class);
		return fullfillments;
	}

	@Override
	public void reinit(IConversionManager manager, IPassInfo... information) {
		super.reinit(manager, information);
		compInfo = (ComponentInfo) manager.getSpecificInfo(ComponentInfo.class,
				information);
		initInfo = (InitInfo) manager.getSpecificInfo(InitInfo.class,
				information);
		rulesInfo = (RulesInfo) manager.getSpecificInfo(RulesInfo.class,
				information);
	}

	/**
	 * Analyses the attributes, then builds the SBML model (level 3 version 1)
	 * from parameters, root init and rules.
	 */
	@Override
	public Collection<IPassInfo> run() {
		model = new SBMLDocument(3, 1).createModel("mlrules");
		Compartment compartment = model.createCompartment(COMPARTMENT);
		compartment.setSize(1);
		compartment.setConstant(true);
		sbml = model.getListOfReactions();
		speciesIds = new HashMap<>();
		reacIndex = 0;

		graph = new MLRulesAssignmentGraphInfo();
		for (Entry<String, Double> entry : compInfo.getParameters().entrySet()) {
			graph.addParameter(entry.getKey(), new ValueNode<>(entry.getValue()));
			Parameter parameter = model.createParameter(entry.getKey());
			parameter.setValue(entry.getValue());
			parameter.setConstant(true);
		}
		env = graph.calculateParameters();
		for (ComponentInfo.CompInfo info : compInfo.getInformation()) {
			graph.addComponent(info.component);
		}
		Init root = initInfo.getInits().get(compInfo.getInitComponent());
		graph.addInit(root);
		for (Rule rule : rulesInfo.getRules()) {
			graph.addRule(rule);
		}
		graph.calculatePossiblities(manager);

		buildInits(root);
		for (Rule rule : rulesInfo.getRules()) {
			addReactions(rule);
		}
		creations.add(new SBMLConverterInfo(model));
		return creations;
	}

	/**
	 * Adds a species for each component the init creates, nested ones
	 * included, with the count created.
	 * 
	 * @param init
	 *            the root init
	 */
	protected void buildInits(Init init) {
		buildInits(init, 1);
	}

	private void buildInits(Init init, double outerCount) {
		for (int i = 0; i < init.getCreateCount(); i++) {
			Component comp = init.getCreateComponent(i);
			double count = outerCount * value(init.getAmountToCreate(i));
			addSpecies(comp.getName(),
					createSpeciesName(comp, init.getAssignmentsForCreate(i)),
					new ValueNode<>(count));
			buildInits(init.getSubInit(i), count);
		}
	}

	/**
	 * Calls {@link #addReaction(Rule)} once for each combination of the values
	 * the rule's bound attribute variables can have, with env holding them.
	 */
	private void addReactions(Rule rule) {
		List<Reactant> binding = new ArrayList<>();
		for (int i = 0; i < rule.getReactantCount(); i++) {
			collectBinding(rule.getReactant(i), binding);
		}
		addReactions(rule, binding);
	}

	private void collectBinding(Reactant reactant, List<Reactant> binding) {
		if (!reactant.getBindings().isEmpty()) {
			binding.add(reactant);
		}
		for (Reactant sub : reactant.getSubMatches()) {
			collectBinding(sub, binding);
		}
	}

	private void addReactions(Rule rule, List<Reactant> binding) {
		if (binding.isEmpty()) {
			addReaction(rule);
			return;
		}
		Reactant reactant = binding.get(0);
		for (Reactant match : graph.getMatches(reactant.getComponent())) {
			for (Entry<String, String> bound : reactant.getBindings().entrySet()) {
				env.setValue(bound.getKey(), ((ValueNode<?>) match.getMatching()
						.get(bound.getValue())).getValue());
			}
			addReactions(rule, binding.subList(1, binding.size()));
		}
	}

	/**
	 * Adds a reaction with every reactant and product, nested ones included,
	 * and the rule's rate as kinetic law, for the values of the bound
	 * attribute variables in env.
	 * 
	 * @param rule
	 *            the rule
	 */
	protected void addReaction(Rule rule) {
		Reaction reaction = createNewReaction();
		ASTNode rate = ASTNodeTools.convertTo(rule.getRate());
		for (int i = 0; i < rule.getReactantCount(); i++) {
			addReactant(reaction, rate, rule.getReactant(i));
		}
		for (int i = 0; i < rule.getProductCount(); i++) {
			addProduct(reaction, rule.getProduct(i));
		}
		reaction.setName(createRulePatternName(rule));
		reaction.createKineticLaw().setMath(rate);
		sbml.add(reaction);
	}

	private void addReactant(Reaction reaction, ASTNode rate, Reactant reactant) {
		if (reactant.isRestSolution()) {
			return;
		}
		String name = createSpeciesName(reactant);
		addSpecies(reactant.getComponent().getName(), name);
		SpeciesReference ref = createRef(name, reactant.getAmount());
		reaction.addReactant(ref);
		ASTNodeTools.replaceVariable(rate, reactant.getBoundTo(), ref.getSpecies());
		for (Reactant sub : reactant.getSubMatches()) {
			addReactant(reaction, rate, sub);
		}
	}

	private void addProduct(Reaction reaction, Product product) {
		if (product.getReactant() != null
				&& product.getReactant().isRestSolution()) {
			return;
		}
		String name = createSpeciesName(product);
		addSpecies(product.getComponent().getName(), name);
		reaction.addProduct(createRef(name, product.getAmount()));
		for (Product sub : product.getSubProducts()) {
			addProduct(reaction, sub);
		}
	}

	/**
	 * @return a new reaction, not yet in the model, with the next id
	 */
	protected Reaction createNewReaction() {
		Reaction reaction = new Reaction(3, 1);
		reaction.setId("reaction" + reacIndex++);
		reaction.setReversible(false);
		reaction.setFast(false);
		return reaction;
	}

	/**
	 * @param speciesName
	 *            name of an added species
	 * @param amount
	 *            stoichiometry
	 * @return reference to that species
	 */
	protected SpeciesReference createRef(String speciesName, INode amount) {
		SpeciesReference ref = new SpeciesReference(3, 1);
		ref.setSpecies(speciesIds.get(speciesName));
		ref.setStoichiometry(value(amount));
		ref.setConstant(true);
		return ref;
	}

	/**
	 * Adds the species with count 0 unless it exists.
	 * 
	 * @param component
	 *            name of its component, from which its id is made
	 * @param speciesName
	 *            its name
	 */
	protected void addSpecies(String component, String speciesName) {
		addSpecies(component, speciesName, new ValueNode<>(0));
	}

	/**
	 * Adds the species unless it exists, and the amount to its initial count.
	 * 
	 * @param component
	 *            name of its component, from which its id is made
	 * @param speciesName
	 *            its name
	 * @param amount
	 *            count to add
	 */
	protected void addSpecies(String component, String speciesName,
			INode amount) {
		String id = speciesIds.get(speciesName);
		if (id == null) {
			id = component;
			for (int i = 1; model.containsUniqueNamedSBase(id); i++) {
				id = component + "_" + i;
			}
			Species species = model.createSpecies(id,
					model.getCompartment(COMPARTMENT));
			species.setName(speciesName);
			species.setInitialAmount(0);
			species.setHasOnlySubstanceUnits(true);
			species.setBoundaryCondition(false);
			species.setConstant(false);
			speciesIds.put(speciesName, id);
		}
		Species species = model.getSpecies(id);
		species.setInitialAmount(species.getInitialAmount() + value(amount));
	}

	/**
	 * @param comp
	 *            component
	 * @param values
	 *            attribute name to value
	 * @return the name with the calculated attribute values, e.g. A(1)
	 */
	protected String createSpeciesName(Component comp, Map<String, INode> values) {
		Map<String, INode> calculated = new HashMap<>();
		for (Entry<String, INode> entry : values.entrySet()) {
			calculated.put(entry.getKey(), entry.getValue().calc(env));
		}
		return comp.describe(calculated);
	}

	/**
	 * @param reactant
	 *            reactant
	 * @return species name of what it matches
	 */
	protected String createSpeciesName(Reactant reactant) {
		return createSpeciesName(reactant.getComponent(),
				reactant.getAttributeValues());
	}

	/**
	 * @param product
	 *            product
	 * @return species name of what it creates
	 */
	protected String createSpeciesName(Product product) {
		return createSpeciesName(product.getComponent(),
				product.getAssignments());
	}

	/**
	 * @param rule
	 *            rule
	 * @return the rule in ML-Rules form
	 */
	protected String createRulePatternName(Rule rule) {
		return rule.toString();
	}

	/**
	 * @param name
	 *            component name
	 * @return the component, null if unknown
	 */
	protected Component findComponentByName(String name) {
		ComponentInfo.CompInfo info = compInfo.getInformation(name);
		return info == null ? null : info.component;
	}

	private double value(INode amount) {
		INode result = amount.calc(env);
		if (result instanceof ValueNode
				&& ((ValueNode<?>) result).getValue() instanceof Number) {
			return ((Number) ((ValueNode<?>) result).getValue()).doubleValue();
		}
		manager.log("No value for amount " + amount + ", taking 1.");
		return 1;
	}
}
