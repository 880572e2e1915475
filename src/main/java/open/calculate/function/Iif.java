/*
 * Three-argument conditional: a numeric first argument selects the second argument when non-zero,
 * else the third, returned untouched whatever its type.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 条件表达式
 */
public class Iif implements IFunction {

	/** 数字零 */
	private final static BigDecimal zero = new BigDecimal(0);

	@Override
	public Object eval(List<Object> params) throws CalculateException {
		try {
			BigDecimal cond = convert(params.get(0));
			// Calculator.eval evaluates all children before calling this, so the branch not chosen
			// has still been computed.
			Object value = null;
			// compareTo ignores scale, so 0.00 counts as false; -0.5 counts as true.
			if (cond.compareTo(zero) != 0) {
				value = params.get(1);
			} else {
				value = params.get(2);
			}
			return value;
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
		return 3;
	}

	@Override
	public String getName() {
		return "iif";
	}

}
