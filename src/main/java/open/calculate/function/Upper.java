/*
 * Implements the one-argument function upper, which converts its string argument to upper case.
 */
package open.calculate.function;

import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 转为大写:upper
 * 
 */
public class Upper implements IFunction {

    public String eval(List<Object> params) throws CalculateException {
        try {
            Object obj = params.get(0);
            if (obj == null) {
                throw new NullPointerException();
            }
            // toUpperCase without a locale uses the default locale; a non-String argument fails
            // the cast and, like a null one, ends as CalculateException.
            return ((String)obj).toUpperCase();
        } catch (Exception e) {
            throw new CalculateException(e);
        }
    }

    public int getParamCount() {
        return 1;
    }

    public String getName() {
        return "upper";
    }

}
