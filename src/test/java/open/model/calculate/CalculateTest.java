/*
 * Tests the calculation layer. ListCalculate evaluates formulas per row, per group and over the
 * whole list, while CrossCalculate does so per cell, row, column and group of a cross table, and
 * the config classes validate themselves in check(). All cases share a seven-row sample whose r
 * and c letters split the rows into four cells, with v equal to the row position plus one. The
 * conds helper builds a named condition list from pairs of keys and values.
 */
package open.model.calculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import open.model.Field.DataType;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.calculate.config.ColField;
import open.model.calculate.config.ConfigException;
import open.model.calculate.config.GroupField;
import open.model.calculate.config.RowField;
import open.model.calculate.config.StatField;
import open.model.search.CompareValue;

import org.junit.Test;

public class CalculateTest {
	/** Seven detail rows in four (r, c) cells: v sums to 28. */
	private static RecordSetVO sample() throws Exception {
		RecordSetVO rs = new RecordSetVO();
		rs.addField("r", DataType.STRING).addField("c", DataType.STRING).addField("v", DataType.BIGDECIMAL);
		// Cells and their v values are xp 1, 2; xq 3; yp 4; yq 5, 6, 7. Row x sums to 6 over 3
		// rows and y to 22 over 4; column p sums to 7 and q to 21; the whole set sums to 28.
		String[] cells = { "xp", "xp", "xq", "yp", "yq", "yq", "yq" };
		for (int i = 0; i < cells.length; i++) {
			rs.add(new RecordVO().add("r", cells[i].substring(0, 1)).add("c", cells[i].substring(1)).add("v", i + 1));
		}
		return rs;
	}

	/**
	 * keyValues alternates field name and value, so ("r", "x", "c", "p") gives two conditions.
	 */
	private static Conds conds(String name, String... keyValues) {
		List<CompareValue> list = new ArrayList<CompareValue>();
		for (int i = 0; i < keyValues.length; i += 2) {
			list.add(new CompareValue(keyValues[i], keyValues[i + 1]));
		}
		return new Conds(list, name);
	}

	private static GroupField group(String name) {
		GroupField group = new GroupField();
		group.setName(name);
		return group;
	}

	@Test
	public void listFormulas() throws Exception {
		GroupField byR = group("r");
		ListCalculate calculate = new ListCalculate(sample(), byR, 2);
		// Row 0 has v 1, so value*2 gives 2, and v+sum gives 1 + 28 = 29.
		assertEquals(new BigDecimal(2), calculate.eval("value*2", "v", 0));
		assertEquals(new BigDecimal(29), calculate.eval("v+sum", "v", 0));
		// Row 1 is in group x, giving 6 / 3 = 2.00; row 3 is in group y, giving 22 / 4 = 5.50.
		assertEquals(new BigDecimal("2.00"), calculate.evalGroup("groupSum/groupCount", byR, "v", 1));
		assertEquals(new BigDecimal("5.50"), calculate.evalGroup("groupAvg", byR, "v", 3));
		// Over all rows the result is 28 / 7 = 4.00, whether written as sum_v/count or as avg of
		// v.
		assertEquals(new BigDecimal("4.00"), calculate.evalStat("sum_v/count", null));
		assertEquals(new BigDecimal("4.00"), calculate.evalStat("avg", "v"));
		assertEquals(new BigDecimal(7), calculate.getValueStat(2, null));
	}

	@Test
	public void crossTab() throws Exception {
		RowField row = new RowField("r");
		ColField col = new ColField("c");
		CrossCalculate cross = new CrossCalculate(sample(), row, col, 2);
		// Cell (x, p) holds v 1 and 2, so value is 3; row x sums to 6, column q to 21, and group
		// (y, q) to 18.
		assertEquals(new BigDecimal(3), cross.eval("value", row, col, conds("v", "r", "x", "c", "p")));
		assertEquals(new BigDecimal(6), cross.evalRow("rowSum", row, conds("v", "r", "x")));
		assertEquals(new BigDecimal(21), cross.evalCol("colSum", col, conds("v", "c", "q")));
		assertEquals(new BigDecimal(18), cross.evalGroup("groupSum", row, col, conds("v", "r", "y", "c", "q")));
		assertEquals(new BigDecimal(28), cross.evalStat("sum", "v"));
	}

	@Test
	public void crossTabByRowsAlone() throws Exception {
		RowField row = new RowField("r");
		// A null column field is accepted, and row totals still work.
		CrossCalculate cross = new CrossCalculate(sample(), row, null, 2);
		assertEquals(new BigDecimal(6), cross.evalRow("rowSum", row, conds("v", "r", "x")));
	}

	@Test
	public void crossTabCountsDetailRows() throws Exception {
		RowField row = new RowField("r");
		ColField col = new ColField("c");
		CrossCalculate cross = new CrossCalculate(sample(), row, col, 2);
		// Counts are of detail rows, not cells: 7 in all, 3 in row x, 4 in column q and 3 in cell
		// (y, q).
		assertEquals(new BigDecimal(7), cross.evalStat("count", "v"));
		assertEquals(new BigDecimal("4.00"), cross.evalStat("avg", "v"));
		assertEquals(new BigDecimal(3), cross.evalRow("rowCount", row, conds("v", "r", "x")));
		assertEquals(new BigDecimal(4), cross.evalCol("colCount", col, conds("v", "c", "q")));
		assertEquals(new BigDecimal(3), cross.evalGroup("groupCount", row, col, conds("v", "r", "y", "c", "q")));
		// A Conds with a null name prints its conditions as (field:value).
		assertEquals("(r:x)", conds(null, "r", "x").toString());
	}

	@Test
	public void configsAreChecked() throws Exception {
		GroupField valid = group("r");
		valid.setGroupField(group("c"));
		valid.setStatField(Arrays.asList(new StatField(StatField.TYPE_AVG), new StatField("v*2")));
		valid.check();
		RowField row = new RowField("r", "a,");
		row.setRowField(new RowField("b"));
		row.check();
		new ColField("c").check();
		new StatField(StatField.TYPE_COUNT).check();

		GroupField badStat = group("r");
		badStat.setStatField(Arrays.asList(new StatField(9)));
		// The invalid configs are a blank group name, a stat field built with 9, an empty stat
		// formula, an unnamed row field and a blank column name.
		Object[] invalid = { group(" "), badStat, new StatField(""), new RowField(), new ColField(" ") };
		for (Object config : invalid) {
			try {
				// check is called by reflection because the configs are held as Object, so each
				// ConfigException arrives wrapped in InvocationTargetException and is unwrapped to
				// compare its exact class.
				config.getClass().getMethod("check").invoke(config);
				fail(config.toString());
			}
			catch (java.lang.reflect.InvocationTargetException e) {
				assertEquals(ConfigException.class, e.getCause().getClass());
			}
		}
	}
}
