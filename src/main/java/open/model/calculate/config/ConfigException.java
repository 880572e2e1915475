package open.model.calculate.config;

/**
 * Checked exception thrown by check() when a calculation config is invalid.
 */
public class ConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigException(String msg) {
		super(msg);
	}
}
