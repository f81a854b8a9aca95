// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.pass;

import java.util.ArrayList;
import java.util.Collection;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.model.converter.pass.plugintype.IModelConverterPass;
import org.dormelix.core.util.misc.Pair;

/**
 * Base of passes: keeps the manager, the requirements, the fulfilments and
 * the infos made.
 */
public abstract class ModelConverterPass implements IModelConverterPass {

	/**
	 * The running manager.
	 */
	protected IConversionManager manager;

	/**
	 * Infos needed.
	 */
	protected Collection<Pair<Class<? extends IPassInfo>, Boolean>> requirements = new ArrayList<>();

	/**
	 * Infos made.
	 */
	protected Collection<Class<? extends IPassInfo>> fullfillments = new ArrayList<>();

	/**
	 * Infos made by the current run.
	 */
	protected Collection<IPassInfo> creations = new ArrayList<>();

	/**
	 * @param info
	 *            class of a needed info
	 * @param changes
	 *            whether the pass changes it
	 */
	protected void addRequirement(Class<? extends IPassInfo> info,
			boolean changes) {
		requirements.add(new Pair<Class<? extends IPassInfo>, Boolean>(info,
				changes));
	}

	@Override
	public Collection<Pair<Class<? extends IPassInfo>, Boolean>> requires() {
		return requirements;
	}

	@Override
	public Collection<Class<? extends IPassInfo>> fullfills() {
		return fullfillments;
	}

	@Override
	public void reinit(IConversionManager manager, IPassInfo... information) {
		this.manager = manager;
		creations = new ArrayList<>();
	}
}
