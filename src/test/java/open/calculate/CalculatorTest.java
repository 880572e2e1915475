/*
 * Exercises Calculator and SimpleCalculate. It covers arithmetic, comparison, logic and string
 * functions, custom functions and parameters supplied by putParam or an IParameter. It also covers
 * evaluation at construction, unary minus, quoted literals and errors. Most cases run through
 * eval, and assertEvals runs each case with the option both off and on.
 */
package open.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import open.calculate.api.IParameter;
import open.calculate.parse.ExpressionParse;
import open.calculate.util.SimpleCalculate;

import org.junit.Test;

public class CalculatorTest {
	/**
	 * params alternate name and value; the 2 is the scale that makes 10/3 come out as 3.33.
	 */
	private static Object eval(String expression, boolean option, Object... params) throws CalculateException {
		Calculator calculator = new Calculator(expression, 2, option);
		for (int i = 0; i < params.length; i += 2) {
			calculator.putParam((String) params[i], params[i + 1]);
		}
		return calculator.eval();
	}

	@Test
	public void evaluatesAnExpression() throws Exception {
		assertEquals(new BigDecimal(7), new Calculator("1+2*3").eval());
		assertEquals(new BigDecimal("3.33"), eval("a/b", false, "a", 10, "b", 3));
		// With a=3 and b=5, a>=3 holds and 3%2==1 holds, and true comes out as -1.
		assertEquals(new BigDecimal("-1"), eval("a>=3&&(b<1||a%2==1)", false, "a", 3, "b", 5));
		assertEquals("yes", eval("iif(max(a,b)>2,\"yes\",\"no\")", false, "a", 1, "b", 4));
		// sub takes indexes 1 up to 3, giving "bc", and + joins strings.
		assertEquals("bcD", eval("sub(\"abcdef\",1,3)+upper(\"d\")", false));
		assertEquals(new BigDecimal("1024"), eval("pow(2,10)", false));
		assertNull(eval("null", false));
	}

	@Test
	public void takesVariablesFromAParameterUntilCleared() throws Exception {
		final int[] calls = { 0 };
		// Counts reads of "a". The first eval reads it once, giving 1*2+1=3. The second eval
		// reuses that value without a call. After clearParams the next read returns 2, so 2*2+2=6,
		// with two calls in all.
		Calculator calculator = new Calculator("a*2+a", new IParameter() {
			public Object getParam(String key) {
				calls[0]++;
				return calls[0];
			}
		});
		assertEquals(new BigDecimal(3), calculator.eval());
		assertEquals(new BigDecimal(3), calculator.eval());
		calculator.clearParams();
		assertEquals(new BigDecimal(6), calculator.eval());
		assertEquals(2, calls[0]);
	}

	@Test
	public void registersCustomFunctions() throws Exception {
		// Function registration is static and shared, so finally puts back the default package for
		// later tests.
		ExpressionParse.addFunction("open.calculate.custom.Twice");
		assertEquals(new BigDecimal(8), eval("twice(4)", false));
		ExpressionParse.setPackageNames("open.calculate.custom");
		try {
			ExpressionParse.refreshFunctions();
			// abs must still resolve after the refresh, as the assertion requires.
			assertEquals(new BigDecimal(10), eval("twice(abs(-5))", true));
		}
		finally {
			ExpressionParse.setPackageNames("open.calculate.function");
			ExpressionParse.refreshFunctions();
		}
	}

	@Test
	public void preEvaluatesAtConstruction() throws Exception {
		Calculator calculator = new Calculator("max(2,3)*b", true);
		// With the option on, max(2,3) is already reduced to 3 in the node tree before any
		// parameter is given.
		assertEquals(new BigDecimal(3), calculator.node.getNode(0).getValue());
		calculator.putParam("b", 4);
		assertEquals(new BigDecimal(12), calculator.eval());
		assertEquals(new BigDecimal(6), new Calculator("((1+2)*(3-1))", null, 2, true, false).eval());
	}

	@Test
	public void simpleCalculateEvaluatesAFlatExpression() throws Exception {
		SimpleCalculate calculate = new SimpleCalculate("x*(y+1)", null, 3);
		calculate.putParam("x", 2);
		calculate.putParam("y", 1.5);
		// 2*(1.5+1) is 5.0; BigDecimal equality checks scale, so the result keeps one decimal
		// rather than three.
		assertEquals(new BigDecimal("5.0"), calculate.eval());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("x", new BigDecimal(7));
		params.put("y", new BigDecimal(1));
		calculate.setParams(params);
		// setParams replaces both values, giving 7*(1+1)=14.
		assertEquals(new BigDecimal(14), calculate.eval());
	}

	@Test
	public void decimalAndQuotedValuesKeepTheirText() throws Exception {
		// The double 0.1 and the float 0.1f both give exactly 0.3, so numbers are taken from their
		// text rather than their binary value.
		assertEquals(new BigDecimal("0.3"), eval("a*3", false, "a", 0.1));
		assertEquals(new BigDecimal("0.3"), eval("a*3", false, "a", 0.1f));
		assertEquals(new BigDecimal("0.3"), new Calculator("a*3", key -> 0.1).eval());
		SimpleCalculate calculate = new SimpleCalculate("x==0.1&&s==\"ab\"", null);
		calculate.putParam("x", 0.1);
		// A string parameter given with its quotes equals the literal "ab".
		calculate.putParam("s", "\"ab\"");
		assertEquals(new BigDecimal(-1), calculate.eval());
	}

	@Test(timeout = 5000)
	public void simpleCalculateNegatesABracketAndRejectsAnUnclosedQuote() throws Exception {
		// The minus negates the whole bracket: 8/-(2) is -4.00 at scale 2, and -(3)*3 is -9; the
		// timeout fails the test if parsing never ends.
		assertEquals(new BigDecimal("-4.00"), new SimpleCalculate("8/-(1+1)", null, 2).eval());
		assertEquals(new BigDecimal(-9), new SimpleCalculate("-(1+2)*3", null).eval());
		try {
			// An unclosed quote is rejected at construction.
			new SimpleCalculate("\"ab", null);
			fail();
		}
		catch (IllegalArgumentException e) {
		}
	}

	private static void assertEvals(Object[][] cases) throws CalculateException {
		for (Object[] c : cases) {
			for (boolean option : new boolean[] { false, true }) {
				Object value = eval((String) c[0], option, "a", 3, "b", 2, "c", 1);
				assertEquals(c[0] + " " + option, c[1], value.toString());
			}
		}
	}

	@Test
	public void minusAfterAnOperandIsBinary() throws Exception {
		// With a=3, b=2 and c=1, 3-(2+1) is 0, so a minus after a name or bracket subtracts.
		assertEvals(new Object[][] { { "a-(b+c)", "0" }, { "(1+2)*(3+4)-(5)", "16" }, { "(1+2)-3", "0" } });
	}

	@Test
	public void minusBeforeANameOrCallIsUnary() throws Exception {
		// A minus before a name or call negates it: 2*-3=-6 and -3+1=-2.
		assertEvals(new Object[][] { { "2*-a", "-6" }, { "-a+1", "-2" }, { "-abs(-3)", "-3" } });
	}

	@Test
	public void callsAndLiteralsEndWhereTheyClose() throws Exception {
		// Commas and brackets inside quotes neither split arguments nor end calls, so
		// indexOf("k,v",",",0) is 1.
		assertEvals(new Object[][] { { "round(2.345,2)+abs(-1)", "3.35" }, { "upper(\"abc\")+\"d\"", "ABCd" },
				{ "(1+2)*len(\"ab\")", "6" }, { "indexOf(\"k,v\",\",\",0)", "1" }, { "upper(\"a,b\")", "A,B" },
				{ "len(\"x(\")", "2" }, { "len(\":)\")", "2" } });
	}

	@Test
	public void foreclosedNamesAreReadWhenGiven() throws Exception {
		Calculator foreclosed = new Calculator("a+1", true);
		foreclosed.putParam("a", 2);
		// Even with the option on, a named parameter is read at eval: 2+1=3.
		assertEquals(new BigDecimal(3), foreclosed.eval());
	}

	@Test
	public void errorsComeOutAsCalculateException() {
		// An unclosed quote, an unknown function, an unknown name and a wrong argument count must
		// each raise CalculateException with the option off and on.
		for (String expression : new String[] { "(a)+\"x", "nofun(1)", "zz+1", "max(1)" }) {
			for (boolean option : new boolean[] { false, true }) {
				try {
					eval(expression, option);
					fail(expression);
				}
				catch (CalculateException e) {
				}
			}
		}
	}
}
