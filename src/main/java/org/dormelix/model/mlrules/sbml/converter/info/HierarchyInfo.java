package org.dormelix.model.mlrules.sbml.converter.info;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;

/**
 * Which components can stand directly inside which.
 */
public class HierarchyInfo implements IPassInfo {

	private final Map<String, Set<String>> possible = new HashMap<>();

	/**
	 * @param parent
	 *            name of the outer component
	 * @param child
	 *            name of a component that can stand directly inside it
	 */
	public void addPossible(String parent, String child) {
		possible.computeIfAbsent(parent, p -> new LinkedHashSet<>()).add(child);
	}

	/**
	 * @param parent
	 *            name of the outer component
	 * @return names of the components that can stand directly inside it
	 */
	public Collection<String> getPossible(String parent) {
		return possible.getOrDefault(parent, new LinkedHashSet<>());
	}
}
