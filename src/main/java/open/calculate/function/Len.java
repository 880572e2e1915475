/*
 * Length of a String argument in UTF-16 code units, returned as a BigDecimal.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 求字符串长度
 */
public class Len implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			Object value = params.get(0);
			if (value == null) {
				throw new NullPointerException();
			}
			// The cast means a numeric argument such as a BigDecimal fails with
			// ClassCastException, wrapped as CalculateException, rather than measuring its digits.
			return new BigDecimal(((String) value).length());
		} catch (Exception e) {
			throw new CalculateException(e);
		}
	}

	@Override
	public int getParamCount() {
		return 1;
	}

	@Override
	public String getName() {
		return "len";
	}

}
