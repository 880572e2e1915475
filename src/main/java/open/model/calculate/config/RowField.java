package open.model.calculate.config;

public class RowField extends AbstractCrossField<RowField> {

	public RowField() {
		super();
	}

	public RowField(String name) {
		super(name);
	}

	public RowField(String name, String defaultField) {
		super(name, defaultField);
	}

	public RowField(String name, String defaultField, RowField parent) {
		super(name, defaultField, parent);
	}

	private RowField rowField = null;

	public RowField getRowField() {
		return rowField;
	}

	public void setRowField(RowField rowField) {
		this.rowField = rowField;
		// Links the child back to this node. A null child only clears the field.
		if (rowField != null) {
			rowField.parent = this;
		}
	}
}
