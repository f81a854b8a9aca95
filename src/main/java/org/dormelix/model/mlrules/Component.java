package org.dormelix.model.mlrules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dormelix.core.math.parsetree.INode;
import org.dormelix.core.math.parsetree.ValueNode;

/**
 * Species type of an ML-Rules model: a name and its attributes.
 */
public class Component {

	private final String name;

	private final List<Attribute> attributes = new ArrayList<>();

	/**
	 * @param name
	 *            the component's name
	 * @param attributeNames
	 *            names of its attributes, in order
	 */
	public Component(String name, String... attributeNames) {
		this.name = name;
		for (String attributeName : attributeNames) {
			attributes.add(new Attribute(attributeName));
		}
	}

	/**
	 * @return the component's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return number of attributes
	 */
	public int getAttributeCount() {
		return attributes.size();
	}

	/**
	 * @param index
	 *            position of the attribute
	 * @return the attribute
	 */
	public Attribute getAttribute(int index) {
		return attributes.get(index);
	}

	/**
	 * @param values
	 *            attribute name to value
	 * @return the name with the known values in attribute order, e.g. A(1, x)
	 */
	public String describe(Map<String, ?> values) {
		List<String> known = new ArrayList<>();
		for (Attribute attribute : attributes) {
			Object value = values.get(attribute.getName());
			if (value != null) {
				known.add(value.toString());
			}
		}
		return known.isEmpty() ? name : name + "(" + String.join(", ", known)
				+ ")";
	}

	/**
	 * @param amount
	 *            count
	 * @param values
	 *            attribute name to value
	 * @return the description, after the count unless it is 1
	 */
	public String describe(INode amount, Map<String, ?> values) {
		Object count = amount instanceof ValueNode ? ((ValueNode<?>) amount)
				.getValue() : null;
		boolean one = count instanceof Number
				&& ((Number) count).doubleValue() == 1;
		return (one ? "" : amount + " ") + describe(values);
	}
}
