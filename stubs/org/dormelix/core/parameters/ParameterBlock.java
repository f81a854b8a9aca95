// Stand-in for the modelling framework that hosts the converter plug-ins; not part of the project.
package org.dormelix.core.parameters;

/**
 * Parameters handed to a plug-in factory; the converter's factories need none.
 */
public class ParameterBlock {
}
