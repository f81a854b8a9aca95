// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.math.parsetree.variables;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of identifiers.
 * 
 * @param <K>
 *            identifier type
 */
public class MergableEnvironment<K> {

	private final Map<K, Object> values = new HashMap<>();

	/**
	 * @param ident
	 *            identifier
	 * @param value
	 *            its value
	 */
	public void setValue(K ident, Object value) {
		values.put(ident, value);
	}

	/**
	 * @param ident
	 *            identifier
	 * @return its value, null if unknown
	 */
	public Object getValue(K ident) {
		return values.get(ident);
	}
}
