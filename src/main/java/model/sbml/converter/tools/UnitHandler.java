package model.sbml.converter.tools;

/**
 * Units values are converted to.
 */
public final class UnitHandler {

	private UnitHandler() {
	}

	/**
	 * Unit kinds.
	 */
	public enum UnitType {
		/** Number of molecules. */
		MOLECULECOUNT
	}
}
