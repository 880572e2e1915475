package open.model.reader;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The metadata of one column, copied at construction so that it outlives its statement.
 */
public class FieldMetaData {
	private int columnType;
	private String columnTypeName = null;

	public FieldMetaData(ResultSetMetaData rsmd,int column) throws SQLException{
		this.columnType = rsmd.getColumnType(column);
		this.columnTypeName = rsmd.getColumnTypeName(column);
	}

	/**
	 * @return the column's java.sql.Types code
	 */
	public int getColumnType(){
		return columnType;
	}

	public String getColumnTypeName(){
		return columnTypeName;
	}
}
