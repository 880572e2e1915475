/*
 * Exercises ClassMethod on the Item bean. It lists getter and setter properties and sets values
 * through type conversion. It finds overloaded methods by parameter types or by parameter names
 * read from the class file, and it invokes what it finds.
 */
package open.tools.classmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ClassMethodTest {
	/**
	 * Its properties cover a primitive, BigDecimal, String, boolean, a generic List, a primitive
	 * array and a Date. The two add overloads and price are methods that are not properties.
	 */
	public static class Item {
		private int count;
		private BigDecimal price;
		private String label;
		private boolean active;
		private List<Integer> sizes;
		private long[] codes;
		private java.util.Date at;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public List<Integer> getSizes() {
			return sizes;
		}

		/**
		 * The List's element type is erased at runtime, so this annotation tells setProperty to
		 * convert each element to Integer.
		 */
		@GenericType(type = Integer.class)
		public void setSizes(List<Integer> sizes) {
			this.sizes = sizes;
		}

		public long[] getCodes() {
			return codes;
		}

		public void setCodes(long[] codes) {
			this.codes = codes;
		}

		public java.util.Date getAt() {
			return at;
		}

		public void setAt(java.util.Date at) {
			this.at = at;
		}

		public int add(int first, int second) {
			return first + second;
		}

		public String add(String text, long times) {
			return text + times;
		}

		/**
		 * The local variable inside the branch sits among the parameters in the local variable
		 * table. The names still have to come back as the three parameters only.
		 */
		public String price(String zone, double weightKg, boolean express) {
			if (express) {
				String tag = "express ";
				return tag + zone + weightKg;
			}
			return zone + weightKg;
		}
	}

	private static Set<String> names(List<ClassMethodDefine> defines) {
		Set<String> names = new HashSet<String>();
		for (ClassMethodDefine define : defines) {
			names.add(define.getName());
		}
		return names;
	}

	@Test
	public void beanPropertiesAreReadAndConverted() throws Exception {
		// add and price take parameters and do not follow the get or set pattern, so only the
		// seven bean properties are listed. Getters and setters must name the same set.
		assertEquals(new HashSet<String>(Arrays.asList("count", "price", "label", "active", "sizes", "codes", "at")),
				names(ClassMethod.getGetMethods(Item.class)));
		assertEquals(names(ClassMethod.getGetMethods(Item.class)), names(ClassMethod.getSetMethods(Item.class)));
		Item item = new Item();
		// Each call passes a value of another type. "12" becomes int, 2.5d becomes BigDecimal, 42L
		// becomes "42", and "true" becomes boolean. List("1", "2") becomes List of Integer, the
		// mixed list (3, "4") becomes long[], and a Timestamp becomes a Date with the same
		// milliseconds.
		ClassMethod.setProperty(item, "count", "12");
		ClassMethod.setProperty(item, "price", 2.5d);
		ClassMethod.setProperty(item, "label", 42L);
		ClassMethod.setProperty(item, "active", "true");
		ClassMethod.setProperty(item, "sizes", Arrays.asList("1", "2"));
		ClassMethod.setProperty(item, "codes", Arrays.asList(3, "4"));
		ClassMethod.setProperty(item, "at", Timestamp.valueOf("2024-01-02 03:04:05"));
		assertEquals(12, ClassMethod.getProperty(item, "count"));
		assertEquals(0, new BigDecimal("2.5").compareTo(item.getPrice()));
		assertEquals("42", item.getLabel());
		assertTrue(item.isActive());
		assertEquals(Arrays.asList(1, 2), item.getSizes());
		assertArrayEquals(new long[] { 3, 4 }, item.getCodes());
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05").getTime(), item.getAt().getTime());
		// null is accepted for an object-typed property and clears it.
		ClassMethod.setProperty(item, "label", null);
		assertEquals(null, item.getLabel());
		try {
			// "many" cannot be converted to int. The error arrives wrapped in
			// InvocationTargetException.
			ClassMethod.setProperty(item, "count", "many");
			fail();
		}
		catch (java.lang.reflect.InvocationTargetException e) {
		}
	}

	@Test
	public void methodsWithParameterNamesFromBytecode() throws Exception {
		assertEquals(2, ClassMethod.getMethods(Item.class, "add").size());
		ClassMethodParamDefine byTypes = ClassMethod.getMethodDefine(Item.class, "add", int.class, int.class);
		assertArrayEquals(new String[] { "first", "second" }, byTypes.getParameterNames());
		// The names are given in a different order from the declaration ("times", "text"). The
		// match still returns the declared types, String and then long.
		ClassMethodParamDefine byNames = ClassMethod.getMethodDefine(Item.class, "add", "times", "text");
		assertArrayEquals(new Class<?>[] { String.class, long.class }, byNames.getParameterTypes());
		assertArrayEquals(new String[] { "zone", "weightKg", "express" },
				ClassMethod.getMethodDefine(Item.class, "price", String.class, double.class, boolean.class).getParameterNames());
		// Found by parameter names and then invoked. The result is "x" + 3L = "x3".
		assertEquals("x3", ClassMethod.getMethod(Item.class, "add", "text", "times").invoke(new Item(), "x", 3L));
		assertEquals(5, ClassMethod.getMethod(Item.class, "add", int.class, int.class).invoke(new Item(), 2, 3));
		// Array classes are named in source form, such as int[][], not in the JVM descriptor form.
		assertEquals("int[][]", ClassMethod.getClassName(int[][].class));
		try {
			ClassMethod.getMethod(Item.class, "add", "nothing");
			fail();
		}
		catch (NoSuchMethodException e) {
		}
	}
}
