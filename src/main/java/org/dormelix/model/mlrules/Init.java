package org.dormelix.model.mlrules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dormelix.core.math.parsetree.INode;

/**
 * Initial solution: components to create, each with a count, attribute
 * values and its own contents.
 */
public class Init {

	private final List<Component> components = new ArrayList<>();

	private final List<INode> amounts = new ArrayList<>();

	private final List<Map<String, INode>> assignments = new ArrayList<>();

	private final List<Init> subInits = new ArrayList<>();

	/**
	 * @param component
	 *            component to create
	 * @param amount
	 *            how many
	 * @param assignment
	 *            attribute name to value
	 * @param subInit
	 *            contents of each created component
	 */
	public void addCreate(Component component, INode amount,
			Map<String, INode> assignment, Init subInit) {
		components.add(component);
		amounts.add(amount);
		assignments.add(assignment);
		subInits.add(subInit);
	}

	/**
	 * @return number of creates
	 */
	public int getCreateCount() {
		return components.size();
	}

	/**
	 * @param index
	 *            create
	 * @return its component
	 */
	public Component getCreateComponent(int index) {
		return components.get(index);
	}

	/**
	 * @param index
	 *            create
	 * @return its count
	 */
	public INode getAmountToCreate(int index) {
		return amounts.get(index);
	}

	/**
	 * @param index
	 *            create
	 * @return its attribute values
	 */
	public Map<String, INode> getAssignmentsForCreate(int index) {
		return assignments.get(index);
	}

	/**
	 * @param index
	 *            create
	 * @return its contents
	 */
	public Init getSubInit(int index) {
		return subInits.get(index);
	}

	@Override
	public String toString() {
		List<String> creates = new ArrayList<>();
		for (int i = 0; i < getCreateCount(); i++) {
			String sub = getSubInit(i).getCreateCount() > 0 ? "["
					+ getSubInit(i) + "]" : "";
			creates.add(getAmountToCreate(i) + " "
					+ getCreateComponent(i).describe(getAssignmentsForCreate(i))
					+ sub);
		}
		return String.join(" + ", creates);
	}
}
