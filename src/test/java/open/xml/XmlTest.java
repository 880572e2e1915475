/*
 * Round-trips Order beans and simple values through XmlWriter and XmlReader. It covers the
 * writer's option and unicode flags, excluded properties, root names, streams, files, bare lists
 * and a declared encoding. It also checks that bad input raises XmlException. A map from list
 * property names to element classes tells the reader what each list holds.
 */
package open.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlTest {
	/**
	 * List element types are erased at runtime, so the reader looks up the element class for
	 * "lines" and "IDs" here.
	 */
	private static final Map<String, Class<?>> DEFINES = new HashMap<String, Class<?>>();
	static {
		DEFINES.put("lines", Order.Line.class);
		DEFINES.put("IDs", String.class);
	}

	private static Order order() {
		Order order = new Order();
		// The note mixes text that looks like an entity, quotes, a tag, a bare ampersand,
		// non-ASCII letters, a newline, a tab and a carriage return. All of them must survive
		// writing and reading unchanged.
		order.setNote("x &lt; y \"quoted\" <b> & \u00e9\u4e2d\nline2\tend\r");
		order.setTotal(new BigDecimal("1234.50"));
		// Fractional seconds are included so the round trip must keep milliseconds.
		order.setPlaced(Timestamp.valueOf("2024-01-02 03:04:05.678"));
		order.setPaid(true);
		Order parent = new Order();
		parent.setNote("parent");
		parent.setId(9L);
		parent.setIDs(Arrays.asList("k1"));
		order.setParent(parent);
		order.setLines(Arrays.asList(new Order.Line("a", 1), new Order.Line("b", 2)));
		order.setIDs(Arrays.asList("r1", "r2"));
		return order;
	}

	private static void assertSameOrder(Order expected, Order actual) {
		assertEquals(expected.getId(), actual.getId());
		assertEquals(expected.getNote(), actual.getNote());
		assertEquals(0, expected.getTotal().compareTo(actual.getTotal()));
		assertEquals(expected.getPlaced(), actual.getPlaced());
		assertEquals(expected.isPaid(), actual.isPaid());
		assertEquals(expected.getParent().getNote(), actual.getParent().getNote());
		assertEquals(Long.valueOf(9), actual.getParent().getId());
		assertEquals(2, actual.getLines().size());
		assertEquals("b", actual.getLines().get(1).getSku());
		assertEquals(2, actual.getLines().get(1).getQty());
		assertEquals(Arrays.asList("r1", "r2"), actual.getIDs());
	}

	@Test
	public void writesAndReadsBeansInBothModes() throws Exception {
		// All four combinations of the two flags are tried. The reader gets the same flags as the
		// writer.
		for (boolean option : new boolean[] { true, false }) {
			for (boolean unicode : new boolean[] { true, false }) {
				XmlWriter writer = new XmlWriter(option, unicode);
				String xml = writer.writeString(order());
				assertTrue(xml.startsWith(XmlWriter.TITLE));
				assertSameOrder(order(), (Order) new XmlReader(option, unicode).readString(xml, Order.class, DEFINES));
				// writeNoTitle yields the document without the TITLE prefix that writeString puts
				// in front.
				assertEquals(xml.substring(XmlWriter.TITLE.length()), writer.writeNoTitle(order()).toString());
			}
		}
	}

	@Test
	public void writesToStreamsFilesListsAndNamedRoots() throws Exception {
		// The list names the properties to leave out. "note" drops Order's note, and
		// "open.xml.order$line.qty" drops Line's qty. The xml is then checked for the missing
		// note= and qty= text.
		XmlWriter writer = new XmlWriter(Arrays.asList("note", "open.xml.order$line.qty"), true);
		writer.setRootName("order");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.writeStream(order(), out);
		String xml = out.toString("UTF-8");
		assertTrue(xml, xml.contains("<order "));
		assertFalse(xml, xml.contains("note="));
		assertFalse(xml, xml.contains("qty="));
		XmlReader reader = new XmlReader();
		// The one-argument writeStream returns a stream that the reader can take directly.
		Order back = (Order) reader.readStream(writer.writeStream(order()), Order.class, DEFINES);
		assertNull(back.getNote());
		// qty was never written, so it reads back as the int default 0.
		assertEquals(0, back.getLines().get(0).getQty());

		File file = File.createTempFile("order", ".xml");
		try {
			new XmlWriter().writeFile(order(), file.getPath());
			assertSameOrder(order(), (Order) reader.readFile(file.getPath(), Order.class, DEFINES));
		}
		finally {
			file.delete();
		}

		List<Order.Line> lines = new ArrayList<Order.Line>(order().getLines());
		String listXml = new XmlWriter().write(lines).toString();
		Map<String, Class<?>> defines = new HashMap<String, Class<?>>();
		// For a bare list, the element type is keyed by the list's simple class name instead of a
		// property name.
		defines.put("ArrayList", Order.Line.class);
		List<?> linesBack = (List<?>) reader.readString(listXml, ArrayList.class, defines);
		assertEquals("a", ((Order.Line) linesBack.get(0)).getSku());
	}

	@Test
	public void simpleValuesReadBack() throws Exception {
		Object[] values = { 5, 6L, new BigDecimal("7.25"), Boolean.TRUE, Date.valueOf("2024-01-02"), Time.valueOf("03:04:05"),
				Timestamp.valueOf("2024-01-02 03:04:05.678"), "text" };
		for (boolean option : new boolean[] { true, false }) {
			for (Object value : values) {
				String xml = new XmlWriter(option).writeString(value);
				// Each simple value must read back equal when the reader is given its class, in
				// both option modes.
				assertEquals(xml, value, new XmlReader(option).readString(xml, value.getClass()));
			}
		}
	}

	@Test
	public void stringsAreReadInTheEncodingTheyDeclare() throws Exception {
		Order order = new Order();
		order.setNote("\u00e9t\u00e9");
		// The writer declares ISO-8859-1. The reader must decode using that declared encoding to
		// get the accented text back.
		String xml = new XmlWriter(true, false, "1.0", "ISO-8859-1").writeString(order);
		assertEquals("\u00e9t\u00e9", ((Order) new XmlReader(true, false).readString(xml, Order.class)).getNote());
	}

	@Test
	public void anInstanceWithNoBodyIsAnXmlException() throws Exception {
		XmlWriter writer = new XmlWriter();
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) {
					// An Object with no properties has no body to write, and both writeString and
					// writeStream reject it.
					writer.writeString(new Object());
				}
				else {
					writer.writeStream(new Object(), new ByteArrayOutputStream());
				}
				fail();
			}
			catch (XmlException e) {
			}
		}
	}

	@Test
	public void malformedXmlIsAnXmlException() throws Exception {
		try {
			// An element that is never closed is malformed. A file that does not exist also
			// surfaces as XmlException.
			new XmlReader().readString("<Order id=\"1\">", Order.class);
			fail();
		}
		catch (XmlException e) {
		}
		try {
			new XmlReader().readFile("no/such/file.xml", Order.class);
			fail();
		}
		catch (XmlException e) {
		}
	}
}
