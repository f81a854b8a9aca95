package model.sbml.converter.tools;

import java.util.logging.Level;

import org.dormelix.SimSystem;

/**
 * Refusals and warnings while an SBML model is converted.
 */
public final class SBMLErrors {

	private SBMLErrors() {
	}

	/**
	 * Part of the model a message is about.
	 */
	public enum ErrorType {
		/** The model in general. */
		MODEL,
		/** Its events. */
		EVENTS
	}

	/**
	 * Refuses the model.
	 * 
	 * @param type
	 *            part of the model
	 * @param message
	 *            why
	 * @throws IllegalArgumentException
	 *             always
	 */
	public static void abortModelParsing(ErrorType type, String message) {
		throw new IllegalArgumentException(type + ": " + message);
	}

	/**
	 * @param type
	 *            part of the model
	 * @param subject
	 *            element concerned
	 * @param message
	 *            what is wrong
	 */
	public static void warn(ErrorType type, String subject, String message) {
		SimSystem.report(Level.WARNING, type + " " + subject + ": " + message);
	}
}
