package org.dormelix.model.mlrules.sbml.converter.info.assigngraph;

import java.util.HashSet;
import java.util.Set;

/**
 * Vertex Implementation for concrete values of attributes.
 * 
 * 
 */
public class ComponentVertex implements IAssignmentVertex {

	/**
	 * Constructor name.
	 */
	private String component;

	/**
	 * Attribute name.
	 */
	private String attName;

	/**
	 * Attribute index.
	 */
	private int attIndex;

	/**
	 * Possible values to this moment.
	 */
	private Set<Object> possible;

	/**
	 * Unhandled values for the next run. Removed from this after a run.
	 */
	private Set<Object> unhandled;

	/**
	 * Handled?
	 */
	private boolean handled;

	/**
	 * Constructor for ComponentVertex.
	 * 
	 * @param component
	 *            Constructor name
	 * @param attName
	 *            Attribute name
	 * @param attIndex
	 *            Attribute index
	 */
	public ComponentVertex(String component, String attName, int attIndex) {
		this.component = component;
		this.attName = attName;
		this.attIndex = attIndex;
		// possible holds every value found so far; unhandled holds the values still to be passed
		// on in the next run. Both start empty.
		possible = new HashSet<>();
		unhandled = new HashSet<>();
	}

	@Override
	public int compareTo(IAssignmentVertex that) {
		return 0;
	}

	@Override
	public boolean handled() {
		return handled;
	}

	@Override
	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	@Override
	public String toString() {
		return component + " " + attName + "(" + attIndex + ") = " + possible;
	}

	/**
	 * Add a new value to possible.
	 * 
	 * @param value
	 *            value
	 */
	public void addValueConcrete(Object value) {
		// A concrete value goes into both sets so that the first run passes it on as well.
		possible.add(value);
		unhandled.add(value);
	}

	/**
	 * Add a new value to unhandled.
	 * 
	 * @param value
	 *            value
	 * @return true if value is new for this set.
	 */
	public boolean addValueUnhandled(Object value) {
		return unhandled.add(value);
	}

	/**
	 * Remove all newly emerged values and add them to possible.
	 */
	public void switchUnhandled() {
		// Order matters: removing the known values first leaves only the newly emerged ones in
		// unhandled, and those are what the next run passes on. Adding first would leave unhandled
		// empty.
		unhandled.removeAll(possible);
		possible.addAll(unhandled);
	}

	/**
	 * @return name for constructor or model
	 */
	public String getComponent() {
		return component;
	}

	/**
	 * @return possible
	 */
	public Set<Object> getPossible() {
		return possible;
	}

	/**
	 * @return unhandled
	 */
	public Set<Object> getUnhandled() {
		return unhandled;
	}

	/**
	 * @param o
	 *            unhandled out
	 */
	public void unhandle(Object o) {
		// Only possible is touched; unhandled stays as it is.
		possible.add(o);
	}

	/**
	 * @return name of the attribute
	 */
	public String getAttName() {
		return attName;
	}

	/**
	 * @return index of the attribute
	 */
	public int getAttIndex() {
		return attIndex;
	}

}
