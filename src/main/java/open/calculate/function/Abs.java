/*
 * Absolute-value function of one numeric argument, kept in exact decimal arithmetic so the scale
 * survives: -1.50 gives 1.50.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 绝对值
 */
public class Abs implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal value = convert(params.get(0));
			return value.abs();
		} catch (Exception e) {
			// Any failure, such as a null or non-numeric argument, is rethrown as
			// CalculateException with the original as cause.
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
		return "abs";
	}

}
