/*
 * Unary minus: negates one numeric argument by exact multiplication with -1, so the scale is kept:
 * 1.50 gives -1.50.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 相反数
 */
public class Negative implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal value = convert(params.get(0));
			return value.multiply(new BigDecimal(-1));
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
		// String arguments are parsed; null or other types fail as CalculateException.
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
	 * The name is the symbol '-', not a word, like '!' in Reverse.
	 */
	@Override
	public String getName() {
		return "-";
	}

}
