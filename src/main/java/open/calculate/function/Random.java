/*
 * Returns the Math.random() value in [0, 1) as the exact decimal expansion of the double; params
 * are ignored and getParamCount reports zero.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 随机函数
 */
public class Random implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			return new BigDecimal(Math.random());
		} catch (Exception e) {
			throw new CalculateException(e);
		}
	}

	@Override
	public int getParamCount() {
		return 0;
	}

	@Override
	public String getName() {
		return "random";
	}

}
