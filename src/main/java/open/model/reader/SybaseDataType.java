/*
 * Maps JDBC column types to Field.DataType and binds Field-converted values into PreparedStatement
 * parameters on the Sybase side. It also reads values back by column name. It holds only static
 * methods and no state, and each method works only from its arguments.
 */
package open.model.reader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import open.model.Field;

public class SybaseDataType {

	/**
	 * Several JDBC types share one result: BIT and BOOLEAN give BOOLEAN, the three character types
	 * give STRING, and NUMERIC and DECIMAL give BIGDECIMAL. Anything unlisted, including binary
	 * and large-object types, is reported as OTHER.
	 */
	public static Field.DataType getDataType(ResultSetMetaData rsmd,int index) throws SQLException {
		switch (rsmd.getColumnType(index)) {
		case Types.BIT: 
		case Types.BOOLEAN:
			return Field.DataType.BOOLEAN;
        case Types.CHAR: 
        case Types.VARCHAR: 
        case Types.LONGVARCHAR: 
          return Field.DataType.STRING;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER: 
        	return Field.DataType.INTEGER;
        case Types.BIGINT:
        	return Field.DataType.LONG;
        case Types.FLOAT:
        	return Field.DataType.FLOAT;
        case Types.DOUBLE: 
        case Types.REAL:
        	return Field.DataType.DOUBLE;
        case Types.NUMERIC: 
        case Types.DECIMAL:
        	return Field.DataType.BIGDECIMAL;
        case Types.DATE: 
        	return Field.DataType.DATE;
        case Types.TIME:
        	return Field.DataType.TIME;
        case Types.TIMESTAMP:
        	return Field.DataType.TIMESTAMP;
        default:
          return Field.DataType.OTHER;
      }
    
  }
	
	/**
	 * The JDBC type stored in fmd, not the runtime class of value, picks the setter, and field
	 * converts value to the setter's Java type first; a BIGINT column, for instance, gets
	 * field.getLong(value) through setLong.
	 */
	public static void setValue(PreparedStatement st,FieldMetaData fmd,int index,Field field,Object value) throws SQLException {
		int columnType = fmd.getColumnType();
        // Either a null field or a null value binds an SQL NULL of the column's type, so no setter
        // below sees null.
        if (field!=null && value!=null) {
            switch (columnType) {
        		case Types.BINARY:
        		case Types.VARBINARY:
        			// Binary columns get a byte array as it is, and for any other value the bytes of
        			// value.toString() in the platform default charset.
        			st.setBytes(index, value instanceof byte[] ? (byte[])value : value.toString().getBytes());
        			break;
        		case Types.BIT: 
        		case Types.BOOLEAN:
        			st.setBoolean(index,field.getBoolean(value));
        			break;
                case Types.CHAR: 
                case Types.VARCHAR: 
                case Types.LONGVARCHAR: 
                	st.setString(index, field.getString(value));
                	break;
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER: 
                	st.setInt(index, field.getInteger(value));
                	break;
                case Types.BIGINT:
                	st.setLong(index, field.getLong(value));
                	break;
                case Types.FLOAT:
                	st.setFloat(index, field.getFloat(value));
                	break;
                case Types.DOUBLE: 
                case Types.REAL:
                	st.setDouble(index, field.getDouble(value));
                	break;
                case Types.NUMERIC: 
                case Types.DECIMAL:
                	st.setBigDecimal(index, field.getBigDecimal(value));
                	break;
                case Types.DATE: 
                	st.setDate(index, field.getDate(value));
                	break;
                case Types.TIME:
                	st.setTime(index, field.getTime(value));
                	break;
                case Types.TIMESTAMP:
                	st.setTimestamp(index, field.getTimestamp(value));
                	break;
                // Any other column type takes the value as it is, for the driver to convert.
                default:
                	st.setObject(index, value);
                	break;
              }
		}else {
			st.setNull(index, columnType);
		}
	}
	
	/**
	 * Hands back the driver's own object for the column; the dataType argument plays no part in
	 * the result.
	 */
	public static Object getValue(ResultSet rs,String col,Field.DataType dataType) throws SQLException {
		return rs.getObject(col);
	}
	
}
