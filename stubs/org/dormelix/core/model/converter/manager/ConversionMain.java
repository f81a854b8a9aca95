// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.sbml.info.SBMLConverterInfo;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.pass.plugintype.IModelConverterPass;
import org.dormelix.core.parameters.ParameterBlock;
import org.dormelix.model.mlrules.Rule;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.dormelix.model.mlrules.sbml.converter.info.InitInfo;
import org.dormelix.model.mlrules.sbml.converter.info.RulesInfo;
import org.dormelix.model.mlrules.sbml.converter.pass.toml.CompartmentRulesPass;
import org.dormelix.model.mlrules.sbml.converter.pass.toml.SBMLComponentPass;
import org.dormelix.model.mlrules.sbml.converter.pass.tosbml.HierarchyPass;
import org.dormelix.model.mlrules.sbml.converter.pass.tosbml.MLRulesSBMLHierarchyPassFactory;
import org.dormelix.model.mlrules.sbml.converter.pass.tosbml.MLRulesSBMLPassFactory;
import org.sbml.jsbml.SBMLReader;
import org.sbml.jsbml.SBMLWriter;

/**
 * The start: converts an SBML file to ML-Rules and prints it (toml), or
 * converts that on to SBML (flat, hierarchy) and prints the SBML.
 */
public final class ConversionMain {

	private ConversionMain() {
	}

	/**
	 * @param args
	 *            toml|flat|hierarchy, the SBML file, then KEY=VALUE settings
	 * @throws Exception
	 *             if the file can't be read or the model is refused
	 */
	public static void main(String[] args) throws Exception {
		List<String> modes = List.of("toml", "flat", "hierarchy");
		if (args.length < 2 || !modes.contains(args[0])) {
			System.err.println("Usage: toml|flat|hierarchy <file.xml> [KEY=VALUE ...]");
			System.exit(2);
		}
		ConversionManager manager = new ConversionManager();
		for (int i = 2; i < args.length; i++) {
			String[] setting = args[i].split("=", 2);
			manager.setSetting(setting[0], setting[1]);
		}
		List<IModelConverterPass> passes = new ArrayList<>(List.of(
				new SBMLComponentPass(), new CompartmentRulesPass()));
		if (args[0].equals("flat")) {
			passes.add(new MLRulesSBMLPassFactory().create(new ParameterBlock()));
		} else if (args[0].equals("hierarchy")) {
			passes.add(new HierarchyPass());
			passes.add(new MLRulesSBMLHierarchyPassFactory()
					.create(new ParameterBlock()));
		}
		SBMLConverterInfo input = new SBMLConverterInfo(SBMLReader.read(
				new File(args[1])).getModel());
		IPassInfo[] infos = manager.run(passes, input).toArray(new IPassInfo[0]);

		if (args[0].equals("toml")) {
			for (Rule rule : ((RulesInfo) manager.getSpecificInfo(
					RulesInfo.class, infos)).getRules()) {
				System.out.println(rule);
			}
			ComponentInfo components = (ComponentInfo) manager
					.getSpecificInfo(ComponentInfo.class, infos);
			InitInfo inits = (InitInfo) manager.getSpecificInfo(InitInfo.class,
					infos);
			System.out.println(">>INIT["
					+ inits.getInits().get(components.getInitComponent()) + "];");
		} else {
			SBMLConverterInfo output = (SBMLConverterInfo) manager
					.getSpecificInfo(SBMLConverterInfo.class, infos);
			new SBMLWriter().write(output.getModel().getSBMLDocument(),
					System.out);
		}
	}
}
