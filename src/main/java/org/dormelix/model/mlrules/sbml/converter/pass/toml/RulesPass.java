package org.dormelix.model.mlrules.sbml.converter.pass.toml;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import model.sbml.converter.AssignmentGraphAST;
import model.sbml.converter.ReactionInfo;
import model.sbml.converter.tools.ASTNodeTools;
import model.sbml.converter.tools.SBMLErrors;
import model.sbml.converter.tools.UnitHandler;
import model.sbml.info.SBMLConverterInfo;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.Node;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.core.model.converter.info.AssignmentGraphInfo;
import org.dormelix.core.model.converter.info.graph.CalculatableDependencyGraph;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.model.converter.pass.ModelConverterPass;
import org.dormelix.core.util.misc.Pair;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.reader.antlr.parser.IfThenElseNode;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.dormelix.model.mlrules.sbml.converter.info.InitInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;
import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.Event;
import org.sbml.jsbml.EventAssignment;
import org.sbml.jsbml.LocalParameter;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SpeciesReference;

/**
 * Convenience class for all passes that build @link{Rules} objects.
 */
public abstract class RulesPass extends ModelConverterPass {

  /**
   * The component info this pass needs, will be fullfilled with information
   * of all components build.
   */
  protected ComponentInfo compInfo;

  /**
   * The SBML info this pass needs, contains the components that will be
   * translated.
   */
  protected SBMLConverterInfo sbmlInfo;

  /**
   * The assignments pass needs some information given by the
   * AssignmentRemovePath
   */
  protected AssignmentGraphInfo<?, ?> assignments;

  /**
   * Holds all species initialisations for this pass.
   */
  protected InitInfo initInfo;

  /**
   * Holds all Rules translated from this pass.
   */
  protected RulesInfo rulesInfo;

  /**
   * Name of the special species that just beamed into existence.
   */
  protected final String START_COMP = "ML_START";

  /**
   * Present reactants in the currently handled rule.
   */
  protected Collection<String> presentReactants = new HashSet<>();

  /**
   * Present products in the currently handled rule.
   */
  protected Collection<String> presentProducts = new HashSet<>();

  /**
   * The init of the virtual parent comp.
   */
  protected Init parentInit;

  @Override
  public Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires() {
    addRequirement(ComponentInfo.class, true);
    addRequirement(SBMLConverterInfo.class, false);
    addRequirement(AssignmentGraphInfo.class, false);
    return requirements;
  }

  @Override
  public Collection<Class<? extends IPassInfo>> fullfills() {
    fullfillments.add(RulesInfo.class);
    fullfillments.add(InitInfo.class);
    return fullfillments;
  }

  @Override
  public void reinit(IConversionManager manager, IPassInfo... information) {
    super.reinit(manager, information);
    compInfo =
        (ComponentInfo) manager.getSpecificInfo(ComponentInfo.class, information);
    sbmlInfo =
        (SBMLConverterInfo) manager.getSpecificInfo(SBMLConverterInfo.class, information);
    assignments = (AssignmentGraphInfo) manager.getSpecificInfo(
        AssignmentGraphInfo.class, information);
    // Fresh info objects and cleared sets on every reinit, so a reused pass does not carry inits
    // or rules over from an earlier conversion.
    initInfo = new InitInfo();
    rulesInfo = new RulesInfo();
    parentInit = new Init();
    presentReactants.clear();
    presentProducts.clear();
  }

  /**
   * Inits come first, so buildInits's loop over compInfo covers only the model's own components.
   * The start species and local parameters added by the reaction pass are not part of it.
   */
  @Override
  public Collection<IPassInfo> run() {
    // Initialisation directly from SBML Model.
    buildInits();

    // translate reactions to rules.
    buildRulesFromReactions();

    // translate events to rules.
    buildRulesFromEvents();

    creations.add(initInfo);
    creations.add(rulesInfo);
    return creations;
  }

  /**
   * Builds all initialisations of species and parameters and fills the
   * according info objects. Some lower abstraction levels might also fill
   * {@Link @initInfo}
   */
  protected void buildInits() {
    // Maps each compartment name to the parent init's create count just before that compartment is
    // added. The first compartment gets 0 if none was added before. addSpeciesInit uses this to
    // find where a species belongs.
    Map<String, Integer> compartmentInits = new HashMap<>();
    CalculatableDependencyGraph<?, ?> graph = assignments.getGraph();

    // First get all compartments and their initial volumes.
    for (ComponentInfo.CompInfo info :
        compInfo.getInformation(ComponentInfo.ComponentType.COMPARTMENT)) {
      String name = info.component.getName();
      double size = graph.calculateByName(name);
      Map<String, INode> assignments = new HashMap<>();
      assignments.put("Size", new ValueNode<>(size));
      compartmentInits.put(name, parentInit.getCreateCount());
      parentInit.addCreate(
          info.component, new ValueNode<Integer>(1), assignments, new Init());
      // Got to make a new init for every component name.
      initInfo.addInitFor(info.component, new Init());
    }
    // Now take care of species and parameters.
    for (ComponentInfo.CompInfo info : compInfo.getInformation()) {
      String name = info.component.getName();
      double value = graph.calculateByName(name);
      switch (info.type) {
        case SPECIES:
          value = graph.convertValue(
              value, name, UnitHandler.UnitType.MOLECULECOUNT);
          manager.log("Calculated " + value + " as initial amount for " + name);
          // Species whose initial molecule count is zero or less get no create, but they still get
          // their own init below.
          if (value > 0) {
            addSpeciesInit(info, value, compartmentInits);
          }
          break;
        case PARAMETER:
          {
            Map<String, INode> assignments = new HashMap<>();
            assignments.put("Value", new ValueNode<>(value));
            parentInit.addCreate(
                info.component, new ValueNode<Integer>(1), assignments,
                new Init());
            break;
          }
        case COMPARTMENT:
            // ignore compartments, all done.
          continue;
        default:
          break;
      }
      // Got to make a new init for every component name.
      initInfo.addInitFor(info.component, new Init());
    }
    // The parent init holds the compartment and parameter creates, plus any species creates
    // addComponentToRule places there.
    initInfo.addInitFor(compInfo.getInitComponent(), parentInit);
  }

  /**
   * Adds a species init on the appropriate level.
   */
  protected abstract void addSpeciesInit(
      ComponentInfo.CompInfo info, double value,
      Map<String, Integer> compartmentInits);

  // >>>>>>>>>>>> Rules

  /**
   * Builds rules for all reactions in the model and stores them in the
   * rulesInfo object.
   */
  private void buildRulesFromReactions() {
    for (ReactionInfo reacInfo : sbmlInfo.getReactions().values()) {
      Reaction reaction = reacInfo.reaction;
      Rule rule = new Rule();
      Map<String, Integer> compToReacInd = new HashMap<>();
      presentReactants.clear();
      presentProducts.clear();
      // Handle real start components.
      if (reaction.getListOfReactants().size() == 0) {
        // A reaction without reactants gets its own fresh start species, created once in the
        // parent init. It sits on both sides with amount 1, so the rule has something to match and
        // that species is never used up.
        String name = ensureUniqueness(START_COMP);
        Component startComp = new Component(name);
        compInfo.addComponent(startComp, ComponentInfo.ComponentType.SPECIES);
        parentInit.addCreate(
            startComp, new ValueNode<Integer>(1), new HashMap<>(), new Init());
        initInfo.addInitFor(startComp, new Init());
        addComponentToRule(
            compToReacInd, startComp.getName(), rule, RulesInfo.Side.BOTH, 1.0);
      }
      for (SpeciesReference reactantRef : reaction.getListOfReactants()) {
        // Reactants: everything on the reactant side.
        String reactant = reactantRef.getSpecies();
        addComponentToRule(
            compToReacInd, reactant, rule, RulesInfo.Side.REACTANT,
            reactantRef.getStoichiometry());
      }
      for (SpeciesReference productRef : reaction.getListOfProducts()) {
        // Products: everything only at the product side.
        String product = productRef.getSpecies();
        addComponentToRule(
            compToReacInd, product, rule, RulesInfo.Side.PRODUCT,
            productRef.getStoichiometry());
      }

      // Expand every variable we find to its origin name. Then build the rule.
      // TODO Expand modifiers too.
      // That means to create a rule for CD19*CD81 we need both CD19 and CD81.
      AssignmentGraphAST graph = (AssignmentGraphAST) assignments.getGraph();
      ASTNode expansion = graph.expand(reaction);
      for (String ident : ASTNodeTools.getIdentifiers(expansion)) {
        // Check products and reactants, if it is a product but not yet a
        // reactant, unbox it since that means that this reaction will create
        // that species.
        if (presentProducts.contains(ident) && !presentReactants.contains(ident)) {
          Product product = getProduct(rule, ident);
          INode current = product.getAmount();
          if (current instanceof ValueNode) {
            Object value = ((ValueNode) current).getValue();
            if (value instanceof Number) {
              // A constant amount n becomes n + 1, e.g. 2.0 becomes 3.0. An amount that is an
              // expression, or a value that is not a Number, is left as it is.
              Double newStoich = ((Number) value).doubleValue() + 1;
              ValueNode<Double> stoichNode = new ValueNode<>(newStoich);
              product.setAmount(stoichNode);
            }
          }
          // Now add the reactant as well.
          addComponentToRule(
              compToReacInd, ident, rule, RulesInfo.Side.REACTANT, 1.0);
          presentReactants.add(ident);
        }
        // General case, to ensure that every component we encounter appears
        // on both sides.
        if (!compInfo.isParameter(ident) && !presentReactants.contains(ident)) {
          addComponentToRule(
              compToReacInd, ident, rule, RulesInfo.Side.BOTH, 1.0);
          presentReactants.add(ident);
          presentProducts.add(ident);
        }
      }
      // Create component for all local parameters.
      Map<String, String> localNew = new HashMap<>();
      // Each reaction must have a kinetic law here. Local parameter ids are renamed to unique
      // global names, and localNew maps the old ids to the new ones so the rate can be rewritten
      // to match.
      List<LocalParameter> locals =
          reaction.getKineticLaw().getListOfLocalParameters();
      for (LocalParameter local : locals) {
        String newName = ensureUniqueness(local.getId());
        compInfo.addParameter(newName, local.getValue());
        localNew.put(local.getId(), newName);
      }
      Node rate =
          ASTNodeTools.convertFrom(expansion, sbmlInfo.getFunctionDefinitions());
      compInfo.replaceVariableNames(rate, localNew);
      rule.setRate(rate);
      // Done, add to rulesInfo
      rulesInfo.addRule(rule);
    }
  }

  // >>>>>>>>>>>> Events

  /**
   * Builds rules for all events in the model and stores them in the
   * rulesInfo object.
   */
  private void buildRulesFromEvents() {
    for (Event event : sbmlInfo.getEvents().values()) {
      // We only allow conditional-based triggers. No time!
      ASTNode trigger = event.getTrigger().getMath();
      // Any time symbol anywhere in the trigger aborts parsing. Only state-based triggers can
      // become rules.
      for (ASTNode ident : ASTNodeTools.getAllChildren(trigger)) {
        if (ident.getType() == ASTNode.Type.NAME_TIME) {
          SBMLErrors.abortModelParsing(
              SBMLErrors.ErrorType.EVENTS,
              "Can't handle trigger conditions with the time identifier.");
        }
      }
      Rule eventRule = new Rule();
      Map<String, Integer> compToReactantIndex = new HashMap<>();

      // Non multiplying components are for the right side of the rule,
      // the others to be on both sides.
      AssignmentGraphAST graph = (AssignmentGraphAST) this.assignments.getGraph();
      trigger = graph.expand(trigger);
      Node expression = ASTNodeTools.convertFrom(trigger);
      compInfo.replaceVariableNames(expression);

      // Rule rate with form:
      //    (trigger) ? infinity : 0
      ValueNode<Double> node = new ValueNode<>(Double.POSITIVE_INFINITY);
      // The rate is infinite while the trigger holds and 0 otherwise, so the rule fires at once
      // when the condition becomes true.
      IfThenElseNode condition =
          new IfThenElseNode(expression, node, new ValueNode<>(0));
      eventRule.setRate(condition);

      // Each component named in the trigger goes on both sides with amount 1, so the rule matches
      // only while they are present and leaves them in place. Identifiers unknown to compInfo are
      // skipped.
      Collection<String> onReactantSide = new HashSet<>();
      Collection<String> onProductSide = new HashSet<>();
      // Add components in trigger as reactant.
      for (String ident : ASTNodeTools.getIdentifiers(trigger)) {
        ComponentInfo.CompInfo info = compInfo.getInformation(ident);
        if (info == null) {
          continue;
        }
        addComponentToRule(
            compToReactantIndex, info, eventRule, RulesInfo.Side.BOTH,
            new ValueNode<>(1));
        onReactantSide.add(ident);
        onProductSide.add(ident);
      }
      // Let now check all event assignments.
      // If we need to, create Products for these components
      // on the right hand side.
      // E.g. Compartment = 1 -> Compartment[S] -> Compartment[validate 1]
      for (EventAssignment assign : event.getListOfEventAssignments()) {
        // Assignments to variables unknown to compInfo are skipped. A target not already in the
        // rule is added to both sides, so there is a product whose right-hand side can be changed.
        String assignName = assign.getVariable();
        ComponentInfo.CompInfo info = compInfo.getInformation(assignName);
        if (info == null) {
          continue;
        }
        if (!onProductSide.contains(assignName)) {
          addComponentToRule(
              compToReactantIndex, info, eventRule, RulesInfo.Side.BOTH, 1.0);
          onReactantSide.add(assignName);
          onProductSide.add(assignName);
        }
        // Now get that product to change the right hand side.
        Product product = getProduct(eventRule, assignName);
        boolean mapped = false;
        String mappedName = null;
        ASTNode assignMath = graph.expand(assign.getMath());
        Node assignNode = ASTNodeTools.convertFrom(assignMath);
        compInfo.replaceVariableNames(assignNode);
        switch (info.type) {
          case SPECIES:
            product.setAmount(assignNode);
            // Also do the reactant side, we need to keep numbers up if
            // we want to recreate the changed species.
            Reactant specReac = getReactant(eventRule, assignName);
            // The reactant's amount is tied to the bound "#" identifier, so all existing copies
            // are taken and the product amount then sets the new count.
            specReac.setAmount(new Identifier("#" + info.boundTo));
            continue; // No setting assignments here.
          case COMPARTMENT:
            // Compartments receive the value as "Size" and parameters as "Value", the same
            // attribute names buildInits uses. Other component types are skipped.
            mappedName = "Size";
            mapped = true;
            break;
          case PARAMETER:
            break;
          default:
            // Continue outer.
            continue;
        }
        if (!mapped) {
          mappedName = "Value";
        }
        // Got something to set.
        Map<String, INode> assignments = new HashMap<>();
        assignments.put(mappedName, assignNode);
        product.setAssignments(assignments);
      }
      // Done.
      rulesInfo.addRule(eventRule);
    }
  }

  /**
   * Returns the product with the given name.
   */
  protected Product getProduct(Rule rule, String name) {
    // This is a depth-first search through nested sub-products, and the first match is returned.
    // It returns null if no product has the name. Unlike the list version, top-level products are
    // assumed to have a component.
    for (int i = 0; i < rule.getProductCount(); i++) {
      Product p = rule.getProduct(i);
      if (p.getComponent().getName().equals(name)) {
        return p;
      }
      p = getProduct(p.getSubProducts(), name);
      if (p != null) {
        return p;
      }
    }
    return null;
  }

  /**
   * Returns the product in the given list with the given name.
   */
  protected Product getProduct(List<Product> products, String name) {
    // Products without a component are skipped, and the search carries on through their siblings.
    for (Product product : products) {
      if (product.getComponent() == null) {
        continue;
      }
      if (product.getComponent().getName().equals(name)) {
        return product;
      }
      Product child = getProduct(product.getSubProducts(), name);
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  /**
   * Gets the corresponding reactant for the product of the given name.
   */
  protected Reactant getReactant(Rule rule, String name) {
    // This is a depth-first search through reactants and their sub-matches, and the first match is
    // returned. It returns null if no reactant has the name.
    for (int i = 0; i < rule.getReactantCount(); i++) {
      Reactant r = rule.getReactant(i);
      if (r.getComponent().getName().equals(name)) {
        return r;
      }
      r = getReactant(r.getSubMatches(), name);
      if (r != null) {
        return r;
      }
    }
    return null;
  }

  /**
   * Gets the reactant with the given name.
   */
  protected Reactant getReactant(List<Reactant> reactants, String name) {
    for (Reactant reactant : reactants) {
      if (reactant.getComponent() == null) {
        continue;
      }
      if (reactant.getComponent().getName().equals(name)) {
        return reactant;
      }
      Reactant child = getReactant(reactant.getSubMatches(), name);
      if (child != null) {
        return child;
      }
    }
    return null;
  }


  /**
   * Registers the given component in the reactant indices map and adds it
   * to the given rule with the given stoich.
   */
  protected void addComponentToRule(
      Map<String, Integer> reactantIndices, String component, Rule rule,
      RulesInfo.Side where, double stoich) {
    // An unknown component is only warned about. The rule is still built, just without it.
    ComponentInfo.CompInfo info = compInfo.getInformation(component);
    if (info == null) {
      SBMLErrors.warn(
          SBMLErrors.ErrorType.MODEL, component,
          "Can't add null component to rule.");
      return;
    }
    addComponentToRule(reactantIndices, info, rule, where, stoich);
  }

  /**
   * Add component to rule with given on given side with given stoich.
   */
  protected void addComponentToRule(
      Map<String, Integer> reactantIndices, ComponentInfo.CompInfo info,
      Rule rule, RulesInfo.Side where, double stoich) {
    ValueNode<Double> stoichNode = new ValueNode<>(stoich);
    addComponentToRule(reactantIndices, info, rule, where, stoichNode);
  }

  /**
   * Adds a new component to the given rule with the given stoichiometric
   * factor and in expression form.
   * It should index the reactants as well.
   */
  protected abstract void addComponentToRule(
      Map<String, Integer> reactantIndices, ComponentInfo.CompInfo info, Rule rule, RulesInfo.Side where,
      INode stoich);

  /**
   * Creates a unique name based on the given one by letting it append
   * numbers until it is unique.
   */
  protected String ensureUniqueness(String previous) {
    String prev = previous;
    for (int i = 0; compInfo.hasComponent(prev); ++i) {
      // The suffixes pile up rather than replace each other, so taken names give "ML_START", then
      // "ML_START0", "ML_START01", "ML_START012". The loop stops at the first name that compInfo
      // does not yet hold.
      prev += i;
    }
    return prev;
  }
}
