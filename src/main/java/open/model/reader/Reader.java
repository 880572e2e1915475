/*
 * Turns JDBC query results into record sets and single records, choosing a database-specific type
 * mapper from the driver's class name. Each Connection overload creates a forward-only, read-only
 * Statement, runs the SQL, hands the ResultSet to the matching ResultSet overload, and closes both
 * in finally while ignoring close errors. The ResultSet overloads build the field list from
 * metadata first and then walk the rows, skipping those before fromIndex and stopping after count
 * rows when a count is given. A static trim flag shared by all callers decides whether string
 * values lose surrounding whitespace, and an empty result comes back as null.
 */
package open.model.reader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.ModelException;
import open.model.PersistenceRecordSetVO;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.RowVO;

public class Reader {
	/**
	 * Starts as true and is read afresh for every value, so calling setStringTrim changes how rows
	 * read afterwards are stored, for every caller.
	 */
	private static boolean STRING_TRIM = true;
	
	public static void setStringTrim(boolean value){
		STRING_TRIM = value;
	}
	
	public static boolean getStringTrim(){
		return STRING_TRIM;
	}
	
	/**
	 * The metadata object's class name is lower-cased and searched for "oracle", then "sqlserver",
	 * then "sybase", and the first match wins. A name containing none of them falls back to
	 * DefaultDataType.
	 */
	public static Field.DataType getDataType(ResultSetMetaData rsmd,int columnIndex)throws SQLException{
		String className = rsmd.getClass().getName().toLowerCase();
		if(className.indexOf("oracle") >= 0){
			return OracleDataType.getDataType(rsmd,columnIndex);
		}else if(className.indexOf("sqlserver") >= 0){
			return SQLServerDataType.getDataType(rsmd,columnIndex);
		}else if(className.indexOf("sybase") >= 0){
			return SybaseDataType.getDataType(rsmd,columnIndex);
		}else{
			return DefaultDataType.getDataType(rsmd,columnIndex);
		}
	}
	
	/**
	 * Dispatches on the ResultSet's own class name rather than the metadata's, with the same order
	 * of checks as getDataType.
	 */
	public static Object getValue(ResultSet rs,String label,Field.DataType dataType)throws SQLException{
		String className = rs.getClass().getName().toLowerCase();
		if(className.indexOf("oracle") >= 0){
			return OracleDataType.getValue(rs,label,dataType);
		}else if(className.indexOf("sqlserver") >= 0){
			return SQLServerDataType.getValue(rs,label,dataType);
		}else if(className.indexOf("sybase") >= 0){
			return SybaseDataType.getValue(rs,label,dataType);
		}else{
			return DefaultDataType.getValue(rs,label,dataType);
		}
	}
	
	/**
	 * Only SQLException is caught and rethrown; the ResultSet overload already wraps other
	 * failures in ModelException. Both resources are closed even when the method returns normally.
	 */
	public static RecordSetVO query(Connection cnn,String sql,long fromIndex,int count) throws SQLException,ModelException{
		Statement stmt = null;
	    ResultSet rs = null;
	    try{  
	    	stmt = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        rs = stmt.executeQuery(sql);
	        return query(rs,fromIndex,count);
	    }catch(SQLException e){
	    	throw e;
	    }finally{
	    	if(rs != null){try{rs.close();}catch(Exception e){}}
	    	if(stmt != null){try{stmt.close();}catch(Exception e){}}
	    }
	}
	
	//读取从fromIndex开始的count行
	public static RecordSetVO query(ResultSet rs,long fromIndex,int count) throws SQLException,ModelException{
		RecordSetVO rsvo = null;
		long index = 0;
		String fieldName = null;
		Object value = null;
		// A null ResultSet leaves rsvo null, so the method returns null without reading anything.
		if(rs != null){
			try{
				rsvo = new RecordSetVO();
				ResultSetMetaData rsmd = rs.getMetaData();
				// Columns are registered by label in metadata order, and each row value is later
				// fetched by that same label.
				for(int i = 0;i < rsmd.getColumnCount();i ++){
					rsvo.addField(rsmd.getColumnLabel(i+1),getDataType(rsmd,i+1));
		        }
				
				// index is compared before rs.next(), so no extra row is consumed once the window
				// is full. For example, fromIndex 10 and count 5 read rows 0 to 14, keep rows 10
				// to 14 and stop after the fifteenth row. A count of 0 reads nothing.
				for(;index < fromIndex + count && rs.next();index ++){
					if(index >= fromIndex && index < fromIndex + count){
						RowVO rvo = new RowVO(rsvo);
						for(int i = 0;i < rsvo.getFieldsSize();i ++){
							fieldName = rsvo.getField(i).getName();
							value = getValue(rs,fieldName,rsvo.getField(i).getType());
							// Only non-null values of STRING fields are trimmed, and they are
							// stored through toString, so null values and values of other types
							// are stored as returned by getValue.
							if(STRING_TRIM && value != null && rsvo.getField(i).getType() == Field.DataType.STRING){
								rvo.setValue(fieldName,value.toString().trim());
							}else{
								rvo.setValue(fieldName,value);
							}
						}
						rsvo.add(rvo);
					}
				}
			}catch(SQLException e){
				throw e;
			}catch(Exception e){
				// fieldName is set only once a row is being filled, so a failure in metadata or
				// type mapping is wrapped plainly. A failure while reading a value reports the
				// zero-based row index, the field, and the value with its class.
				if(fieldName != null){
					throw new ModelException("row:" +  index + ",field:" + fieldName + ",value:" + value + ",valueType:" + (value == null ? null : value.getClass()),e);
				}else{
					throw new ModelException(e);
				}
			}
		}
		// An empty set is turned into null, so callers cannot tell an empty result from a null
		// ResultSet.
		return rsvo == null || rsvo.isEmpty() ? null : rsvo;
	}
	
	/**
	 * Reads every row from the first one onward.
	 */
	public static RecordSetVO query(Connection cnn,String sql) throws SQLException,ModelException{
		return query(cnn,sql,0);
	}
	
	/**
	 * Unlike the paged overload, any non-SQL exception from the inner call is wrapped in
	 * ModelException here.
	 */
	public static RecordSetVO query(Connection cnn,String sql,long fromIndex) throws SQLException,ModelException{
		Statement stmt = null;
	    ResultSet rs = null;
	    try{  
	    	stmt = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        rs = stmt.executeQuery(sql);
	        return query(rs,fromIndex);
	    }catch(SQLException e){
	    	throw e;
	    }catch(Exception e){
	    	throw new ModelException(e);
	    }finally{
	    	if(rs != null){try{rs.close();}catch(Exception e){}}
	    	if(stmt != null){try{stmt.close();}catch(Exception e){}}
	    }
	}
	
	public static RecordSetVO query(ResultSet rs) throws SQLException,ModelException{
		return query(rs, 0);
	}
	
	//读取从fromIndex开始的所有行
	public static RecordSetVO query(ResultSet rs,long fromIndex) throws SQLException,ModelException{
		RecordSetVO rsvo = null;
		if(rs != null){
			try{
				rsvo = new RecordSetVO();
				ResultSetMetaData rsmd = rs.getMetaData();
				for(int i = 0;i < rsmd.getColumnCount();i ++){
					rsvo.addField(rsmd.getColumnLabel(i+1),getDataType(rsmd,i+1));
		        }
				
				String fieldName;
				Object value;
				long index=0;
				 // index counts every row read, kept or skipped, so with fromIndex 3 the fourth
				 // row is the first one stored.
				 while(rs.next()){
					 if(index >= fromIndex){
						RowVO rvo = new RowVO(rsvo);
						for(int i = 0;i < rsvo.getFieldsSize();i ++){
							fieldName = rsvo.getField(i).getName();
							value = getValue(rs,fieldName,rsvo.getField(i).getType());
							if(STRING_TRIM && value != null && rsvo.getField(i).getType() == Field.DataType.STRING){
								rvo.setValue(fieldName,value.toString().trim());
							}else{
								rvo.setValue(fieldName,value);
							}
						}
						rsvo.add(rvo);
					 }
					 index ++;
				 }
			}catch(SQLException e){
				throw e;
			}catch(Exception e){
				throw new ModelException(e);
			}
		}
	    return rsvo == null || rsvo.isEmpty() ? null : rsvo;
	}
	
	public static RecordVO find(Connection cnn,String sql) throws SQLException,ModelException{
		Statement stmt = null;
	    ResultSet rs = null;
	    try{  
	    	stmt = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        rs = stmt.executeQuery(sql);
	        return find(rs);
	    }catch(SQLException e){
	    	throw e;
	    }catch(Exception e){
	    	throw new ModelException(e);
	    }finally{
	    	if(rs != null){try{rs.close();}catch(Exception e){}}
	    	if(stmt != null){try{stmt.close();}catch(Exception e){}}
	    }
	}
	
	public static RecordVO find(ResultSet rs) throws SQLException,ModelException{
		RecordVO rvo = null;
		if(rs != null){
			try{
				// Only the first row is read, and metadata is fetched only when that row exists,
				// so an empty result returns null. Each column is added with the type chosen by
				// the database-specific mapper.
				if(rs.next()){
					rvo = new RecordVO();
					ResultSetMetaData rsmd = rs.getMetaData();
					for(int i = 0;i < rsmd.getColumnCount();i ++){
						String fieldName = rsmd.getColumnLabel(i+1);
						Field.DataType dataType = getDataType(rsmd,i+1);
						Object value = getValue(rs,fieldName,dataType);
						if(STRING_TRIM && value != null && dataType == Field.DataType.STRING){
							rvo.add(fieldName,value.toString().trim(),dataType);
						}else{
							rvo.add(fieldName,rs.getObject(fieldName),dataType);
						}
			        }
				}
			}catch(SQLException e){
				throw e;
			}catch(Exception e){
				throw new ModelException(e);
			}
		}
	    return rvo;
	}
	
	public static PersistenceRecordSetVO queryPersistence(Connection cnn,String sql,long fromIndex,int count) throws SQLException,ModelException{
		Statement stmt = null;
	    ResultSet rs = null;
	    try{  
	    	stmt = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        rs = stmt.executeQuery(sql);
	        return queryPersistence(rs,fromIndex,count);
	    }catch(SQLException e){
	    	throw e;
	    }catch(Exception e){
	    	throw new ModelException(e);
	    }finally{
	    	if(rs != null){try{rs.close();}catch(Exception e){}}
	    	if(stmt != null){try{stmt.close();}catch(Exception e){}}
	    }
	}
	
	//读取从fromIndex开始的count行，小数位取所有列中的最大值
	public static PersistenceRecordSetVO queryPersistence(ResultSet rs,long fromIndex,int count) throws SQLException,ModelException{
		PersistenceRecordSetVO rsvo = null;
		if(rs != null){
			try{
				ResultSetMetaData rsmd = rs.getMetaData();
				
				// Takes the largest scale over all columns; for example, scales 0, 2 and 4 give 4.
				// With no decimal columns it stays 0.
				int maxScale=0;
				for(int i = 0;i < rsmd.getColumnCount();i ++){
					if(rsmd.getScale(i+1) > maxScale){
						maxScale = rsmd.getScale(i+1);
					}
		        }
				List<Field> fields = new ArrayList<Field>();
				for(int i = 0;i < rsmd.getColumnCount();i ++){
					fields.add(new Field(rsmd.getColumnLabel(i+1),getDataType(rsmd,i+1)));
		        }
				// The field list and the shared scale are fixed before any row is added, and each
				// RowVO is built against this set.
				rsvo = new PersistenceRecordSetVO(fields,maxScale);
				
				String fieldName;
				Object value;
				long index=0;
				// Uses the same window rule as the paged query: rows from fromIndex up to
				// fromIndex + count - 1 are kept, and reading stops once the window is full.
				while(index < fromIndex + count && rs.next()){
					if(index >= fromIndex){
						RowVO rvo = new RowVO(rsvo);
						for(int i = 0;i < rsvo.getFieldsSize();i ++){
							fieldName = rsvo.getField(i).getName();
							value = getValue(rs,fieldName,rsvo.getField(i).getType());
							if(STRING_TRIM && value != null && rsvo.getField(i).getType() == Field.DataType.STRING){
								rvo.setValue(fieldName,value.toString().trim());
							}else{
								rvo.setValue(fieldName,value);
							}
						}
						rsvo.add(rvo);
					}
					index ++;
				}
			}catch(SQLException e){
				throw e;
			}catch(Exception e){
				throw new ModelException(e);
			}
		}
	    return rsvo == null || rsvo.isEmpty() ? null : rsvo;
	}
	
	public static PersistenceRecordSetVO queryPersistence(Connection cnn,String sql,long fromIndex) throws SQLException,ModelException{
		Statement stmt = null;
	    ResultSet rs = null;
	    try{  
	    	stmt = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        rs = stmt.executeQuery(sql);
	        return queryPersistence(rs,fromIndex);
	    }catch(SQLException e){
	    	throw e;
	    }catch(Exception e){
	    	throw new ModelException(e);
	    }finally{
	    	if(rs != null){try{rs.close();}catch(Exception e){}}
	    	if(stmt != null){try{stmt.close();}catch(Exception e){}}
	    }
	}
	
	//读取从fromIndex开始的所有行，小数位取所有列中的最大值
	public static PersistenceRecordSetVO queryPersistence(ResultSet rs,long fromIndex) throws SQLException,ModelException{
		PersistenceRecordSetVO rsvo = null;
		if(rs != null){
			try{
				ResultSetMetaData rsmd = rs.getMetaData();
				int maxScale=0;
				for(int i = 0;i < rsmd.getColumnCount();i ++){
					if(rsmd.getScale(i+1) > maxScale){
						maxScale = rsmd.getScale(i+1);
					}
		        }
				List<Field> fields = new ArrayList<Field>();
				for(int i = 0;i < rsmd.getColumnCount();i ++){
					fields.add(new Field(rsmd.getColumnLabel(i+1),getDataType(rsmd,i+1)));
		        }
				rsvo = new PersistenceRecordSetVO(fields,maxScale);
				
				String fieldName;
				Object value;
				long index=0;
				while(rs.next()){
					if(index >= fromIndex){
						RowVO rvo = new RowVO(rsvo);
						for(int i = 0;i < rsvo.getFieldsSize();i ++){
							fieldName = rsvo.getField(i).getName();
							value = getValue(rs,fieldName,rsvo.getField(i).getType());
							if(STRING_TRIM && value != null && rsvo.getField(i).getType() == Field.DataType.STRING){
								rvo.setValue(fieldName,value.toString().trim());
							}else{
								rvo.setValue(fieldName,value);
							}
						}
						rsvo.add(rvo);
					}
					index ++;
				}
			}catch(SQLException e){
				throw e;
			}catch(Exception e){
				throw new ModelException(e);
			}
		}
	    return rsvo == null || rsvo.isEmpty() ? null : rsvo;
	}
	
	public static PersistenceRecordSetVO queryPersistence(Connection cnn,String sql) throws SQLException,ModelException{
		Statement stmt = null;
	    ResultSet rs = null;
	    try{  
	    	stmt = cnn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        rs = stmt.executeQuery(sql);
	        return queryPersistence(rs);
	    }catch(SQLException e){
	    	throw e;
	    }catch(Exception e){
	    	throw new ModelException(e);
	    }finally{
	    	if(rs != null){try{rs.close();}catch(Exception e){}}
	    	if(stmt != null){try{stmt.close();}catch(Exception e){}}
	    }
	}
	
	/**
	 * Reads all rows, starting from the first.
	 */
	public static PersistenceRecordSetVO queryPersistence(ResultSet rs) throws SQLException,ModelException{
		return queryPersistence(rs, 0);
	}

}
