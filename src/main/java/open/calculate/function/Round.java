/*
 * Rounds the first argument half up to the number of decimal places in the second, returning
 * exactly that scale.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 四舍五入
 */
public class Round implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal value = convert(params.get(0));
			BigDecimal i = convert(params.get(1));
			// round(2.345, 2) gives 2.35, round(-2.5, 0) gives -3, round(2, 2) pads to 2.00, and a
			// negative scale rounds left, round(1250, -2) gives 1.3E+3; a fractional place count
			// is truncated.
			return value.setScale(i.intValue(), BigDecimal.ROUND_HALF_UP);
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
		return "round";
	}

}
