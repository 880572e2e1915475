/*
 * Raises the first argument to the power of the second, both converted to double, and returns the
 * exact decimal expansion of the double result.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 幂乘函数
 */
public class Pow implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal a = convert(params.get(0));
			BigDecimal b = convert(params.get(1));
			// pow(2, 10) gives 1024 exactly, but pow(0, -1) is infinity and pow(-8, 0.5) is NaN,
			// which new BigDecimal rejects as NumberFormatException, wrapped.
			return new BigDecimal(Math.pow(a.doubleValue(), b.doubleValue()));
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
		return 2;
	}

	@Override
	public String getName() {
		return "pow";
	}

}
