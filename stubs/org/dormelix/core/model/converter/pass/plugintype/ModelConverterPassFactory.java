// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.pass.plugintype;

import java.io.Serializable;

import org.dormelix.core.parameters.ParameterBlock;

/**
 * Plug-in factory for a pass.
 */
public abstract class ModelConverterPassFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @param parameters
	 *            the plug-in's parameters
	 * @return a new pass
	 */
	public abstract IModelConverterPass create(ParameterBlock parameters);
}
