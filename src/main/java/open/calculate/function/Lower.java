/*
 * Lower-cases a String argument; a null or non-String argument fails as CalculateException.
 */
package open.calculate.function;

import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 转为小写字符串
 */
public class Lower implements IFunction {

	@Override
	public String eval(List<Object> params) throws CalculateException {
		try {
			Object value = params.get(0);
			if (value == null) {
				throw new NullPointerException();
			}
			return ((String) value).toLowerCase();
		} catch (Exception e) {
			throw new CalculateException(e);
		}
	}

	@Override
	public int getParamCount() {
		return 1;
	}

	@Override
	public String getName() {
		return "lower";
	}

}
