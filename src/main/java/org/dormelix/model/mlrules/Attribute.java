package org.dormelix.model.mlrules;

/**
 * Attribute of a component, known by its name.
 */
public class Attribute {

	private final String name;

	/**
	 * @param name
	 *            the attribute's name
	 */
	public Attribute(String name) {
		this.name = name;
	}

	/**
	 * @return the attribute's name
	 */
	public String getName() {
		return name;
	}
}
