/*
 * Arc tangent of one argument, computed in double precision and returned as the exact decimal form
 * of the double, in radians.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 反正切函数
 */
public class Atan implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal value = convert(params.get(0));
			// Every input is in range: atan(0) gives 0, and a value too large for a double becomes
			// infinity and yields about 1.5708.
			return new BigDecimal(Math.atan(value.doubleValue()));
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
		return "atan";
	}

}
