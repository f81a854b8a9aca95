package model.sbml.info;

import java.util.LinkedHashMap;
import java.util.Map;

import model.sbml.converter.ReactionInfo;

import org.dormelix.core.model.converter.info.plugintype.IPassInfo;
import org.sbml.jsbml.Event;
import org.sbml.jsbml.FunctionDefinition;
import org.sbml.jsbml.ListOf;
import org.sbml.jsbml.Model;
import org.sbml.jsbml.Reaction;

/**
 * Info holding an SBML model.
 */
public class SBMLConverterInfo implements IPassInfo {

	private final Model model;

	/**
	 * @param model
	 *            the SBML model
	 */
	public SBMLConverterInfo(Model model) {
		this.model = model;
	}

	/**
	 * @return the SBML model
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * @return reaction id to the reaction, in model order
	 */
	public Map<String, ReactionInfo> getReactions() {
		Map<String, ReactionInfo> reactions = new LinkedHashMap<>();
		for (Reaction reaction : model.getListOfReactions()) {
			reactions.put(reaction.getId(), new ReactionInfo(reaction));
		}
		return reactions;
	}

	/**
	 * @return event id, or event + its position if it has none, to the event
	 */
	public Map<String, Event> getEvents() {
		Map<String, Event> events = new LinkedHashMap<>();
		for (int i = 0; i < model.getEventCount(); i++) {
			Event event = model.getEvent(i);
			events.put(event.isSetId() ? event.getId() : "event" + i, event);
		}
		return events;
	}

	/**
	 * @return the function definitions
	 */
	public ListOf<FunctionDefinition> getFunctionDefinitions() {
		return model.getListOfFunctionDefinitions();
	}
}
