package open.calculate.custom;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.api.IFunction;

/**
 * A custom function for the tests: twice its argument.
 */
public class Twice implements IFunction {
	public String getName() {
		return "twice";
	}

	public int getParamCount() {
		return 1;
	}

	public Object eval(List<Object> params) {
		return ((BigDecimal) params.get(0)).multiply(new BigDecimal(2));
	}
}
