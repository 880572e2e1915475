/*
 * Sine of one argument read as radians, evaluated in double precision and returned as the exact
 * decimal expansion of the double.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 三角正弦函数
 */
public class Sin implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal value = convert(params.get(0));
			// sin(0) gives 0; a value too large for a double becomes infinity, Math.sin returns
			// NaN, and the NumberFormatException from new BigDecimal becomes a CalculateException.
			return new BigDecimal(Math.sin(value.doubleValue()));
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
		return 1;
	}

	@Override
	public String getName() {
		return "sin";
	}

}
