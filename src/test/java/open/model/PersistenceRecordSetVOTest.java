/*
 * Tests PersistenceRecordSetVO, a record set built from a name and a field list, and optionally a
 * decimal scale and a maximum text length. Each test starts from a fresh five-row sample or builds
 * its own set. It then changes the set through adds, sets, removes and field changes, and checks
 * ids, lookups, sorts, sums and XML copies. The ids helper reduces a set to its id column so row
 * order can be compared as one list.
 */
package open.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import open.model.Field.DataType;
import open.model.IRecordSetVO.SORTTYPE;
import open.model.search.CompareValue;
import open.xml.XmlException;

import org.junit.Test;

public class PersistenceRecordSetVOTest {
	private static List<Field> fields() {
		return Arrays.asList(new Field("id", DataType.INTEGER), new Field("dept", DataType.STRING),
				new Field("amount", DataType.BIGDECIMAL));
	}

	/** Rows of (id, dept, amount): dept a has 1, 3, 5; b has 2, 4. */
	private static PersistenceRecordSetVO sample() throws ModelException {
		PersistenceRecordSetVO rs = new PersistenceRecordSetVO("sample", fields());
		String[] depts = { "a", "b", "a", "b", "a" };
		for (int i = 0; i < depts.length; i++) {
			rs.add(new RecordVO().add("id", i + 1).add("dept", depts[i]).add("amount", (i + 1) + ".5"));
		}
		return rs;
	}

	private static List<Integer> ids(IRecordSetVO rs) {
		List<Integer> ids = new ArrayList<Integer>();
		for (RowVO row : rs.getAllData()) {
			ids.add(row.getInteger("id"));
		}
		return ids;
	}

	@Test
	public void recordSetJobsOnTheTable() throws Exception {
		PersistenceRecordSetVO rs = sample();
		assertEquals(5, rs.size());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(rs));
		RowVO row = new RowVO(rs);
		row.setValue("id", 0);
		rs.add(0, row);
		// Besides rows and records, the set accepts a bean and a whole in-memory set with the same
		// fields.
		rs.add(new Bean(6, "c", "6"));
		RecordSetVO memory = new RecordSetVO(fields());
		memory.add(new RecordVO().add("id", 7).add("dept", "c"));
		rs.add(memory);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7), ids(rs));
		// After these three steps the rows are 10(z), 1(y), 3, 4, 5, 6 and 7: set replaces row 0,
		// the row returned by getRowVO is edited in place, and remove(2) drops id 2.
		rs.set(0, new RecordVO().add("id", 10).add("dept", "z").add("amount", "1"));
		rs.getRowVO(1).setValue("dept", "y");
		rs.remove(2);
		assertEquals("y", rs.getRowVO(1).getString("dept"));
		assertEquals(Arrays.asList(10, 1, 3, 4, 5, 6, 7), ids(rs));
		// Positions 2 and 3 now hold ids 3 and 4.
		List<RowVO> sub = rs.getSubData(2, 3);
		assertEquals(Arrays.asList(3, 4), Arrays.asList(sub.get(0).getInteger("id"), sub.get(1).getInteger("id")));

		List<CompareValue> conds = new ArrayList<CompareValue>();
		conds.add(new CompareValue("dept", "a"));
		conds.add(new CompareValue("amount", "5.5"));
		// Only id 5 has dept a and amount 5.5; id 1 no longer matches because its dept became y.
		assertEquals(Integer.valueOf(5), rs.find(conds).getInteger("id"));
		assertEquals(Arrays.asList(3, 5), ids(rs.query("dept", "a")));
		rs.createIndex("dept");
		// The bean row, id 6, gets no dept from the bean and sorts first in descending order,
		// ahead of z; ties within dept a are broken by id, 5 before 3.
		assertEquals(Arrays.asList(6, 10, 1, 7, 4, 5, 3), ids(rs.sort(SORTTYPE.desc, "dept", "id")));
		// The distinct depts are z, y, a, b, c and the bean row's empty value, six in all.
		assertEquals(6, rs.distinct("dept").size());
		assertEquals(7, rs.sub("dept", "id").size());
		// Dept a now holds ids 3 and 5, so amount sums to 3.5 + 5.5 = 9 over 2 rows, and the count
		// lands in a column named RecordSetVO_COUNT.
		RowVO sumA = rs.sum(new String[] { "amount" }, "dept").find("dept", "a");
		assertEquals(0, new BigDecimal("9").compareTo(sumA.getBigDecimal("amount")));
		assertEquals(Long.valueOf(2), sumA.getLong("RecordSetVO_COUNT"));
		assertEquals(Long.valueOf(7), rs.sum("amount").getRowVO(0).getLong("RecordSetVO_COUNT"));
		// Index 5 is the bean row; when the constructor gets no scale, its amount 6 comes back as
		// 6.0000.
		assertEquals(new BigDecimal("6.0000"), ((Bean) rs.toPojos(Bean.class).get(5)).getAmount());

		rs.addField("note", DataType.STRING);
		rs.getRowVO(0).setValue("note", "n");
		assertEquals("n", rs.getRowVO(0).getString("note"));
		rs.removeField("note");
		assertEquals(3, rs.getFieldsSize());
	}

	@Test(timeout = 20000)
	public void aSetAddedToItselfDoublesOnce() throws Exception {
		PersistenceRecordSetVO rs = sample();
		// The timeout makes a self-add that kept reading rows it had just appended fail instead of
		// hanging; the expected list shows the five rows copied exactly once.
		rs.add(rs);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 1, 2, 3, 4, 5), ids(rs));
	}

	@Test
	public void xmlRoundTrips() throws Exception {
		// The name carries every XML special character and a non-ASCII letter; 6 and 100 are the
		// decimal scale and the maximum text length, written as the s and cl attributes checked
		// below.
		PersistenceRecordSetVO rs = new PersistenceRecordSetVO("q\"<>&' \u00e9", fields(), 6, 100);
		rs.add(new RecordVO().add("id", 1).add("dept", "x & \u4e2d").add("amount", "1.123456"));
		// An empty row and a row with only an id check that missing values survive the round trip.
		rs.add(new RowVO(rs));
		rs.add(new RecordVO().add("id", 2));
		rs.createIndex("dept", "id");
		// Each of the three XML forms must parse back to an equal set that produces the same plain
		// XML.
		for (String xml : new String[] { rs.toXml().toString(), rs.toRichXml(1).toString(), rs.toFullXml() }) {
			PersistenceRecordSetVO back = PersistenceRecordSetVO.toInstance(xml);
			assertEquals(rs, back);
			assertEquals(rs.toXml().toString(), back.toXml().toString());
		}
		assertTrue(rs.toXml().indexOf(" s=\"6\" cl=\"100\"") > 0);
	}

	@Test
	public void scaleReachesTheTableAndItsResults() throws Exception {
		PersistenceRecordSetVO rs = new PersistenceRecordSetVO("scaled", fields(), 6, 100);
		rs.add(new RecordVO().add("id", 1).add("amount", "1.123456"));
		rs.add(new RecordVO().add("id", 2).add("amount", "2.000001"));
		assertEquals(2, rs.getAllData().size());
		assertEquals(new BigDecimal("1.123456"), rs.getRowVO(0).getBigDecimal("amount"));
		assertEquals(Integer.valueOf(1), rs.find("id", 1).getInteger("id"));
		assertEquals(new BigDecimal("1.123456"), rs.query("id", 1).getRowVO(0).getBigDecimal("amount"));
		assertEquals(new BigDecimal("1.123456"), rs.sort(SORTTYPE.desc, "id").getRowVO(1).getBigDecimal("amount"));
		// The sum is 1.123456 + 2.000001 = 3.123457, kept at the six-place scale.
		assertEquals(new BigDecimal("3.123457"), rs.sum("amount").getRowVO(0).getBigDecimal("amount"));
	}

	@Test
	public void clearFieldsDropsTheColumns() throws Exception {
		PersistenceRecordSetVO rs = sample();
		rs.clearFields();
		assertEquals(0, rs.getFieldsSize());
		// With no columns left, id can be added again with a different type, LONG, and takes a
		// long value.
		rs.addField("id", DataType.LONG);
		rs.add(new RecordVO().add("id", 5L));
		assertEquals(Long.valueOf(5), rs.getRowVO(0).getLong("id"));
	}

	@Test
	public void errorPaths() throws Exception {
		PersistenceRecordSetVO rs = sample();
		try {
			// Querying or summing a field the set lacks raises ModelException.
			rs.query("none", 1);
			fail();
		}
		catch (ModelException e) {
		}
		try {
			rs.sum(new String[] { "none" });
			fail();
		}
		catch (ModelException e) {
		}
		// One document has only a name attribute and no content, the other the wrong root element;
		// both must raise XmlException, while a null document yields null.
		for (String xml : new String[] { "<persistenceRecordSetVO n=\"x\"></persistenceRecordSetVO>", "<recordSetVO/>" }) {
			try {
				PersistenceRecordSetVO.toInstance(xml);
				fail(xml);
			}
			catch (XmlException e) {
			}
		}
		assertNull(PersistenceRecordSetVO.toInstance(null));

		// The maximum text length is 3: "too long" has 8 characters and is refused with
		// IllegalArgumentException, while "abc" fits.
		PersistenceRecordSetVO narrow = new PersistenceRecordSetVO("narrow", fields(), 4, 3);
		try {
			narrow.add(new RecordVO().add("id", 1).add("dept", "too long"));
			fail();
		}
		catch (IllegalArgumentException e) {
		}
		narrow.add(new RecordVO().add("id", 1).add("dept", "abc"));
		try {
			narrow.getRowVO(0).setValue("dept", "too long");
			fail();
		}
		catch (IllegalArgumentException e) {
		}
		// The refused add left no row behind, and the refused setValue left "abc" unchanged.
		assertEquals(Arrays.asList(1), ids(narrow));
		assertEquals("abc", narrow.getRowVO(0).getString("dept"));
	}
}
