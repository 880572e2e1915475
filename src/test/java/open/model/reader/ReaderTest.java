/*
 * Runs Reader, RealTableMetaDataManager and the DataType setters against an in-memory Derby
 * database created once for the class. Every test shares one ITEM table of three rows and one
 * connection. Any test that adds rows deletes them again, because another test counts the rows and
 * runs in no fixed order. Reads are checked for row counts, mapped column types, string trimming,
 * paging windows and a null result when nothing matches.
 */
package open.model.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

import open.model.Field;
import open.model.Field.DataType;
import open.model.PersistenceRecordSetVO;
import open.model.RecordSetVO;
import open.model.RecordVO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReaderTest {
	private static Connection cnn;

	@BeforeClass
	public static void createTable() throws Exception {
		// The memory: URL with create=true builds the database on first connect, and it lasts as
		// long as the JVM. Closing the connection in close() does not drop it.
		cnn = DriverManager.getConnection("jdbc:derby:memory:readertest;create=true");
		Statement st = cnn.createStatement();
		st.executeUpdate("create table ITEM (ID INTEGER, NAME VARCHAR(20), PRICE DECIMAL(10,2), QTY BIGINT, SOLD TIMESTAMP)");
		st.close();
		PreparedStatement insert = cnn.prepareStatement("insert into ITEM values (?, ?, ?, ?, ?)");
		// The name " pen " has spaces on both sides so the reads can show trimming. SOLD is set
		// only on the first row, and setObject with null stores SQL NULL in the other two.
		Object[][] rows = { { 1, " pen ", new BigDecimal("1.50"), 10L, Timestamp.valueOf("2024-01-02 03:04:05") },
				{ 2, "ink", new BigDecimal("2.25"), 5L, null }, { 3, "pad", new BigDecimal("3.00"), 7L, null } };
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				insert.setObject(i + 1, row[i]);
			}
			insert.executeUpdate();
		}
		insert.close();
	}

	@AfterClass
	public static void close() throws Exception {
		cnn.close();
	}

	@Test
	public void readsQueriesIntoRecordSets() throws Exception {
		RecordSetVO all = Reader.query(cnn, "select * from ITEM order by ID");
		assertEquals(3, all.size());
		assertEquals(DataType.INTEGER, all.getField("ID").getType());
		assertEquals(DataType.BIGDECIMAL, all.getField("PRICE").getType());
		assertEquals(DataType.LONG, all.getField("QTY").getType());
		assertEquals(DataType.TIMESTAMP, all.getField("SOLD").getType());
		// Reading back "pen" from the stored " pen " shows that query trims string values.
		assertEquals("pen", all.getRowVO(0).getString("NAME"));
		assertEquals(new BigDecimal("2.25"), all.getRowVO(1).getBigDecimal("PRICE"));
		// With one extra argument, two of the three rows come back. With two arguments (1, 1), the
		// single row is the second one, "ink". So the first argument skips rows and the second
		// caps how many are kept.
		assertEquals(2, Reader.query(cnn, "select * from ITEM order by ID", 1).size());
		RecordSetVO window = Reader.query(cnn, "select * from ITEM order by ID", 1, 1);
		assertEquals(1, window.size());
		assertEquals("ink", window.getRowVO(0).getString("NAME"));
		Statement st = cnn.createStatement();
		ResultSet rs = st.executeQuery("select NAME from ITEM where ID > 1 order by ID");
		// The ResultSet form reads whatever the open cursor still holds. Here that is ID 2 and ID
		// 3, so index 1 is "pad". The caller still closes the statement.
		assertEquals("pad", Reader.query(rs).getRowVO(1).getString("NAME"));
		st.close();

		// find keeps only the first row. The order is descending, so that row is ID 3.
		RecordVO one = Reader.find(cnn, "select ID, NAME from ITEM order by ID desc");
		assertEquals("pad", one.getValue("NAME"));
		// The value compares equal to the boxed int 3, so an INTEGER column comes back as an
		// Integer, not a Long.
		assertEquals(3, one.getValue("ID"));

		PersistenceRecordSetVO stored = Reader.queryPersistence(cnn, "select ID, PRICE from ITEM order by ID");
		assertEquals(3, stored.size());
		assertEquals(new BigDecimal("3.00"), stored.getRowVO(2).getBigDecimal("PRICE"));
		// Skipping 2 of 3 rows leaves one row, even though up to 5 were asked for.
		assertEquals(1, Reader.queryPersistence(cnn, "select ID from ITEM order by ID", 2, 5).size());
	}

	@Test
	public void emptyResultsAreNull() throws Exception {
		// A query with no rows yields null rather than an empty set, and all three entry points
		// behave alike.
		assertNull(Reader.query(cnn, "select * from ITEM where ID < 0"));
		assertNull(Reader.find(cnn, "select * from ITEM where ID < 0"));
		assertNull(Reader.queryPersistence(cnn, "select * from ITEM where ID < 0"));
	}

	@Test
	public void columnMetadataAndBinding() throws Exception {
		// The cache flag is static, so it is switched off first to force a fresh metadata read. It
		// is reset in finally so the cached map cannot leak into the other tests.
		RealTableMetaDataManager.setCacheTableMeta(false);
		Map<String, FieldMetaData> metas = RealTableMetaDataManager.getTableMetaDatas(cnn, "ITEM");
		assertEquals(Types.DECIMAL, metas.get("PRICE").getColumnType());
		assertEquals("VARCHAR", metas.get("NAME").getColumnTypeName());
		RealTableMetaDataManager.setCacheTableMeta(true);
		try {
			Map<String, FieldMetaData> cached = RealTableMetaDataManager.getTableMetaDatas(cnn, "ITEM");
			// With caching on, a second lookup returns the very same map instance.
			assertSame(cached, RealTableMetaDataManager.getTableMetaDatas(cnn, "ITEM"));
		}
		finally {
			RealTableMetaDataManager.setCacheTableMeta(false);
			RealTableMetaDataManager.resetTableMetaDatas();
		}

		PreparedStatement insert = cnn.prepareStatement("insert into ITEM (ID, NAME, PRICE, QTY) values (?, ?, ?, ?)");
		// Each Field type deliberately differs from the column type, so setValue has to convert.
		// "9" goes into an INTEGER column, 42 into a VARCHAR, and 4.5 into DECIMAL(10,2), which
		// reads back as 4.50. A null for QTY must store SQL NULL.
		DefaultDataType.setValue(insert, metas.get("ID"), 1, new Field("id", DataType.STRING), "9");
		DefaultDataType.setValue(insert, metas.get("NAME"), 2, new Field("name", DataType.INTEGER), 42);
		DefaultDataType.setValue(insert, metas.get("PRICE"), 3, new Field("price", DataType.DOUBLE), 4.5);
		DefaultDataType.setValue(insert, metas.get("QTY"), 4, new Field("qty", DataType.LONG), null);
		insert.executeUpdate();
		insert.close();
		PreparedStatement select = cnn.prepareStatement("select * from ITEM where ID = ?");
		select.setInt(1, 9);
		// The row is read before it is deleted. The delete restores the three-row table that
		// readsQueriesIntoRecordSets counts.
		RecordVO row = Reader.find(select.executeQuery());
		select.close();
		PreparedStatement delete = cnn.prepareStatement("delete from ITEM where ID = ?");
		delete.setInt(1, 9);
		delete.executeUpdate();
		delete.close();
		assertEquals("42", row.getValue("NAME"));
		assertEquals(new BigDecimal("4.50"), row.getValue("PRICE"));
		assertNull(row.getValue("QTY"));
	}

	@Test
	public void binaryAndUnlistedColumnsKeepTheirValues() throws Exception {
		Statement st = cnn.createStatement();
		// BLOBS is created inside the test. The database outlives the test, so a second run in the
		// same JVM would fail on this create.
		st.executeUpdate("create table BLOBS (ID INTEGER, B VARCHAR(8) FOR BIT DATA, C CLOB)");
		Map<String, FieldMetaData> metas = RealTableMetaDataManager.getTableMetaDatas(cnn, "BLOBS");
		PreparedStatement insert = cnn.prepareStatement("insert into BLOBS values (?, ?, ?)");
		// The three classes expose the same static setValue signature, so reflection sends
		// identical calls to each. Each class writes one row with its loop index as ID.
		Class<?>[] types = { DefaultDataType.class, SQLServerDataType.class, SybaseDataType.class };
		for (int i = 0; i < types.length; i++) {
			Method setValue = types[i].getMethod("setValue", PreparedStatement.class, FieldMetaData.class, int.class, Field.class,
					Object.class);
			insert.setInt(1, i);
			setValue.invoke(null, insert, metas.get("B"), 2, new Field("b", DataType.OTHER), new byte[] { 1, 2, 3 });
			setValue.invoke(null, insert, metas.get("C"), 3, new Field("c", DataType.STRING), "text");
			insert.executeUpdate();
		}
		insert.close();
		ResultSet rs = st.executeQuery("select B, C from BLOBS order by ID");
		// Rows are ordered by ID, so row i is the one written by types[i]. Every class must have
		// stored the bytes and the CLOB text unchanged.
		for (int i = 0; i < types.length; i++) {
			rs.next();
			assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(1));
			assertEquals("text", rs.getString(2));
		}
		st.close();
	}
}
