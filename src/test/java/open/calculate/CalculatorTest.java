package open.calculate;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class CalculatorTest {
	@Test
	public void evaluatesAnExpression() throws Exception {
		assertEquals(new BigDecimal(7), new Calculator("1+2*3").eval());
	}
}
