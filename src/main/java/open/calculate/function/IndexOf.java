/*
 * Finds the second argument as a substring of the first, searching from the index given by the
 * third, and returns the position or -1.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 查找指定字符串的索引
 */
public class IndexOf implements IFunction {

	@Override
	public BigDecimal eval(List<Object> params) throws CalculateException {
		try {
			Object value = params.get(0);
			Object str = params.get(1);
			Object k = params.get(2);
			// A BigDecimal start is truncated, 2.7 becomes 2; other values are parsed from their
			// text, so "2.5" fails.
			int start = k instanceof BigDecimal ? ((BigDecimal) k).intValue()
					: Integer.parseInt(k.toString());
			if (value == null) {
				throw new NullPointerException();
			}
			return new BigDecimal(((String) value).indexOf((String) str, start));
		} catch (Exception e) {
			throw new CalculateException(e);
		}
	}

	@Override
	public int getParamCount() {
		return 3;
	}

	@Override
	public String getName() {
		return "indexOf";
	}

}
