/*
 * Runs the library end to end. It evaluates a formula with two named parameters, then fills a
 * two-column record set with three fruit rows. It sorts that set by price, looks up one row by
 * name, writes the set as XML and parses the XML back.
 */
import open.calculate.Calculator;
import open.model.Field;
import open.model.IRecordSetVO.SORTTYPE;
import open.model.RecordSetVO;
import open.model.RowVO;

/**
 * Evaluates an expression, builds, sorts and queries a record set, and writes it to XML and reads
 * it back.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Calculator calculator = new Calculator("max(a,b)*2+round(10/3,1)");
		calculator.putParam("a", 4);
		calculator.putParam("b", 7);
		System.out.println("max(a,b)*2+round(10/3,1) = " + calculator.eval());

		RecordSetVO fruits = new RecordSetVO("fruits");
		// Prices are set as strings below, but the field is typed BIGDECIMAL, so they are read
		// back through getBigDecimal.
		fruits.addField("name", Field.DataType.STRING);
		fruits.addField("price", Field.DataType.BIGDECIMAL);
		String[][] rows = { { "pear", "2.50" }, { "apple", "1.20" }, { "plum", "3.10" } };
		for (String[] row : rows) {
			RowVO rvo = new RowVO(fruits);
			rvo.setValue("name", row[0]);
			rvo.setValue("price", row[1]);
			fruits.add(rvo);
		}
		// The sort result is kept in its own variable; the later find and XML steps use fruits.
		RecordSetVO sorted = fruits.sort(SORTTYPE.asc, "price");
		System.out.println("sorted by price: " + sorted);
		System.out.println("apple costs " + fruits.find("name", "apple").getBigDecimal("price"));

		String xml = fruits.toFullXml();
		System.out.println("as XML: " + xml);
		// Rebuilds a record set from the XML text alone, including the set's name.
		RecordSetVO back = RecordSetVO.toInstance(xml);
		System.out.println("read back: " + back.getName() + " " + back);
	}
}
