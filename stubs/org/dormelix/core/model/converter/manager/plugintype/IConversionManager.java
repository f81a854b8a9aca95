// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.manager.plugintype;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;

/**
 * Runs conversion passes and gives them settings and infos.
 */
public interface IConversionManager {

	/**
	 * @param message
	 *            text to log
	 */
	void log(String message);

	/**
	 * @param key
	 *            name of the setting
	 * @param type
	 *            class the value is wanted as
	 * @param defaultValue
	 *            value if the setting is not given
	 * @return the setting as type, else the default
	 */
	Object retrieve(String key, Class<?> type, Object defaultValue);

	/**
	 * @param type
	 *            class of the info wanted
	 * @param information
	 *            infos to pick from
	 * @return the newest info of that class, null if none
	 */
	IPassInfo getSpecificInfo(Class<? extends IPassInfo> type,
			IPassInfo... information);
}
