package org.dormelix.model.mlrules.sbml.converter.info.assigngraph;

import org.dormelix.core.math.parsetree.INode;

/**
 * Vertex Implementation for pure assignments (those which use the terms from
 * SBML and are no concrete value).
 * 
 * 
 */
public class AssignmentVertex implements IAssignmentVertex {

	/**
	 * Math.
	 */
	private INode math;

	/**
	 * Rate.
	 */
	private INode rate;

	/**
	 * Handled?
	 */
	private boolean handled = false;

	/**
	 * @param math
	 *            math assignment
	 * @param rate
	 *            rate
	 */
	public AssignmentVertex(INode math, INode rate) {
		// The rate is kept beside the formula so that addUseValue can skip this assignment
		// whenever the rate evaluates to zero.
		this.math = math;
		this.rate = rate;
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
	public int compareTo(IAssignmentVertex o) {
		return 0;
	}

	@Override
	public String toString() {
		// Only the formula is shown; the rate is left out.
		return math.toString();
	}

	/**
	 * @return math
	 */
	public INode getMath() {
		return math;
	}

	/**
	 * @return rate
	 */
	public INode getRate() {
		return rate;
	}

}
