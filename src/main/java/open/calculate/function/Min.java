/*
 * Smaller of two numeric arguments, compared exactly as BigDecimal, returning the chosen argument
 * unchanged.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 求最小值
 */
public class Min implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal a = convert(params.get(0));
			BigDecimal b = convert(params.get(1));
			// b is taken only when a is strictly greater; on a tie the first argument wins, so
			// min(1.50, 1.5) returns 1.50.
			return a.compareTo(b) == 1 ? b : a;
		} catch (Exception e) {
			throw new CalculateException(e);
		}
	}

	/**
	 * 类型转换
	 * 
	 * @param param
	 *            参数
	 * @return BigDecimal
	 */
	private BigDecimal convert(Object param) {
		// Strings are parsed; null or any other type throws, ending as CalculateException.
		BigDecimal value = null;
		if (param instanceof BigDecimal) {
			value = (BigDecimal) param;
		} else {
			value = new BigDecimal((String) param);
		}
		return value;
	}

	@Override
	public int getParamCount() {
		return 2;
	}

	@Override
	public String getName() {
		return "min";
	}

}
