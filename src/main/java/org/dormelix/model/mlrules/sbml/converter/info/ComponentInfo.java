package org.dormelix.model.mlrules.sbml.converter.info;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.Node;
import org.dormelix.core.math.parsetree.variables.Identifier;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.model.mlrules.Component;

/**
 * Components and parameters of an ML-Rules model.
 */
public class ComponentInfo implements IPassInfo {

	/**
	 * What a component stands for.
	 */
	public enum ComponentType {
		/** A species. */
		SPECIES,
		/** A parameter, with the attribute Value. */
		PARAMETER,
		/** A compartment, with the attribute Size. */
		COMPARTMENT
	}

	/**
	 * A component, its type and the variable it is bound to in rules.
	 */
	public static class CompInfo {

		/** The component. */
		public Component component;

		/** What it stands for. */
		public ComponentType type;

		/** Variable it is bound to in rules: # + boundTo is its count. */
		public String boundTo;
	}

	private final Map<String, CompInfo> information = new LinkedHashMap<>();

	private final Map<String, Double> parameters = new LinkedHashMap<>();

	private final Component initComponent = new Component("Root");

	/**
	 * @return all components
	 */
	public Collection<CompInfo> getInformation() {
		return information.values();
	}

	/**
	 * @param type
	 *            type wanted
	 * @return the components of that type
	 */
	public Collection<CompInfo> getInformation(ComponentType type) {
		List<CompInfo> result = new ArrayList<>();
		for (CompInfo info : information.values()) {
			if (info.type == type) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * @param name
	 *            component name
	 * @return its info, null if unknown
	 */
	public CompInfo getInformation(String name) {
		return information.get(name);
	}

	/**
	 * @return the virtual component whose init holds all others
	 */
	public Component getInitComponent() {
		return initComponent;
	}

	/**
	 * Adds a component, bound to _ + its name.
	 * 
	 * @param component
	 *            the component
	 * @param type
	 *            what it stands for
	 */
	public void addComponent(Component component, ComponentType type) {
		CompInfo info = new CompInfo();
		info.component = component;
		info.type = type;
		info.boundTo = "_" + component.getName();
		information.put(component.getName(), info);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param value
	 *            its value
	 */
	public void addParameter(String name, double value) {
		parameters.put(name, value);
	}

	/**
	 * @return parameter name to value
	 */
	public Map<String, Double> getParameters() {
		return parameters;
	}

	/**
	 * @param name
	 *            a name
	 * @return true if it names a parameter
	 */
	public boolean isParameter(String name) {
		return parameters.containsKey(name);
	}

	/**
	 * @param name
	 *            a name
	 * @return true if a component or parameter has it
	 */
	public boolean hasComponent(String name) {
		return information.containsKey(name) || isParameter(name);
	}

	/**
	 * Turns species names into counts of their bound variable, in place.
	 * 
	 * @param node
	 *            formula
	 */
	public void replaceVariableNames(Node node) {
		replaceVariableNames(node, new HashMap<String, String>());
	}

	/**
	 * Renames identifiers in place: names in renames get their new names,
	 * species names become # + their bound variable.
	 * 
	 * @param node
	 *            formula
	 * @param renames
	 *            old name to new name
	 */
	public void replaceVariableNames(Node node, Map<String, String> renames) {
		for (INode n : Node.getDependencies(node, 0)) {
			if (n instanceof Identifier) {
				Identifier ident = (Identifier) n;
				CompInfo info = information.get(ident.getIdent());
				if (renames.containsKey(ident.getIdent())) {
					ident.setIdent(renames.get(ident.getIdent()));
				} else if (info != null && info.type == ComponentType.SPECIES) {
					ident.setIdent("#" + info.boundTo);
				}
			}
		}
	}
}
