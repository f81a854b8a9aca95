/*
 * Plugin factory for the hierarchy-aware pass: each create call returns a fresh
 * MLRulesSBMLHierarchyPass and ignores the parameter block.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.tosbml;

import org.dormelix.core.model.converter.pass.plugintype.IModelConverterPass;
import org.dormelix.core.model.converter.pass.plugintype.ModelConverterPassFactory;
import org.dormelix.core.parameters.ParameterBlock;

public class MLRulesSBMLHierarchyPassFactory extends
		ModelConverterPassFactory {

	private static final long serialVersionUID = 5637605136122516969L;

	@Override
	public IModelConverterPass create(ParameterBlock parameters) {
		return new MLRulesSBMLHierarchyPass();
	}

}
