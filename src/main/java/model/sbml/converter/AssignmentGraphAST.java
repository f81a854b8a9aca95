package model.sbml.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.sbml.converter.tools.ASTNodeTools;
import model.sbml.converter.tools.UnitHandler;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;
import org.dormelix.core.math.parsetree.variables.MergableEnvironment;
import org.dormelix.core.model.converter.info.graph.CalculatableDependencyGraph;
import org.dormelix.core.model.converter.info.graph.IDependentVertex;
import org.sbml.jsbml.ASTNode;
import org.sbml.jsbml.AssignmentRule;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.InitialAssignment;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.Rule;
import org.sbml.jsbml.Species;

/**
 * Value graph of an SBML model: the initial value of each compartment,
 * species and parameter, from its assignment rule, else its initial
 * assignment, else its value attribute.
 */
public class AssignmentGraphAST extends
		CalculatableDependencyGraph<AssignmentGraphAST.Vertex, String> {

	private static final long serialVersionUID = 1L;

	private final Model model;

	private final Map<String, ASTNode> rules = new HashMap<>();

	private final Map<String, Double> values = new HashMap<>();

	/**
	 * @param model
	 *            the SBML model
	 */
	public AssignmentGraphAST(Model model) {
		this.model = model;
		for (Rule rule : model.getListOfRules()) {
			if (rule.isAssignment()) {
				rules.put(((AssignmentRule) rule).getVariable(), rule.getMath());
			}
		}
		Map<String, ASTNode> initial = new HashMap<>();
		for (InitialAssignment assignment : model.getListOfInitialAssignments()) {
			initial.put(assignment.getVariable(), assignment.getMath());
		}
		for (Compartment compartment : model.getListOfCompartments()) {
			add(compartment.getId(), compartment.getSize(), initial);
		}
		for (Species species : model.getListOfSpecies()) {
			add(species.getId(),
					species.isSetInitialAmount() ? species.getInitialAmount()
							: species.getInitialConcentration(), initial);
		}
		for (Parameter parameter : model.getListOfParameters()) {
			add(parameter.getId(), parameter.getValue(), initial);
		}
	}

	private void add(String id, double value, Map<String, ASTNode> initial) {
		ASTNode math = rules.containsKey(id) ? rules.get(id) : initial.get(id);
		addVertex(new Vertex(id, value, math));
	}

	/**
	 * @param reaction
	 *            reaction with a kinetic law
	 * @return its rate with every variable set by an assignment rule replaced
	 *         by the rule's formula
	 */
	public ASTNode expand(Reaction reaction) {
		return expand(reaction.getKineticLaw().getMath());
	}

	/**
	 * @param math
	 *            formula
	 * @return a copy with every variable set by an assignment rule replaced by
	 *         the rule's formula
	 */
	public ASTNode expand(ASTNode math) {
		if (math.getType() == ASTNode.Type.NAME && rules.containsKey(math.getName())) {
			return expand(rules.get(math.getName()));
		}
		ASTNode copy = math.clone();
		for (int i = 0; i < copy.getChildCount(); i++) {
			copy.replaceChild(i, expand(copy.getChild(i)));
		}
		return copy;
	}

	@Override
	protected Double doCalculation(Vertex vertex) {
		double value = vertex.value;
		if (vertex.math != null) {
			MergableEnvironment<String> known = new MergableEnvironment<>();
			for (String need : vertex.needs()) {
				known.setValue(need, values.get(need));
			}
			INode result = ASTNodeTools.convertFrom(vertex.math,
					model.getListOfFunctionDefinitions()).calc(known);
			if (result instanceof ValueNode) {
				value = ((Number) ((ValueNode<?>) result).getValue()).doubleValue();
			}
		}
		values.put(vertex.id, value);
		return value;
	}

	/**
	 * A species' value not set as an amount is a concentration: times its
	 * compartment's size, it becomes an amount.
	 */
	@Override
	public double convertValue(double value, String identifier,
			UnitHandler.UnitType to) {
		Species species = model.getSpecies(identifier);
		if (to == UnitHandler.UnitType.MOLECULECOUNT && species != null
				&& !species.isSetInitialAmount()) {
			return value * calculateByName(species.getCompartment());
		}
		return value;
	}

	@Override
	public Double calculateByName(String name) {
		return calculate(name);
	}

	/**
	 * A compartment, species or parameter with its value or the formula
	 * setting it.
	 */
	public static class Vertex implements IDependentVertex<String> {

		private final String id;

		private final double value;

		private final ASTNode math;

		/**
		 * @param id
		 *            identifier
		 * @param value
		 *            value attribute
		 * @param math
		 *            formula setting the value, null if none
		 */
		public Vertex(String id, double value, ASTNode math) {
			this.id = id;
			this.value = value;
			this.math = math;
		}

		@Override
		public List<String> provides() {
			return List.of(id);
		}

		@Override
		public List<String> needs() {
			return math == null ? new ArrayList<String>() : new ArrayList<>(
					ASTNodeTools.getIdentifiers(math));
		}
	}
}
