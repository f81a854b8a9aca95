// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.util.misc;

/**
 * Two values kept together.
 * 
 * @param <A>
 *            type of the first value
 * @param <B>
 *            type of the second value
 */
public class Pair<A, B> {

	/**
	 * First value.
	 */
	public final A first;

	/**
	 * Second value.
	 */
	public final B second;

	/**
	 * @param first
	 *            first value
	 * @param second
	 *            second value
	 */
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
