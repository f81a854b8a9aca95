// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.pass.plugintype;

import java.util.Collection;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.util.misc.Pair;

/**
 * A conversion step.
 */
public interface IModelConverterPass {

	/**
	 * @return classes of the infos needed, each with whether the pass changes
	 *         it
	 */
	Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires();

	/**
	 * @return classes of the infos made
	 */
	Collection<Class<? extends IPassInfo>> fullfills();

	/**
	 * Prepares a run.
	 * 
	 * @param manager
	 *            the running manager
	 * @param information
	 *            the infos made so far
	 */
	void reinit(IConversionManager manager, IPassInfo... information);

	/**
	 * @return the infos made
	 */
	Collection<IPassInfo> run();
}
