// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix;

import java.util.logging.Level;

/**
 * Framework-wide services: here only reporting.
 */
public final class SimSystem {

	private SimSystem() {
	}

	/**
	 * Reports a message on the error stream.
	 * 
	 * @param level
	 *            severity
	 * @param message
	 *            text to report
	 */
	public static void report(Level level, String message) {
		System.err.println(level + ": " + message);
	}
}
