package org.dormelix.model.mlrules.sbml.converter.info.assigngraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;

import model.sbml.converter.tools.UnitHandler;

import org.dormelix.SimSystem;
import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.core.math.parsetree.variables.MergableEnvironment;
import org.dormelix.core.model.converter.info.graph.CalculatableDependencyGraph;
import org.dormelix.core.model.converter.info.graph.IDependentVertex;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.util.graph.Edge;
import org.dormelix.core.util.graph.LabeledDirectedGraph;
import org.dormelix.core.util.graph.LabeledEdge;
import org.dormelix.core.util.graph.traverse.DirectedCycleDetection;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;
import org.dormelix.model.mlrules.Product;
import org.dormelix.model.mlrules.Reactant;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.Util;

/**
 * Info to save a dependency graph for a model with assignments.
 * 
 * 
 */
public class MLRulesAssignmentGraphInfo
		extends
		LabeledDirectedGraph<IAssignmentVertex, LabeledEdge<IAssignmentVertex, String>, String, String>
		implements IPassInfo {

	/**
	 * id for serialization.
	 */
	private static final long serialVersionUID = 4531625655874239814L;

	/**
	 * Environment for the calculation.
	 */
	private MergableEnvironment<String> env;

	/**
	 * Manager for logging and configuration parameters.
	 */
	private IConversionManager manager;

	/**
	 * in last CycleRun something changed?
	 */
	private boolean changedLast;

	/**
	 * Mini graph to deal with parameters.
	 */
	private CalculatableDependencyGraph<Node, String> miniGraph;

	/**
	 * Maximum number of cycle runs.
	 */
	private final int CYCLE_MAX = 5;

	/**
	 * Property to configure number of max cycle runs.
	 */
	public static final String CYLCE_COUNT = "CYCLE_MAX";

	/**
	 * Constructor for MLRulesAssignmentGraphInfo Initializes environment such
	 * that it can deal with parameters.
	 */
	public MLRulesAssignmentGraphInfo() {
		env = new MergableEnvironment<>();
		miniGraph = new CalculatableDependencyGraph<Node, String>() {
			/**
			 * Serial version id.
			 */
			private static final long serialVersionUID = 3994476102375104370L;

			@Override
			protected Double doCalculation(Node vertex) {
				// Only results that reduce to a plain value are stored in env. The returned Double
				// is always null, so the value reaches callers through env alone.
				INode math = vertex.getMath().calc(env);
				if (math instanceof ValueNode) {
					env.setValue(vertex.getId(), ((ValueNode) math).getValue());
				}
				return null;
			}

			@Override
			public double convertValue(double value, String identifier,
					UnitHandler.UnitType to) {
				return 0;
			}

			@Override
			public Double calculateByName(String name) {
				return calculate(name);
			}
		};
	}

	/**
	 * Add a parameter to the mini graph.
	 * 
	 * @param id
	 *            Identifier
	 * @param math
	 *            Formula
	 */
	public void addParameter(String id, INode math) {
		miniGraph.addVertex(new Node(id, math));
	}

	/**
	 * Add a component to the graph. All attributes are added as vertice.
	 * 
	 * @param comp
	 *            Component
	 */
	public void addComponent(Component comp) {
		String compName = comp.getName();
		for (int i = 0; i < comp.getAttributeCount(); i++) {
			String attName = comp.getAttribute(i).getName();
			ComponentVertex compVertex = new ComponentVertex(compName, attName,
					i);
			// The label is the component name, which findByAttribute and getMatches use for
			// lookup. The loop index i is kept as the attribute index.
			addVertex(compVertex);
			setLabel(compVertex, compName);
		}
	}

	/**
	 * Add an init to the graph. The inits are given recursively.
	 * 
	 * @param init
	 *            Init
	 */
	public void addInit(Init init) {
		for (int i = 0; i < init.getCreateCount(); i++) {
			Component comp = init.getCreateComponent(i);
			Map<String, INode> assigns = init.getAssignmentsForCreate(i);
			// Assignments are evaluated against the current env, so only parameters already stored
			// there can be resolved.
			addAssignValues(comp.getName(), assigns);
			// Sub-inits are walked depth-first, one per created component.
			addInit(init.getSubInit(i));
		}
	}

	/**
	 * Add an edge with value to the graph.
	 * 
	 * @param compName
	 *            Construtor name
	 * @param assigns
	 *            Assignments to add
	 */
	private void addAssignValues(String compName, Map<String, INode> assigns) {
		for (Entry<String, INode> e : assigns.entrySet()) {
			String attribute = e.getKey();
			ComponentVertex vertex = findByAttribute(compName, attribute);
			// An assignment that names an unknown attribute, or does not reduce to a plain value,
			// is only reported and then dropped.
			INode value = e.getValue().calc(env);
			if (vertex != null && value instanceof ValueNode) {
				vertex.addValueConcrete(((ValueNode) value).getValue());
			} else {
				SimSystem.report(Level.WARNING,
						"Can't find vertex or no value calculated.");
			}
		}
	}

	/**
	 * Get all products with all subproducts.
	 * 
	 * @param rule
	 *            Rule to find the products
	 * @return all products
	 */
	private List<Product> getAllProducts(Rule rule) {
		List<Product> products = new ArrayList<>();
		for (int i = 0; i < rule.getProductCount(); i++) {
			products.addAll(getAllProducts(rule.getProduct(i)));
		}
		return products;
	}

	/**
	 * Get all subproducts of a product.
	 * 
	 * @param product
	 *            Product
	 * @return all products for this product (includes the given product itself
	 *         at [0])
	 */
	private List<Product> getAllProducts(Product product) {
		List<Product> allProducts = new ArrayList<>();
		// A rest-solution product is skipped together with all of its subproducts.
		if (product.getReactant() != null
				&& product.getReactant().isRestSolution()) {
			return allProducts;
		}
		allProducts.add(product);
		for (Product sub : product.getSubProducts()) {
			allProducts.addAll(getAllProducts(sub));
		}
		return allProducts;
	}

	/**
	 * Get all Reactants for a rule.
	 * 
	 * @param rule
	 *            Rule
	 * @return all Reactants from all products
	 */
	private List<Reactant> getAllReactants(Rule rule) {
		List<Reactant> reactants = new ArrayList<>();
		for (int i = 0; i < rule.getReactantCount(); i++) {
			reactants.addAll(getAllReactants(rule.getReactant(i)));
		}
		return reactants;
	}

	/**
	 * Get all subReactants for a Reactant.
	 * 
	 * @param reactant
	 *            Reactant
	 * @return all subreactants for this reactant
	 */
	private List<Reactant> getAllReactants(Reactant reactant) {
		List<Reactant> allReactants = new ArrayList<>();
		// The reactant itself comes first, followed by its sub-matches in depth-first order.
		allReactants.add(reactant);
		for (Reactant sub : reactant.getSubMatches()) {
			allReactants.addAll(getAllReactants(sub));
		}
		return allReactants;
	}

	/**
	 * Add a rule.
	 * 
	 * @param rule
	 *            Rule
	 */
	public void addRule(Rule rule) {
		List<Product> products = getAllProducts(rule);
		List<Reactant> reactants = getAllReactants(rule);

		for (Product prod : products) {
			String compName = prod.getComponent().getName();

			for (Reactant reactant : reactants) {
				env.setValue("#" + reactant.getBoundTo(), 1);
			}

			for (Entry<String, INode> e : prod.getAssignments().entrySet()) {
				String attributeName = e.getKey();
				INode math = e.getValue();

				ComponentVertex from = findByAttribute(compName, attributeName);

				// A constant gives a value directly and needs no edge.
				if (math instanceof ValueNode) {
					from.addValueConcrete(((ValueNode) math).getValue());
					continue;
				} else if (math instanceof Identifier) {
					String ident = ((Identifier) math).getIdent();
					ComponentVertex vert = findByBoundName(ident, reactants);
					// An assignment that copies the attribute's own bound value, as in x = x, adds
					// nothing and gets no vertex.
					if (from.equals(vert))
						continue;

				}

				// Each remaining assignment becomes its own vertex, with an edge from the target
				// attribute to it. Edges therefore always alternate between component and
				// assignment vertices, so every cycle holds a ComponentVertex.
				AssignmentVertex assign = new AssignmentVertex(math,
						rule.getRate());
				addVertex(assign);
				LabeledEdge<IAssignmentVertex, String> edge = new LabeledEdge<>(
						from, assign);
				addEdge(edge);
				List<INode> depends = org.dormelix.core.math.parsetree.Node
						.getDependencies(math, 0);
				for (INode depend : depends) {
					if (depend instanceof Identifier) {
						String varName = ((Identifier) depend).getIdent();
						ComponentVertex dependAtt = findByBoundName(varName,
								reactants);
						// Identifiers not bound to a reactant attribute, such as parameters, get
						// no edge and are read from env at calculation time.
						if (dependAtt == null)
							continue;
						LabeledEdge<IAssignmentVertex, String> varEdge = new LabeledEdge<>(
								assign, dependAtt);
						// The label is the variable name, which addUseValue uses as the env key
						// when it enumerates values.
						varEdge.setLabel(varName);
						addEdge(varEdge);
					}

				}
			}

		}
	}

	/**
	 * Initializes the calculation of the possible values of the graph.
	 * 
	 * @param manager
	 *            The central manager
	 */
	public void calculatePossiblities(IConversionManager manager) {
		// set manager
		this.manager = manager;

		// Calculate parameters
		calculateParameters();

		// find cycles
		List<List<IAssignmentVertex>> cycles = DirectedCycleDetection
				.detectCycles(this);

		// log if there were cycles.
		if (cycles.size() > 0) {
			this.manager
					.log("There are cycles in the assignments of the ML-Rules model. This can lead to infinity model states. "
							+ "Will try to handle the cycles.");
		}

		// handle each cycle separately
		for (List<IAssignmentVertex> cycle : cycles) {
			// Cycles are run to a fixed point first, so that the values circulating in them exist
			// before the rest is passed on.
			handle(cycle);
		}

		// handle all that is left
		List<IAssignmentVertex> vertices = getVertices();
		// handle(cycle) resets handled on its vertices after each run, so cycle vertices also take
		// part in this final pass.
		for (int i = 0; i < getVertexCount(); i++) {
			IAssignmentVertex start = vertices.get(i);
			if (!start.handled() && start instanceof ComponentVertex) {
				changedLast = false;
				List<IAssignmentVertex> visited = new ArrayList<>();
				handle((ComponentVertex) start, visited);
			}
		}
	}

	/**
	 * Calculate all parameters. Without time!
	 * 
	 * @return env
	 */
	public MergableEnvironment<String> calculateParameters() {
		// Results land in env through doCalculation, not through the return value.
		for (String ident : miniGraph.getProvidedDependencies()) {
			miniGraph.calculate(ident);
		}

		return env;
	}

	/**
	 * Recursive handle a cycle. Will handle this cycle CYCLE_MAX times at most.
	 * After one run, it is checked if something has changed. If not, cycle is
	 * handled. New values are only taken for the next run.
	 * 
	 * @param cycle
	 *            Cycle to handle
	 */
	private void handle(List<IAssignmentVertex> cycle) {
		int curCycleCount = 0;
		boolean stillChanges = true;
		// CYCLE_MAX is only the default; the manager may supply another limit under CYLCE_COUNT.
		int maxCycle = (Integer) manager.retrieve(CYLCE_COUNT, Integer.class,
				CYCLE_MAX);

		while (stillChanges) {
			// The count starts at 0 and is tested with >=, so up to maxCycle runs happen: 5
			// with the default of 5.
			if (curCycleCount >= maxCycle) {
				manager.log("Reached the maximum number of circle runs.");
				stillChanges = false;
				continue;
			}
			manager.log("Handling cyclecount " + curCycleCount);

			changedLast = false;

			List<IAssignmentVertex> visited = new ArrayList<>();
			ComponentVertex start = null;
			// start is never null here, because every cycle in this graph holds a ComponentVertex
			// (see addRule).
			for (int i = 0; i < cycle.size(); i++) {
				if (cycle.get(i) instanceof ComponentVertex) {
					start = (ComponentVertex) cycle.get(i);
					break;
				}
			}

			handle(start, visited);

			curCycleCount++;

			for (IAssignmentVertex c : cycle) {
				// Resetting handled lets the next run traverse the cycle again. switchUnhandled
				// then keeps only the values new in this run as that run's input.
				c.setHandled(false);
				if (c instanceof ComponentVertex) {
					ComponentVertex co = (ComponentVertex) c;
					manager.log("Unhandled for " + co.getComponent()
							+ co.getAttIndex() + " = " + co.getUnhandled().size());
					co.switchUnhandled();
				}
			}

			// The loop ends once a run gives no vertex a value that is new to its unhandled set.
			stillChanges = changedLast;
		}
	}

	/**
	 * Handle a single vertex. Not handled vertices are handled in one or
	 * unlimited (if not connected with cycle) runs at most.
	 * 
	 * @param comp
	 *            component
	 * @param visited
	 *            visited vertices in this run
	 */
	private void handle(ComponentVertex comp, List<IAssignmentVertex> visited) {
		// visited stops the recursion from going round a cycle more than once per run.
		if (visited.contains(comp)) {
			return;
		}

		visited.add(comp);

		for (Edge<IAssignmentVertex> edge : getOutgoingEdges(comp)) {
			handle(comp, (AssignmentVertex) edge.getSecondVertex(), visited);
		}

		// handled is set only after all outgoing assignments are done, so the flag marks a
		// finished subtree.
		comp.setHandled(true);
	}

	/**
	 * Handling per assignmentvertex. Will continue "handling that vertex". That
	 * is all it get's.
	 * 
	 * @param forVertex
	 *            Handled component vertex
	 * @param assignment
	 *            Handling attribute
	 * @param visited
	 *            Visited in this run
	 */
	private void handle(ComponentVertex forVertex,
			AssignmentVertex assignment, List<IAssignmentVertex> visited) {
		// An assignment is evaluated at most once until its handled flag is reset.
		if (assignment.handled()) {
			return;
		}

		Map<String, Set<Object>> valueMap = new HashMap<>();

		for (LabeledEdge<IAssignmentVertex, String> edge : getOutgoingEdges(assignment)) {
			ComponentVertex to = (ComponentVertex) edge.getSecondVertex();
			// Dependencies are handled first, so that their unhandled sets are complete before
			// they are read.
			handle(to, visited);
			// The live unhandled set is stored, and addUseValue copies it before iterating. Edges
			// with the same label collapse into one entry.
			valueMap.put(edge.getLabel(), to.getUnhandled());
		}

		List<String> unhandled = new ArrayList<>(valueMap.keySet());
		addUseValue(forVertex, assignment.getMath(), assignment.getRate(),
				unhandled, valueMap);
		assignment.setHandled(true);
	}

	/**
	 * Add a needed assignment.
	 * 
	 * @param forVertex
	 *            Component vertex to add the values to
	 * @param math
	 *            Math assignment
	 * @param rate
	 *            Rate for the assignment
	 * @param unhandled
	 *            All that is still unhandled
	 * @param valueMap
	 *            Map from variable to possible values
	 */
	private void addUseValue(ComponentVertex forVertex, INode math, INode rate,
			List<String> unhandled, Map<String, Set<Object>> valueMap) {
		// Every variable has a value in env at this point. A rate of zero means the assignment
		// never fires, so it contributes no value.
		if (unhandled.size() <= 0) {
			INode rateResult = rate.calc(env);
			if (rateResult instanceof ValueNode) {
				Object val = ((ValueNode) rateResult).getValue();
				if (val instanceof Number) {
					// Any Number is converted through its string form, so integer and floating
					// rates compare alike with 0.
					Double value = Double.parseDouble(val + "");
					if (value == 0)
						return;
				}
			}
			// A result that is not a plain value is dropped.
			INode result = math.calc(env);

			if (result instanceof ValueNode) {
				changedLast |= forVertex.addValueUnhandled(((ValueNode) result)
						.getValue());
			}
		} else {
			String cur = unhandled.remove(0);
			// The copy is needed because forVertex may be the very vertex whose unhandled set is
			// iterated, and addValueUnhandled would change that set during the loop.
			Set<Object> values = new HashSet<>(valueMap.get(cur));

			// Every combination is enumerated: x with {1, 2} and y with {3} gives two evaluations.
			// A variable with no unhandled values gives none.
			for (Object value : values) {
				env.setValue(cur, value);
				addUseValue(forVertex, math, rate, unhandled, valueMap);
			}

			// The name is appended back, so the list holds the same names afterwards but possibly
			// in another order.
			unhandled.add(cur);
		}
	}

	/**
	 * Find vertex by attribute name.
	 * 
	 * @param compName
	 *            Constructor name
	 * @param attribute
	 *            Attribute name
	 * @return vertex
	 */
	private ComponentVertex findByAttribute(String compName, String attribute) {
		// The first attribute with that name wins. The result is null if the component or the
		// attribute is unknown.
		List<IAssignmentVertex> vertices = getVertexByLabel(compName);
		for (IAssignmentVertex vertex : vertices) {
			if (vertex instanceof ComponentVertex) {
				ComponentVertex compVertex = (ComponentVertex) vertex;
				if (compVertex.getAttName().equals(attribute)) {
					return compVertex;
				}
			}
		}

		return null;
	}

	/**
	 * Find vertex by bindings name.
	 * 
	 * @param name
	 *            Binding name
	 * @param reactants
	 *            Reactants list to search in
	 * @return vertex
	 */
	private ComponentVertex findByBoundName(String name,
			List<Reactant> reactants) {
		for (Reactant reactant : reactants) {
			// The first binding with that name wins. It maps to the attribute of that reactant's
			// own component.
			for (Entry<String, String> e : reactant.getBindings().entrySet()) {
				if (e.getKey().equals(name)) {
					return findByAttribute(reactant.getComponent().getName(),
							e.getValue());
				}
			}
		}

		return null;
	}

	/**
	 * Get matches as a collection of reactants with inserted value.
	 * 
	 * @param component
	 *            Component without attributes
	 * @return possible matches
	 */
	public Collection<Reactant> getMatches(Component component) {
		Reactant reactant = new Reactant();
		reactant.setComponent(component);
		return getMatches(reactant);
	}

	/**
	 * Get matches as a collection of reactants with inserted value.
	 * 
	 * @param reactant
	 *            Reactant without bindings.
	 * @return possible matches
	 */
	public Collection<Reactant> getMatches(Reactant reactant) {
		Set<Reactant> matches = new HashSet<>();
		Component comp = reactant.getComponent();

		/* no attributes to replace... */
		if (comp.getAttributeCount() == 0) {
			// Without attributes, the reactant itself is the only match.
			matches.add(reactant);
		} else {
			List<IAssignmentVertex> vertices = getVertexByLabel(comp.getName());
			getMatchesRec(vertices, new HashMap<String, INode>(), matches,
					reactant);
		}

		// add possibilities for subreactants
		boolean hasRestSolution = false;
		for (int i = 0; i < reactant.getSubMatches().size(); i++) {
			hasRestSolution |= reactant.getSubMatches().get(i).isRestSolution();
		}
		// One rest-solution sub-match needs no expansion, so expansion starts only when another
		// sub-match is present.
		int testSize = hasRestSolution ? 1 : 0;
		if (reactant.getSubMatches().size() > testSize) {
			// matches is emptied and refilled with expanded copies, so only copies are returned.
			Set<Reactant> iterate = new HashSet<>(matches);
			matches.removeAll(iterate);

			for (Reactant matching : iterate) {
				for (int i = 0; i < reactant.getSubMatches().size(); i++) {
					Reactant sub = reactant.getSubMatches().get(i);
					if (!sub.isRestSolution()) {
						Collection<Reactant> subMatches = getMatches(sub);
						for (Reactant subMatching : subMatches) {
							// Each copy replaces one position only and keeps the others as in the
							// match. With two sub-matches having 2 and 3 matches, each match
							// yields 5 copies.
							Reactant copy = Util.copy(matching);
							copy.getSubMatches().set(i, subMatching);
							matches.add(copy);
						}
					}
				}
			}
		}

		return matches;
	}

	/**
	 * Get all possible matches recursively.
	 * 
	 * @param unhandled
	 *            Not yet handled vertices for this reactant
	 * @param selected
	 *            Already selected attributes
	 * @param reactants
	 *            Already finished reactants
	 * @param orig
	 *            Original reactants
	 */
	private void getMatchesRec(List<IAssignmentVertex> unhandled,
			Map<String, INode> selected, Set<Reactant> reactants,
			Reactant orig) {
		if (unhandled.size() <= 0) {
			// selected is copied because the same map is overwritten for the next value.
			Map<String, INode> newSelected = new HashMap<>(selected);
			Reactant reactant = Util.copy(orig);
			reactant.setMatching(newSelected);
			reactants.add(reactant);
		} else {
			IAssignmentVertex current = unhandled.remove(0);
			if (current instanceof ComponentVertex) {
				ComponentVertex v = (ComponentVertex) current;
				// The set is copied because unhandle adds to possible during the loop. Attributes
				// a with {1, 2} and b with {3} give two reactants; an attribute with no possible
				// values gives none.
				Set<Object> values = new HashSet<>(v.getPossible());
				for (Object value : values) {
					selected.put(v.getAttName(), new ValueNode(value));
					getMatchesRec(unhandled, selected, reactants, orig);
					v.unhandle(value);
				}

				// Appending the vertex back restores the list for the caller's next value.
				unhandled.add(current);
			}
		}
	}

	/**
	 * Return parameters. The environment for the parameters.
	 * 
	 * @return parameters
	 */
	public MergableEnvironment<String> getParameters() {
		return env;
	}

	/**
	 * Internal parameters class.
	 * 
	 * 
	 */
	private class Node implements IDependentVertex<String>, Comparable<Node> {

		/**
		 * Identifiers.
		 */
		private String ident;

		/**
		 * Formula.
		 */
		private INode math;

		public Node(String ident, INode math) {
			this.ident = ident;
			this.math = math;
		}

		@Override
		public int compareTo(Node o) {
			return ident.compareTo(o.getId());
		}

		public String getId() {
			return ident;
		}

		@Override
		public List<String> provides() {
			List<String> provides = new ArrayList<>();
			provides.add(ident);
			return provides;
		}

		@Override
		public List<String> needs() {
			// Every identifier in the formula counts as a need of this parameter.
			List<String> needs = new ArrayList<>();
			for (INode n : org.dormelix.core.math.parsetree.Node
					.getDependencies(math, 0)) {
				if (n instanceof Identifier) {
					needs.add(((Identifier) n).getIdent());
				}
			}

			return needs;
		}

		/**
		 * @return math for this object.
		 */
		public INode getMath() {
			return math;
		}

	}

}
