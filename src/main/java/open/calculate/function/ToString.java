/*
 * Implements the one-argument function toStr, returning the argument's toString text; a null
 * argument, an empty list or any other failure is rethrown as CalculateException.
 */
package open.calculate.function;

import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 转为字符串:toStr
 * 
 */
public class ToString implements IFunction {

	public String eval(List<Object> params) throws CalculateException {
		try {
			Object obj = params.get(0);
			if (obj == null) {
				throw new NullPointerException();
			}
			return obj.toString();
		} catch (Exception e) {
			throw new CalculateException(e);
		}
	}

	public int getParamCount() {
		return 1;
	}

	public String getName() {
		return "toStr";
	}

}
