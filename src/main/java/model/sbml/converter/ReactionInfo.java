package model.sbml.converter;

import org.sbml.jsbml.Reaction;

/**
 * A reaction of the SBML model being converted.
 */
public class ReactionInfo {

	/**
	 * The reaction.
	 */
	public Reaction reaction;

	/**
	 * @param reaction
	 *            the reaction
	 */
	public ReactionInfo(Reaction reaction) {
		this.reaction = reaction;
	}
}
