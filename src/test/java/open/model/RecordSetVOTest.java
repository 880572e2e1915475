/*
 * Tests the in-memory RecordSetVO together with RecordVO, RowVO, Field, MulripleVO, Stat and the
 * annotation-driven VOFactory. Most tests start from sample(), five rows whose ids 1 to 5
 * alternate between depts a and b, and read results back through ids(), which lists the id column
 * in row order. The cases cover typed storage and conversion, bean mapping, sorting, indexed and
 * unindexed lookups, grouping and sums, and XML round trips of text full of special characters.
 * They also cover equality with hash codes and the exceptions raised on unknown fields or bad
 * input. xmlRoundTrips changes the static Field unicode switch and restores it in finally, so the
 * other tests see the default.
 */
package open.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import open.model.Field.DataType;
import open.model.IRecordSetVO.SORTTYPE;
import open.model.search.CompareValue;
import open.model.stat.Stat;
import open.model.type.FieldDefine;
import open.model.type.MRecordSetVOType;
import open.model.type.MulripleVOType;
import open.model.type.RecordSetVOType;
import open.model.type.RecordVOType;
import open.model.type.VOFactory;
import open.xml.XmlException;

import org.junit.Test;

public class RecordSetVOTest {
	/** Rows of (id, dept, amount): dept a has 1, 3, 5; b has 2, 4. */
	static RecordSetVO sample() throws ModelException {
		RecordSetVO rs = new RecordSetVO("sample");
		rs.addField("id", DataType.INTEGER);
		rs.addField("dept", DataType.STRING);
		rs.addField("amount", DataType.BIGDECIMAL);
		String[] depts = { "a", "b", "a", "b", "a" };
		for (int i = 0; i < depts.length; i++) {
			// Each row is built as a RowVO tied to the set and then added; amounts are written
			// with two decimals, 1.50 to 5.50, and sums such as 10.50 keep that scale.
			RowVO row = new RowVO(rs);
			row.setValue("id", i + 1);
			row.setValue("dept", depts[i]);
			row.setValue("amount", (i + 1) + ".50");
			rs.add(row);
		}
		return rs;
	}

	private static List<Integer> ids(IRecordSetVO rs) {
		List<Integer> ids = new ArrayList<Integer>();
		// Reads by position, so any IRecordSetVO, including sort and query results, can be
		// flattened; getInteger also reads LONG ids, as in the people set below.
		for (int i = 0; i < rs.size(); i++) {
			ids.add(rs.getRowVO(i).getInteger("id"));
		}
		return ids;
	}

	@Test
	public void buildsAndUsesARecordSet() throws Exception {
		RecordSetVO rs = new RecordSetVO("all");
		DataType[] types = DataType.values();
		// Adds one field per DataType, named by the lower-cased constant, so fields and values
		// line up by index.
		for (DataType type : types) {
			rs.addField(type.name().toLowerCase(), type);
		}
		RowVO row = new RowVO(rs);
		// The values are strings in DataType.values() order; the getters below return each one
		// typed, by name and by index.
		Object[] values = { "true", "text", "7", "8", "1.5", "2.5", "9", "3.25", "2024-01-02 03:04:05", "2024-01-02 03:04:05.678",
				"03:04:05", "x" };
		for (int i = 0; i < types.length; i++) {
			row.setValue(rs.getField(i).getName(), values[i]);
		}
		rs.add(row);
		RowVO stored = rs.getRowVO(0);
		assertEquals(Boolean.TRUE, stored.getBoolean("boolean"));
		assertEquals("text", stored.getString(1));
		assertEquals(Integer.valueOf(7), stored.getInteger("integer"));
		assertEquals(Long.valueOf(8), stored.getLong(3));
		assertEquals(Float.valueOf(1.5f), stored.getFloat("float"));
		assertEquals(Double.valueOf(2.5), stored.getDouble("double"));
		assertEquals(BigInteger.valueOf(9), stored.getBigInteger("biginteger"));
		assertEquals(new BigDecimal("3.25"), stored.getBigDecimal(7));
		// The DATE field keeps the time of day: its getTime equals that of the full timestamp, not
		// midnight.
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05").getTime(), stored.getDate("date").getTime());
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.678"), stored.getTimestamp("timestamp"));
		assertEquals(Time.valueOf("03:04:05"), stored.getTime("time"));
		assertEquals("x", stored.getValue("other"));

		RecordSetVO people = new RecordSetVO();
		people.addField("id", DataType.LONG).addField("name", DataType.STRING).addField("amount", DataType.BIGDECIMAL);
		// Rows come from a bean, a record and another set built on the same fields; the int id 2
		// reads back as Long because the field is LONG.
		people.add(new Bean(1, "ann", "1.10"));
		people.add(new RecordVO().add("id", 2).add("name", "bob"));
		RecordSetVO other = new RecordSetVO(people.getFields());
		other.add(new Bean(3, "cy", "3"));
		people.add(other);
		// Inserting at 0 shifts the others, giving ids 0, 1, 2, 3; set(2) then replaces bob with
		// bea, and remove(0) drops zed, leaving ids 1, 2, 3.
		people.add(0, new Bean(0, "zed", "0"));
		assertEquals(Arrays.asList(0, 1, 2, 3), ids(people));
		assertEquals(Long.valueOf(2), people.getRowVO(2).getValue("id"));
		people.set(2, new Bean(2, "bea", "2"));
		people.remove(0);
		assertEquals("bea", people.getSubData(1, 2).get(0).getString("name"));
		assertEquals("cy", people.toRecordVOs().get(2).getValue("name"));
		// toPojos copies by property name, and the amount keeps its scale, 1.10.
		Bean bean = (Bean) people.toPojos(Bean.class).get(0);
		assertEquals(1, bean.getId());
		assertEquals(new BigDecimal("1.10"), bean.getAmount());
		assertEquals(3, people.size());
	}

	@Test
	public void singleRecord() throws Exception {
		// The three-argument add sets the type directly; the two-argument add takes it from the
		// value.
		RecordVO record = new RecordVO().add("a", 1).add("b", "x", DataType.STRING);
		// add(0, ...) inserts at the front, giving the order c, a, b, and 2.5 makes c a DOUBLE.
		record.add(0, "c", 2.5);
		assertEquals(Arrays.asList("c", "a", "b"), Arrays.asList(record.getField(0).getName(), record.getField(1).getName(),
				record.getField(2).getName()));
		assertEquals(DataType.DOUBLE, record.getField("c").getType());
		record.remove("a");
		assertEquals(2, record.size());
		// A removed field reads as null rather than failing.
		assertNull(record.getValue("a"));

		Bean bean = new Bean(4, "dee", "4.5");
		bean.setURL("http://x");
		// A bean's properties become fields; getURL gives the name URL, because JavaBeans keeps a
		// name that starts with two capitals as it is.
		RecordVO fromBean = new RecordVO(bean);
		assertEquals("dee", fromBean.getValue("name"));
		assertEquals("http://x", fromBean.getValue("URL"));
		Bean back = (Bean) fromBean.toPojo(Bean.class);
		assertEquals(4, back.getId());
		assertEquals("http://x", back.getURL());

		RecordSetVO rs = sample();
		// A record built from a row copies the row's values and field types.
		RecordVO fromRow = new RecordVO(rs.getRowVO(1));
		assertEquals("b", fromRow.getValue("dept"));
		assertEquals(DataType.BIGDECIMAL, fromRow.getField("amount").getType());
	}

	@Test
	public void sortsAscendingAndDescending() throws Exception {
		RecordSetVO small = sample();
		// Descending on dept, then amount: the b rows 4, 2, then the a rows 5, 3, 1.
		assertEquals(Arrays.asList(4, 2, 5, 3, 1), ids(small.sort(SORTTYPE.desc, "dept", "amount")));
		// Fields can also be given by index, 1 for dept and 0 for id.
		assertEquals(Arrays.asList(1, 3, 5, 2, 4), ids(small.sort(SORTTYPE.asc, 1, 0)));
		// sort returns a new set, and the source keeps its order.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(small));

		RecordSetVO big = new RecordSetVO();
		big.addField("id", DataType.INTEGER);
		for (int i = 0; i < 50; i++) {
			// 37 and 50 share no factor, so (i*37)%50 visits each of 0 to 49 once, in shuffled
			// order.
			big.add(new RecordVO().add("id", (i * 37) % 50));
		}
		List<Integer> ascending = ids(big.sort(SORTTYPE.asc, "id"));
		List<Integer> descending = ids(big.sort(SORTTYPE.desc, "id"));
		for (int i = 0; i < 50; i++) {
			assertEquals(Integer.valueOf(i), ascending.get(i));
			assertEquals(Integer.valueOf(49 - i), descending.get(i));
		}
	}

	/**
	 * The timeout fails the test if sorting 20000 rows, or rows whose keys are all equal, takes
	 * too long.
	 */
	@Test(timeout = 20000)
	public void largeSortedSetsAndEqualKeysSort() throws Exception {
		RecordSetVO big = new RecordSetVO();
		big.addField("id", DataType.INTEGER).addField("k", DataType.INTEGER);
		for (int i = 0; i < 20000; i++) {
			big.add(new RecordVO().add("id", i).add("k", 0));
		}
		assertEquals(Integer.valueOf(19999), big.sort(SORTTYPE.desc, "id").getRowVO(0).getInteger("id"));
		// Every k is 0, so every comparison ties, yet no row may be lost.
		assertEquals(20000, big.sort(SORTTYPE.asc, "k").size());
	}

	@Test
	public void queriesAndFindsWithAndWithoutAnIndex() throws Exception {
		// The same assertions must hold with and without an index on dept and amount, including
		// after the set is changed.
		for (boolean indexed : new boolean[] { false, true }) {
			RecordSetVO rs = sample();
			if (indexed) {
				rs.createIndex("dept", "amount");
			}
			assertEquals(Arrays.asList(2, 4), ids(rs.query("dept", "b")));
			List<CompareValue> conds = new ArrayList<CompareValue>();
			conds.add(new CompareValue("dept", "a"));
			// A BigDecimal condition matches the stored 3.50.
			conds.add(new CompareValue("amount", new BigDecimal("3.50")));
			assertEquals(Integer.valueOf(3), rs.find(conds).getInteger("id"));
			RowVO added = new RowVO(rs);
			added.setValue("id", 6);
			added.setValue("dept", "b");
			rs.add(added);
			rs.getRowVO(0).setValue("dept", "b");
			rs.set(1, new RecordVO().add("id", 7).add("dept", "c").add("amount", "1"));
			// The rows are now 1(b), 7(c), 4(b), 5(a), 6(b): position 1 held id 2 before set, and
			// remove(2) drops id 3.
			rs.remove(2);
			// The TreeSet sorts the ids, so the check does not depend on the order in which an
			// indexed query returns rows.
			assertEquals(Arrays.asList(1, 4, 6), new ArrayList<Integer>(new java.util.TreeSet<Integer>(ids(rs.query("dept", "b")))));
			assertEquals(Integer.valueOf(7), rs.find("dept", "c").getInteger("id"));
			assertNull(rs.find("dept", "z"));
			rs.clearIndex();
			// After clearIndex, a string condition still finds the BigDecimal 5.50.
			assertEquals(Integer.valueOf(5), rs.find("amount", "5.50").getInteger("id"));
		}
	}

	@Test
	public void distinctSubAndGroup() throws Exception {
		RecordSetVO rs = sample();
		// There are two distinct depts, and the result holds only the dept field.
		IRecordSetVO depts = rs.distinct("dept");
		assertEquals(2, depts.size());
		assertEquals(1, depts.getFieldsSize());
		// sub orders by dept, then id, so the a rows fill positions 0 to 2 and b starts at 3.
		RecordSetVO sub = rs.sub("dept", "id");
		assertEquals(5, sub.size());
		assertEquals("a", sub.getRowVO(0).getString("dept"));
		assertEquals("b", sub.getRowVO(3).getString("dept"));
		// group puts each dept's rows together, a (1, 3, 5) before b (2, 4).
		assertEquals(Arrays.asList(1, 3, 5, 2, 4), ids(rs.group("dept")));
	}

	@Test
	public void statistics() throws Exception {
		RecordSetVO rs = sample();
		// Dept a gives 1.50 + 3.50 + 5.50 = 10.50 over 3 rows, with the count in the Stat.COUNT
		// column.
		IRecordSetVO byDept = rs.sum(new String[] { "amount" }, "dept");
		assertEquals(2, byDept.size());
		RowVO a = byDept.find("dept", "a");
		assertEquals(new BigDecimal("10.50"), a.getBigDecimal("amount"));
		assertEquals(Long.valueOf(3), a.getLong(Stat.COUNT));
		// Without group fields the result is a single row: amounts total 17.50, ids 1 + 2 + 3 + 4
		// + 5 = 15, and the count is 5.
		RowVO total = rs.sum("amount", "id").getRowVO(0);
		assertEquals(new BigDecimal("17.50"), total.getBigDecimal("amount"));
		assertEquals(Integer.valueOf(15), total.getInteger("id"));
		assertEquals(Long.valueOf(5), total.getLong(Stat.COUNT));
		assertEquals(Long.valueOf(5), new Stat(rs).count().getRowVO(0).getLong(Stat.COUNT));
	}

	@Test
	public void xmlRoundTrips() throws Exception {
		// The text mixes XML special characters, already-escaped entities that must come back
		// literally, line-break and tab characters, and non-ASCII letters.
		String text = "q\"<>&' x &lt; AT&amp;T\n\r\t \u00e9\u4e2d";
		for (boolean unicode : new boolean[] { true, false }) {
			// Field.setUnicode is static, so each pass runs in try and the finally sets it back to
			// true.
			Field.setUnicode(unicode);
			try {
				Field field = new Field("f" + text, DataType.STRING);
				assertEquals(field, Field.toInstance(field.toFullXml()));

				RecordVO record = new RecordVO().add("s", text).add("n", 5).add("d", new BigDecimal("1.25"));
				RecordVO recordBack = RecordVO.toInstance(record.toFullXml());
				assertEquals(text, recordBack.getValue("s"));
				assertEquals(record.getValue("d"), recordBack.getValue("d"));

				RecordSetVO rs = sample();
				rs.setName(text);
				rs.getRowVO(0).setValue("dept", text);
				// An empty row at position 2 checks that null values survive serialization.
				rs.add(2, new RowVO(rs));
				rs.createIndex("dept");
				// RowVO.toInstance needs the owning set to read a row back.
				RowVO rowBack = RowVO.toInstance(rs.getRowVO(0).toFullXml(), rs);
				assertEquals(rs.getRowVO(0), rowBack);
				// Both the XML builder and the full form must rebuild an equal set whose index
				// still serves a lookup by the special text.
				for (String xml : new String[] { rs.toXml().toString(), rs.toFullXml() }) {
					RecordSetVO back = RecordSetVO.toInstance(xml);
					assertEquals(rs, back);
					assertEquals(text, back.getName());
					assertEquals(Integer.valueOf(1), back.find("dept", text).getInteger("id"));
				}

				// A MulripleVO pairs one record with named record sets; the record and both sets
				// must survive the round trip.
				MulripleVO mvo = new MulripleVO(record, "detail", rs);
				mvo.addRecordSet("other", sample());
				MulripleVO mvoBack = MulripleVO.toInstance(mvo.toFullXml());
				assertEquals(2, mvoBack.getRecordSets().size());
				assertEquals(text, mvoBack.getRecordVO().getValue("s"));
				assertEquals(rs, mvoBack.getRecordSet("detail"));
				// Parsing toXml and serializing again must give the same text.
				assertEquals(mvo.toXml().toString(), MulripleVO.toInstance(mvo.toXml().toString()).toXml().toString());
			}
			finally {
				Field.setUnicode(true);
			}
		}
	}

	@Test
	public void equalValueObjectsHashAlike() throws Exception {
		RecordSetVO rs = sample();
		RecordSetVO copy = RecordSetVO.toInstance(rs.toFullXml());
		RecordVO record = new RecordVO().add("n", 5);
		MulripleVO mvo = new MulripleVO(record, "detail", sample());
		// Each pair is an object and its copy through full XML; equal objects must also hash
		// alike.
		Object[][] pairs = { { rs.getRowVO(0), copy.getRowVO(0) }, { record, RecordVO.toInstance(record.toFullXml()) }, { rs, copy },
				{ mvo, MulripleVO.toInstance(mvo.toFullXml()) } };
		for (Object[] pair : pairs) {
			assertEquals(pair[0], pair[1]);
			assertEquals(pair[0].hashCode(), pair[1].hashCode());
		}
	}

	@Test
	public void masterAndDetails() throws Exception {
		MulripleVO mvo = new MulripleVO(new RecordVO().add("no", 1));
		mvo.addRecordSet("lines", sample());
		mvo.addRecordSet("notes", new RecordSetVO());
		// Adding under an existing name replaces the set, so lines ends up with the 3 dept-a rows.
		mvo.addRecordSet("lines", sample().query("dept", "a"));
		assertEquals(3, mvo.getRecordSet("lines").size());
		// notes sits at position 0, so the replaced lines set no longer comes first.
		assertEquals("notes", mvo.getRecordSet(0).getName());
		mvo.removeRecordSet("notes");
		assertEquals(1, mvo.getRecordSets().size());
		assertEquals(1, mvo.getRecordVO().getValue("no"));
	}

	/**
	 * The annotations describe fields for VOFactory: a record, a record set, and a master record
	 * with one named detail set; the class itself has no body.
	 */
	@RecordVOType(field = { @FieldDefine(name = "no", type = DataType.INTEGER) })
	@RecordSetVOType(field = { @FieldDefine(name = "sku", type = DataType.STRING), @FieldDefine(name = "qty", type = DataType.LONG) })
	@MulripleVOType(recordVO = @RecordVOType(field = { @FieldDefine(name = "no", type = DataType.INTEGER) }), recordVOSets = {
			@MRecordSetVOType(name = "lines", field = { @FieldDefine(name = "sku", type = DataType.STRING) }) })
	static class Annotated {
	}

	@Test
	public void emptyValueObjectsFromAnnotations() throws Exception {
		RecordVO record = VOFactory.getVO(Annotated.class.getAnnotation(RecordVOType.class));
		assertEquals(DataType.INTEGER, record.getField("no").getType());
		// The VOType argument picks the concrete class, here RecordSetVO.
		IRecordSetVO rs = VOFactory.getVO(Annotated.class.getAnnotation(RecordSetVOType.class), MRecordSetVOType.VOType.RECORDSETVO);
		assertTrue(rs instanceof RecordSetVO);
		assertEquals(DataType.LONG, rs.getField("qty").getType());
		MulripleVO mvo = VOFactory.getVO(Annotated.class.getAnnotation(MulripleVOType.class));
		assertNotNull(mvo.getRecordVO().getField("no"));
		assertEquals(DataType.STRING, mvo.getRecordSet("lines").getField("sku").getType());
	}

	@Test
	public void recordFromARowTakesOnlyItsValues() throws Exception {
		RecordSetVO rs = new RecordSetVO();
		rs.addField("a", DataType.STRING).addField("b", DataType.STRING);
		RowVO row = new RowVO(rs);
		row.setValue("b", "x");
		RecordVO record = new RecordVO(row);
		// The unset field a is left out, so the record holds only b.
		assertEquals(1, record.size());
		assertEquals("x", record.getValue("b"));
	}

	@Test
	public void fieldsConvertBetweenTypes() throws Exception {
		Timestamp ts = Timestamp.valueOf("2024-01-02 03:04:05.123456789");
		// A TIMESTAMP field keeps the nanoseconds, and a TIME value passes through unchanged.
		assertEquals(ts, new Field("t", DataType.TIMESTAMP).convert(ts));
		assertEquals(Time.valueOf("03:04:05"), new Field("t", DataType.TIME).convert(Time.valueOf("03:04:05")));
		// Converting a timestamp for a DATE field yields exactly java.sql.Date.
		assertEquals(Date.class, new Field("d", DataType.DATE).convert(ts).getClass());

		RecordSetVO rs = new RecordSetVO();
		rs.addField("d", DataType.DOUBLE).addField("f", DataType.FLOAT).addField("i", DataType.BIGINTEGER);
		RowVO row = new RowVO(rs);
		row.setValue("d", 4.0d);
		row.setValue("f", 8.0f);
		// The whole DOUBLE and FLOAT values read back as BigInteger 4 and 8.
		assertEquals(BigInteger.valueOf(4), row.getBigInteger("d"));
		assertEquals(BigInteger.valueOf(8), row.getBigInteger("f"));
		// A whole double, a whole float and a BigDecimal with a zero fraction, 3.00, are each
		// stored in the BIGINTEGER field as the matching integer.
		Object[][] cases = { { 3.0d, 3 }, { 7.0f, 7 }, { new BigDecimal("3.00"), 3 } };
		for (Object[] c : cases) {
			row.setValue("i", c[0]);
			assertEquals(BigInteger.valueOf((Integer) c[1]), row.getValue("i"));
		}
	}

	@Test
	public void indexRemovalKeepsTheOtherKeys() throws Exception {
		RecordSetVO keys = new RecordSetVO();
		keys.addField("k", DataType.INTEGER);
		for (int k : new int[] { 1, 5, 2, 4, 3 }) {
			keys.add(new RecordVO().add("k", k));
		}
		keys.createIndex("k");
		// remove(1) drops key 5, and the index must still find 2 and no longer find 5.
		keys.remove(1);
		assertEquals(Integer.valueOf(2), keys.find("k", 2).getInteger("k"));
		assertNull(keys.find("k", 5));
	}

	@Test
	public void otherFieldsCompareByValue() throws Exception {
		RecordSetVO others = new RecordSetVO();
		others.addField("o", DataType.OTHER);
		others.add(new RecordVO().add("o", Long.valueOf(42)));
		// An OTHER field matches by value, so a separate Long 42 finds the stored one.
		assertEquals(Long.valueOf(42), others.find("o", 42L).getValue("o"));
	}

	@Test
	public void beansMapByJavaBeansNames() throws Exception {
		Bean bean = new Bean(1, "u", "1");
		bean.setURL("http://u");
		RecordSetVO urls = new RecordSetVO();
		urls.addField("URL", DataType.STRING);
		// The URL field is filled from getURL and written back through setURL.
		urls.add(bean);
		assertEquals("http://u", urls.getRowVO(0).getString("URL"));
		assertEquals("http://u", ((Bean) urls.toPojos(Bean.class).get(0)).getURL());
	}

	@Test
	public void errorPaths() throws Exception {
		RecordSetVO rs = sample();
		try {
			// Grouping, sub, grouped sums and plain sums on an unknown field each raise
			// ModelException.
			rs.group("none");
			fail();
		}
		catch (ModelException e) {
		}
		try {
			rs.sub("dept", "none");
			fail();
		}
		catch (ModelException e) {
		}
		try {
			rs.sum(new String[] { "amount" }, "none");
			fail();
		}
		catch (ModelException e) {
		}
		try {
			rs.sum("none");
			fail();
		}
		catch (ModelException e) {
		}
		RecordSetVO words = new RecordSetVO();
		words.addField("id", DataType.STRING);
		words.add(new RecordVO().add("id", "x"));
		try {
			// The cast selects the add that takes an IRecordSetVO; the STRING id "x" does not fit
			// the INTEGER id field, so the add is refused with IllegalArgumentException.
			rs.add((IRecordSetVO) words);
			fail();
		}
		catch (IllegalArgumentException e) {
		}
		// Each input, an unclosed tag, a bare field element or null, passes if either parse throws
		// XmlException before fail is reached.
		for (String xml : new String[] { "<recordSetVO>", "<f t=\"STRING\"/>", null }) {
			try {
				RecordSetVO.toInstance(xml);
				Field.toInstance(xml);
				fail();
			}
			catch (XmlException e) {
			}
		}
	}
}
