/*
 * Substring of the first argument from the second index up to, but not including, the third:
 * sub("hello", 1, 3) gives "el".
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 截取字符串
 */
public class Sub implements IFunction {

	@Override
	public String eval(List<Object> params) throws CalculateException {
		try {
			Object value = params.get(0);
			Object k = params.get(1);
			int start = k instanceof BigDecimal ? ((BigDecimal) k).intValue()
					: Integer.parseInt(k.toString());
			k = params.get(2);
			int end = k instanceof BigDecimal ? ((BigDecimal) k).intValue()
					: Integer.parseInt(k.toString());
			if (value == null) {
				throw new NullPointerException();
			}
			// Indices come from BigDecimal truncation or parsed text; an out-of-range pair, such
			// as end beyond the length or start after end, throws and is wrapped as
			// CalculateException.
			return ((String) value).substring(start, end);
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
		return "sub";
	}

}
