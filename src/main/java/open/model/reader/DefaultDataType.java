/*
 * Maps JDBC column types to Field.DataType when reading, binds values to PreparedStatement
 * parameters when writing, and reads column values as plain objects. getDataType and setValue use
 * the same groupings of java.sql.Types codes, so a column read as one kind is written back through
 * the matching typed setter. Reader uses this class when the driver's class name contains none of
 * the database names it checks for.
 */
package open.model.reader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import open.model.Field;

public class DefaultDataType{
	/**
	 * Types not listed in the switch, for example BINARY, VARBINARY or BLOB, fall through to
	 * OTHER, even though setValue can bind BINARY and VARBINARY.
	 */
	public static Field.DataType getDataType(ResultSetMetaData rsmd,int columnIndex) throws SQLException{
        switch(rsmd.getColumnType(columnIndex)){
	        case Types.BIT:
	        case Types.CHAR:
	        case Types.VARCHAR:
	        case Types.LONGVARCHAR:
	        	// A column whose type name is "bit" in any letter case becomes BOOLEAN, whether
	        	// the driver reports it as BIT or as one of the character types; any other name in
	        	// this group becomes STRING.
	        	if(rsmd.getColumnTypeName(columnIndex).toLowerCase().equals("bit")) {
	        		return Field.DataType.BOOLEAN;
	        	}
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
	        
	        case Types.BOOLEAN:
	            return Field.DataType.BOOLEAN;
	        		
	        case Types.DATE:
	            return Field.DataType.DATE;
	        	
	        case Types.TIMESTAMP:
	            return Field.DataType.TIMESTAMP;
	        
	        case Types.TIME:
	            return Field.DataType.TIME;
	            
        }
        return Field.DataType.OTHER;
	}
	
    /**
     * The JDBC type comes from fmd rather than from the value, so a value is converted by field to
     * fit the target column. A null field or a null value binds SQL NULL typed with that column
     * type, so neither is ever dereferenced.
     */
    public static void setValue(PreparedStatement st, FieldMetaData fmd,int index, Field field ,Object value) throws SQLException{
    	int columnType = fmd.getColumnType();
        if(field == null || value == null){
            st.setNull(index,columnType);
            return;
        }
    	switch(columnType){ 
            case Types.BIT:
            case Types.CHAR: 
            case Types.VARCHAR: 
            case Types.LONGVARCHAR: 
            	// Matches the "bit" check in getDataType, so a value read as BOOLEAN is written
            	// back as an integer taken from field.getInteger.
            	if(fmd.getColumnTypeName().toLowerCase().equals("bit")) {
            		st.setInt(index,field.getInteger(value));
            	}else {
            		st.setString(index,field.getString(value));
            	}
                break;
            	
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            	st.setInt(index,field.getInteger(value));
                break;
                
            case Types.BIGINT: 
            	st.setLong(index,field.getLong(value));
                break;
                
            case Types.FLOAT: 
            	st.setFloat(index,field.getFloat(value));
                break;
                
            case Types.DOUBLE:
            case Types.REAL:
            	st.setDouble(index,field.getDouble(value));
                break;
                
            case Types.NUMERIC:
            case Types.DECIMAL:
            	st.setBigDecimal(index,field.getBigDecimal(value));
            	break;
            	
            case Types.BOOLEAN:
              	st.setBoolean(index,field.getBoolean(value));
              	break;
            	
            case Types.BINARY:
            case Types.VARBINARY:
            	// A byte array is passed through unchanged; any other value is stringified and
            	// encoded with the platform default charset.
            	st.setBytes(index,value instanceof byte[] ? (byte[])value : value.toString().getBytes());
                break;
                
            case Types.DATE:
            	
            	st.setDate(index,field.getDate(value));
            	break;
            	
            case Types.TIMESTAMP:
            	st.setTimestamp(index,field.getTimestamp(value));
              	break;
              	
            case Types.TIME:
            	st.setTime(index,field.getTime(value));
            	break;
            	
            // Columns of unlisted types take the value as it is, for the driver to convert.
            default:
            	st.setObject(index,value);
            	break;
        }
    }
    
    /**
     * The dataType argument is not used; every value comes from getObject, so the driver chooses
     * the Java class.
     */
    public static Object getValue(ResultSet rs,String label,Field.DataType dataType)throws SQLException{
    	return rs.getObject(label);
    }
    
}
