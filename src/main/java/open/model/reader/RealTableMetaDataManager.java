/*
 * Reads a table's column metadata by preparing a query that matches no rows, and collects one
 * FieldMetaData per column name. When the static cache flag is on, results are kept in a two-level
 * map keyed by connection URL and then by table name. A lookup locks the outer map only long
 * enough to find or create the per-URL map, then locks that map while it checks or fills the table
 * entry, so metadata queries for different URLs do not wait on each other. resetTableMetaDatas
 * drops every entry, and addTableMetaDatas stores metadata the caller already has.
 */
package open.model.reader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取并可选地缓存真实表的字段元数据，按连接URL和表名区分。
 */
public class RealTableMetaDataManager {
	/**
	 * Off by default. While it is off, every lookup queries the database and addTableMetaDatas
	 * does nothing.
	 */
	private static boolean cacheTableMeta = false;
	public static void setCacheTableMeta(boolean cacheTableMeta){
		RealTableMetaDataManager.cacheTableMeta = cacheTableMeta;
	}
	public static boolean getCacheTableMeta(){
		return cacheTableMeta;
	}
	
	//连接URL -> 表名 -> 字段名 -> 字段元数据
	private static Map<String,Map<String,Map<String,FieldMetaData>>> tableMetaDatas = new HashMap<String,Map<String,Map<String,FieldMetaData>>>();
	public static void resetTableMetaDatas() {
		synchronized(tableMetaDatas){
			tableMetaDatas.clear();
		}
	}
	/**
	 * Takes the per-URL lock while still holding the outer one, whereas getTableMetaDatas releases
	 * the outer lock before taking the per-URL lock.
	 */
	public static void addTableMetaDatas(Connection cnn,String tableName,ResultSetMetaData rsmd) throws SQLException{
		if(cacheTableMeta){
			synchronized(tableMetaDatas){
				if(!tableMetaDatas.containsKey(cnn.getMetaData().getURL())){
					tableMetaDatas.put(cnn.getMetaData().getURL(),
							new HashMap<String,Map<String,FieldMetaData>>());
				}
				// Replaces any entry already cached for this URL and table name, under the per-URL
				// map's own lock, as getTableMetaDatas fills it.
				Map<String,Map<String,FieldMetaData>> tableMetaData = tableMetaDatas.get(cnn.getMetaData().getURL());
				synchronized(tableMetaData){
					tableMetaData.put(
							tableName,
							getTableMetaDatas(rsmd)
					);
				}
			}
		}
	}
	/**
	 * Keys are column names, not labels. If two columns share a name, the later column's metadata
	 * replaces the earlier one.
	 */
	public static Map<String,FieldMetaData> getTableMetaDatas(ResultSetMetaData rsmd) throws SQLException{
		Map<String,FieldMetaData> data = new HashMap<String,FieldMetaData>();
		for(int i=0;i<rsmd.getColumnCount();i++){
			String name = rsmd.getColumnName(i + 1);
			data.put(name, new FieldMetaData(rsmd,i + 1));
		}
		return data;
	}
	/**
	 * When the cache is on and already has the table, no statement is created and the cached map
	 * itself is returned, so callers share that instance. The statement is closed only if it was
	 * created, and close errors are ignored.
	 */
	public static Map<String,FieldMetaData> getTableMetaDatas(Connection cnn,String tableName) throws SQLException{
		Map<String,FieldMetaData> rtn = null;
		PreparedStatement st = null;
		try{
			if(cacheTableMeta){
				Map<String,Map<String,FieldMetaData>> tableMetaData = null;
				synchronized(tableMetaDatas){
					String url=cnn.getMetaData().getURL();
					if(!tableMetaDatas.containsKey(url)){
						tableMetaData = new HashMap<String,Map<String,FieldMetaData>>();
						tableMetaDatas.put(url,tableMetaData);
					}else{
						tableMetaData = tableMetaDatas.get(url);
					}
				}
				synchronized(tableMetaData){
					if(!tableMetaData.containsKey(tableName)){
						// The condition 0=1 matches no rows, so executing the statement yields the
						// column metadata without transferring any data.
						st = cnn.prepareStatement("select * from " + tableName + " where 0=1");
						st.execute();
						rtn = getTableMetaDatas(st.getMetaData());
						tableMetaData.put(tableName,rtn);
					}else{
						rtn = tableMetaData.get(tableName);
					}
				}
			}else{//非缓存
				st = cnn.prepareStatement("select * from " + tableName + " where 0=1");
				st.execute();
				rtn = getTableMetaDatas(st.getMetaData());
			}
		}finally{
			try{if(st != null){st.close();}}catch(Exception e){
				
			}
		}
		return rtn;
	}
}
