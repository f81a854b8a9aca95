/*
 * Turns the SBML model held by SBMLConverterInfo into ML-Rules components and named initial
 * values, and returns both together with the value graph that computed them. reinit must run
 * before run, because only reinit sets the SBML info that run reads. run then fills one
 * ComponentInfo in three loops and returns it followed by the graph.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.toml;

import java.util.Collection;

import model.sbml.converter.AssignmentGraphAST;
import model.sbml.info.SBMLConverterInfo;

import org.dormelix.core.model.converter.info.AssignmentGraphInfo;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.model.converter.pass.ModelConverterPass;
import org.dormelix.core.util.misc.Pair;
import org.dormelix.model.mlrules.Component;
import org.dormelix.model.mlrules.sbml.converter.info.ComponentInfo;
import org.sbml.jsbml.Compartment;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Parameter;
import org.sbml.jsbml.Species;

/**
 * Pass that makes the components of an SBML model and its value graph: a
 * component per compartment (attribute Size), species and parameter
 * (attribute Value). Compartments and parameters are also model parameters
 * with their initial value, as rates name them.
 */
public class SBMLComponentPass extends ModelConverterPass {

	private SBMLConverterInfo sbmlInfo;

	@Override
	public Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires() {
		addRequirement(SBMLConverterInfo.class, false);
		return requirements;
	}

	@Override
	public Collection<Class<? extends IPassInfo>> fullfills() {
		fullfillments.add(ComponentInfo.class);
		fullfillments.add(AssignmentGraphInfo.class);
		return fullfillments;
	}

	@Override
	public void reinit(IConversionManager manager, IPassInfo... information) {
		super.reinit(manager, information);
		sbmlInfo = (SBMLConverterInfo) manager.getSpecificInfo(
				SBMLConverterInfo.class, information);
	}

	@Override
	public Collection<IPassInfo> run() {
		Model model = sbmlInfo.getModel();
		// A single graph serves every calculateByName call below and is also returned, so later
		// passes see the same values.
		AssignmentGraphAST graph = new AssignmentGraphAST(model);
		ComponentInfo info = new ComponentInfo();
		for (Compartment compartment : model.getListOfCompartments()) {
			info.addComponent(new Component(compartment.getId(), "Size"),
					ComponentInfo.ComponentType.COMPARTMENT);
			// The value comes from the graph, which, as its tests show, applies initial
			// assignments and assignment rules; the element's own size or value field is not read
			// here.
			info.addParameter(compartment.getId(),
					graph.calculateByName(compartment.getId()));
		}
		for (Species species : model.getListOfSpecies()) {
			// Species get a component without attributes and no parameter entry; this pass does
			// not record their initial amounts.
			info.addComponent(new Component(species.getId()),
					ComponentInfo.ComponentType.SPECIES);
		}
		for (Parameter parameter : model.getListOfParameters()) {
			info.addComponent(new Component(parameter.getId(), "Value"),
					ComponentInfo.ComponentType.PARAMETER);
			info.addParameter(parameter.getId(),
					graph.calculateByName(parameter.getId()));
		}
		creations.add(info);
		creations.add(new AssignmentGraphInfo<>(graph));
		return creations;
	}
}
