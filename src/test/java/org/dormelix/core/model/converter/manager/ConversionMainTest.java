/*
 * Runs the command-line converter in flat mode on an example file, captures what it prints, and
 * checks that the output parses as SBML whose references all resolve.
 */
package org.dormelix.core.model.converter.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import model.sbml.converter.tools.ASTNodeTools;

import org.junit.jupiter.api.Test;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;
import org.sbml.jsbml.SBMLReader;
import org.sbml.jsbml.SimpleSpeciesReference;

class ConversionMainTest {

	@Test
	void flatStartWritesSBMLThatReadsBack() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		System.setOut(new PrintStream(written, true, "UTF-8"));
		try {
			// The example path is relative, so it resolves against the working directory the test
			// runs in.
			ConversionMain.main(new String[] { "flat", "examples/example.xml" });
		} finally {
			System.setOut(out);
		}

		Model model = SBMLReader.read(written.toString("UTF-8")).getModel();
		assertEquals(10.0, model.getSpecies("S").getInitialAmount());
		assertEquals(6, model.getReactionCount());
		for (Reaction reaction : model.getListOfReactions()) {
			for (SimpleSpeciesReference ref : reaction.getListOfReactants()) {
				assertNotNull(model.getSpecies(ref.getSpecies()));
			}
			for (SimpleSpeciesReference ref : reaction.getListOfProducts()) {
				assertNotNull(model.getSpecies(ref.getSpecies()));
			}
			// Every identifier in a kinetic law must name some element of the model, such as a
			// species or a parameter.
			for (String name : ASTNodeTools.getIdentifiers(reaction
					.getKineticLaw().getMath())) {
				assertNotNull(model.findNamedSBase(name), name);
			}
		}
	}
}
