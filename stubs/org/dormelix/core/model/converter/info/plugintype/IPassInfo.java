// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.model.converter.info.plugintype;

/**
 * Marks an information object that passes require, create and hand on.
 */
public interface IPassInfo {
}
