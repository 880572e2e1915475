/*
 * Config node for one grouping level: a name, a default field, a list of statistics and an
 * optional nested child group whose parent setGroupField points back to this node. check()
 * validates the whole chain recursively, gathering errors from this node, the child group and each
 * StatField into one ConfigException instead of stopping at the first.
 */
package open.model.calculate.config;

import java.util.List;

public class GroupField {
	private String name = null;
	private String defaultField = null;
	private List<StatField> statField = null;
	private GroupField parent = null;
	private GroupField groupField = null;

	public String getName() {
		return name;
	}

	public void setName(String listName) {
		this.name = listName;
	}

	public String getDefaultField() {
		return defaultField;
	}

	public void setDefaultField(String defaultField) {
		this.defaultField = defaultField;
	}

	public GroupField getGroupField() {
		return groupField;
	}

	public void setGroupField(GroupField groupField) {
		this.groupField = groupField;
		// Sets the child's back-reference so getParent() on the nested group returns this node.
		groupField.parent = this;
	}

	public GroupField getParent() {
		return parent;
	}

	public List<StatField> getStatField() {
		return statField;
	}

	public void setStatField(List<StatField> statField) {
		this.statField = statField;
	}

	public void check() throws ConfigException {
		StringBuilder error = new StringBuilder();
		if (this.name == null || this.name.trim().equals("")) {
			error.append("\nThe ").append(this.getClass().getName())
					.append(" 'listName' can not be empty");
		}
		// A failing child's message is appended here, so errors from deeper levels build up inside
		// this node's message.
		if (groupField != null) {
			try {
				groupField.check();
			} catch (ConfigException e) {
				error.append("\n").append(e.getMessage());
			}
		}
		if (statField != null && !statField.isEmpty()) {
			StringBuilder statError = new StringBuilder();
			for (StatField field : statField) {
				try {
					field.check();
				} catch (ConfigException e) {
					statError.append("\n").append(e.getMessage());
				}
			}
			// Stat errors are wrapped with this group's name so each one can be traced to its
			// level.
			if (statError.length() > 0) {
				error.append("\n{The '").append(name).append("' {").append(statError).append("}");
			}
		}
		if (error.length() > 0) {
			throw new ConfigException(error.toString());
		}
	}
}
