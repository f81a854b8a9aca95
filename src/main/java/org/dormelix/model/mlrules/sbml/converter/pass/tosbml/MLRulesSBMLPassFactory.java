/*
 * Plugin factory for the plain pass: every create call returns a new MLRulesSBMLPass, leaving the
 * parameters unused.
 */
package org.dormelix.model.mlrules.sbml.converter.pass.tosbml;

import org.dormelix.core.model.converter.pass.plugintype.IModelConverterPass;
import org.dormelix.core.model.converter.pass.plugintype.ModelConverterPassFactory;
import org.dormelix.core.parameters.ParameterBlock;

public class MLRulesSBMLPassFactory extends ModelConverterPassFactory {

	private static final long serialVersionUID = 1964198246116553695L;

	@Override
	public IModelConverterPass create(ParameterBlock parameters) {
		return new MLRulesSBMLPass();
	}

}
