// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.util.graph;

/**
 * Directed edge with a label.
 * 
 * @param <V>
 *            vertex type
 * @param <L>
 *            label type
 */
public class LabeledEdge<V, L> extends Edge<V> {

	private L label;

	/**
	 * @param first
	 *            source
	 * @param second
	 *            target
	 */
	public LabeledEdge(V first, V second) {
		super(first, second);
	}

	/**
	 * @return label
	 */
	public L getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            label
	 */
	public void setLabel(L label) {
		this.label = label;
	}
}
