package open.model.calculate.config;

public class ColField extends AbstractCrossField<ColField> {

	public ColField() {
		super();
	}

	public ColField(String name) {
		super(name);
	}

	public ColField(String name, String defaultField) {
		super(name, defaultField);
	}

	public ColField(String name, String defaultField, ColField parent) {
		super(name, defaultField, parent);
	}

	private ColField colField = null;

	public ColField getColField() {
		return colField;
	}

	public void setColField(ColField colField) {
		this.colField = colField;
		// Links the child back to this node. A null child only clears the field.
		if (colField != null) {
			colField.parent = this;
		}
	}

}
