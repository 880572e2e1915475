/*
 * Implements the one-argument function trim, which strips leading and trailing whitespace from its
 * string argument.
 */
package open.calculate.function;

import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 去除空格:trim
 * 
 */
public class Trim implements IFunction {

    public String eval(List<Object> params) throws CalculateException {
        try {
            Object obj = params.get(0);
            if (obj == null) {
                throw new NullPointerException();
            }
            // The cast means a non-String argument, such as a number, fails with
            // ClassCastException and is rethrown as CalculateException.
            return ((String)obj).trim();
        } catch (Exception e) {
            throw new CalculateException(e);
        }
    }

    public int getParamCount() {
        return 1;
    }

    public String getName() {
        return "trim";
    }

}
