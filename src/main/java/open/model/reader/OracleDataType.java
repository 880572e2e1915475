/*
 * Oracle-specific counterpart of DefaultDataType, with the same three entry points that Reader
 * calls when the driver's class name contains "oracle". It differs in three places. NUMERIC and
 * DECIMAL are split by the column's reported Java class, precision and scale, DATE is treated as
 * TIMESTAMP in every direction, and values of unlisted types are bound as SQL NULL.
 */
package open.model.reader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import open.model.Field;

public class OracleDataType{
	public static Field.DataType getDataType(ResultSetMetaData rsmd,int columnIndex) throws SQLException{
        switch(rsmd.getColumnType(columnIndex)){
	        case Types.BIT:
	        case Types.CHAR:
	        case Types.VARCHAR:
	        case Types.LONGVARCHAR:
	            // Unlike the default mapping, BIT shares the character group with no type-name
	            // check, so it is read as STRING and bound with setString.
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
	        	// The Java class check runs first, so a column the driver reports as
	        	// java.lang.Double is DOUBLE whatever its precision. Otherwise, for example,
	        	// precision 10 with scale 0 gives LONG, precision 10 with scale 2 gives
	        	// BIGDECIMAL, and precision 0 gives BIGDECIMAL at any scale.
	        	if(rsmd.getColumnClassName(columnIndex).equals(Double.class.getName())) {
	        		return Field.DataType.DOUBLE;
	        	}else if(rsmd.getPrecision(columnIndex) == 0){//不限定精度    
	        		return Field.DataType.BIGDECIMAL;
	        	}else if(rsmd.getScale(columnIndex) == 0){//小数位为0表示整数     
	        		return Field.DataType.LONG;
	        	}else{//小数位大于0表示小数    
	        		return Field.DataType.BIGDECIMAL;
	        	}
	        
	        case Types.BOOLEAN:
	            return Field.DataType.BOOLEAN;
	        		
	        // DATE is grouped with TIMESTAMP, so getValue reads such columns with getTimestamp and
	        // setValue binds them with setTimestamp.
	        case Types.DATE:
	        case Types.TIMESTAMP:
	            return Field.DataType.TIMESTAMP;
	        
	        case Types.TIME:
	            return Field.DataType.TIME;

        }
        return Field.DataType.OTHER;
	}
	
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
                st.setString(index,field.getString(value));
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
            	// No byte-array check here: the value is stringified and encoded with the platform
            	// default charset, so a byte[] becomes the bytes of its toString text.
            	st.setBytes(index,value.toString().getBytes());
                break;
                
            case Types.DATE:
            case Types.TIMESTAMP:
            	st.setTimestamp(index,field.getTimestamp(value));
              	break;
              	
            case Types.TIME:
            	st.setTime(index,field.getTime(value));
            	break;
            // Columns of any unlisted type receive SQL NULL typed with the column type, and the
            // given value is dropped.
            default:
            	st.setNull(index,columnType);
            	break;
        }
    }
    
    /**
     * Only TIMESTAMP and TIME get typed getters, which return java.sql.Timestamp and
     * java.sql.Time; every other type comes back from getObject.
     */
    public static Object getValue(ResultSet rs,String label,Field.DataType dataType)throws SQLException{
    	if(dataType == Field.DataType.TIMESTAMP){
    		return rs.getTimestamp(label);
    	}else if(dataType == Field.DataType.TIME){
    		return rs.getTime(label);
    	}else{
    		return rs.getObject(label);
    	}
    }
}
