/*
 * Implements the one-argument function toDec, which turns its argument into a BigDecimal and
 * reports every failure as CalculateException.
 */
package open.calculate.function;

import java.math.BigDecimal;
import java.util.List;

import open.calculate.CalculateException;
import open.calculate.api.IFunction;

/**
 * 转为BigDecimal:toDec
 * 
 */
public class ToDecimal implements IFunction {

    public BigDecimal eval(List<Object> params) throws CalculateException {
        try {
            Object obj = params.get(0);
            if (obj == null) {
                throw new NullPointerException();
            }
            if (obj instanceof BigDecimal) {
                return (BigDecimal)obj;
            } else {
                // Other types go through their toString text, so Integer 5 becomes "5" and then 5;
                // text such as "abc" fails with NumberFormatException and is wrapped below.
                return new BigDecimal(obj.toString());
            }
        } catch (Exception e) {
            throw new CalculateException(e);
        }
    }

    public int getParamCount() {
        return 1;
    }

    public String getName() {
        return "toDec";
    }

}
