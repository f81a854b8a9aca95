// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.dormelix.SimSystem;
import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.dormelix.core.model.converter.manager.plugintype.IConversionManager;
import org.dormelix.core.model.converter.pass.plugintype.IModelConverterPass;

/**
 * Runs passes in the given order, each with every info made so far.
 */
public class ConversionManager implements IConversionManager {

	private final Map<String, String> settings = new HashMap<>();

	/**
	 * @param key
	 *            name of the setting
	 * @param value
	 *            its value
	 */
	public void setSetting(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * @param passes
	 *            passes in the order to run
	 * @param input
	 *            infos to start with
	 * @return the input and every info the passes made
	 */
	public List<IPassInfo> run(List<IModelConverterPass> passes,
			IPassInfo... input) {
		List<IPassInfo> infos = new ArrayList<>(List.of(input));
		for (IModelConverterPass pass : passes) {
			pass.reinit(this, infos.toArray(new IPassInfo[0]));
			infos.addAll(pass.run());
		}
		return infos;
	}

	@Override
	public void log(String message) {
		SimSystem.report(Level.INFO, message);
	}

	@Override
	public Object retrieve(String key, Class<?> type, Object defaultValue) {
		String value = settings.get(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return type.getMethod("valueOf", String.class).invoke(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Setting " + key + "=" + value
					+ " is no " + type.getSimpleName(), e);
		}
	}

	@Override
	public IPassInfo getSpecificInfo(Class<? extends IPassInfo> type,
			IPassInfo... information) {
		for (int i = information.length - 1; i >= 0; i--) {
			if (type.isInstance(information[i])) {
				return information[i];
			}
		}
		return null;
	}
}
