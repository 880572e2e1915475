/*
 * Logical not over numbers: zero at any scale, such as 0.00, gives 1; any other value, such as -3,
 * gives 0.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 取反
 */
public class Reverse implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal value = convert(params.get(0));
			return new BigDecimal(value.compareTo(new BigDecimal(0)) == 0 ? 1
					: 0);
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
		// String arguments are parsed first, so "0" also gives 1; null or other types fail as
		// CalculateException.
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

	/**
	 * Its name is the symbol '!' rather than a word.
	 */
	@Override
	public String getName() {
		return "!";
	}

}
