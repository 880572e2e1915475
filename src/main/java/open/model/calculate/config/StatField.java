/*
 * Config entry for one aggregate: a type code from the four TYPE_ constants, defaulting to sum,
 * plus an expression used only by the expression type; the String constructor sets that type
 * itself.
 */
package open.model.calculate.config;

public class StatField {
	public final static int TYPE_SUM = 0;
	public final static int TYPE_AVG = 1;
	public final static int TYPE_COUNT = 2;
	public final static int TYPE_EXPRESSION = 3;

	public StatField() {
	}

	public StatField(int type) {
		this.type = type;
	}

	public StatField(String expression) {
		this.expression = expression;
		this.type = TYPE_EXPRESSION;
	}

	private int type = TYPE_SUM;
	private String expression = null;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void check() throws ConfigException {
		StringBuilder error = new StringBuilder();
		// Any code outside 0 to 3 is rejected; in that case the expression check below cannot also
		// fire, since the type is not TYPE_EXPRESSION.
		if (type != TYPE_SUM && type != TYPE_AVG && type != TYPE_COUNT
				&& type != TYPE_EXPRESSION) {
			error.append("\nIllegal the ").append(this.getClass().getName())
					.append(" 'type' several");
		}
		// Only an expression-type entry needs a non-blank expression; the other types ignore it.
		if (type == TYPE_EXPRESSION && (expression == null || expression.trim().equals(""))) {
			error.append("\nThe ").append(this.getClass().getName())
					.append(" 'expression' can not be empty");
		}
		if (error.length() > 0) {
			throw new ConfigException(error.toString());
		}
	}

}
