package open.model.search;

/**
 * An equality condition: the value that the named field must hold.
 */
public class CompareValue {
	private String fieldName = null;
	private Object value = null;

	public CompareValue(String fieldName, Object value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public Object getValue() {
		return value;
	}
}
