/*
 * Base for named cross-tab axis fields that hold a name, an optional default field and a parent of
 * the subclass's own type, which subclasses set when linking a child node; check() validates only
 * the name.
 */
package open.model.calculate.config;

public abstract class AbstractCrossField<T> {
	public AbstractCrossField() {
	}

	public AbstractCrossField(String name) {
		this.name=name;
	}

	public AbstractCrossField(String name, String defaultField) {
		this.name=name;
		this.defaultField = defaultField;
    }

	public AbstractCrossField(String name, String defaultField, T parent) {
		this.name=name;
		this.defaultField = defaultField;
		this.parent = parent;
	}

	private String name = null;
	private String defaultField = null;
	protected T parent = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultField() {
		return defaultField;
	}

	public void setDefaultField(String defaultField) {
		this.defaultField = defaultField;
	}

	public T getParent() {
		return parent;
	}

	/**
	 * Rejects a null or blank name. Each error is appended with a leading newline, and
	 * substring(1) drops the first one so the thrown message starts with text.
	 */
	public void check() throws ConfigException{
		StringBuilder error = new StringBuilder();
		if (this.getName() == null || getName().trim().equals("")) {
			error.append("\nThe ").append(this.getClass().getName()).append(" 'name' can not be empty");
        } 
        if(error.length()>0){
        	throw new ConfigException(error.substring(1).toString());
        }
	}
}
