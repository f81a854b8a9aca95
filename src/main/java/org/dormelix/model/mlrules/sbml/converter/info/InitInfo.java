package org.dormelix.model.mlrules.sbml.converter.info;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.Init;

/**
 * Init of each component of an ML-Rules model.
 */
public class InitInfo implements IPassInfo {

	private final Map<Component, Init> inits = new LinkedHashMap<>();

	/**
	 * @param component
	 *            the component
	 * @param init
	 *            what a new instance of it contains
	 */
	public void addInitFor(Component component, Init init) {
		inits.put(component, init);
	}

	/**
	 * @return component to its init
	 */
	public Map<Component, Init> getInits() {
		return inits;
	}
}
