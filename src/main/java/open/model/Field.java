/*
 * Describes a named, typed value slot and converts raw objects into or out of that type. Each
 * Field holds a name and a DataType. The getX accessors cast the incoming object according to the
 * field's own declared type, then derive the requested Java type. convert works the other way: it
 * inspects the object's runtime class and produces an instance of the declared type. toXml and its
 * wrappers write a Field as a one-element <f n=... t=.../> string, and toInstance parses that form
 * back; both pass the class-wide unicode flag to the XML helpers. Equality uses name and type,
 * hashing uses the name alone.
 */
package open.model;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import open.xml.XmlException;
import open.xml.XmlReader;
import open.xml.XmlWriter;

/**
 * 字段描述
 * 
 *
 */
public class Field implements Serializable {
	
	/**
	 * Global switch shared by every Field, being static it is not part of serialized state; toXml
	 * passes it to XmlWriter.format and toInstance passes it to XmlReader.format, so both
	 * directions see whatever value was set last.
	 */
	private static boolean unicode = true;
	
	/**
	 * 类型
	 * 
	 *
	 */
	public static enum DataType {
		/**
		 * The constant names are also the exact text written to and parsed from the t attribute of
		 * the XML form.
		 */
		BOOLEAN, //布尔型
		STRING,  //字符串
		INTEGER, //整型
		LONG,    //长整型
		FLOAT,   //浮点型
		DOUBLE,  //双精度浮点型
		BIGINTEGER, //高精度整型
		BIGDECIMAL, //高精度浮点型
		DATE, 		//日期
		TIMESTAMP,  //时间戳
		TIME,		//时间
		/**
		 * OTHER is a pass-through type: convert returns the input object unchanged, and every getX
		 * except getString rejects it through its default branch.
		 */
		OTHER;		//其他
		
		/**
		 * Matches the exact upper-case constant name, so "integer" or " INTEGER" return null
		 * rather than throwing; null input also returns null, which toInstance then stores as the
		 * field type.
		 */
		public static DataType getDataType(String dtstr){
			if ("BOOLEAN".equals(dtstr)){
				return BOOLEAN;
			}else if ("STRING".equals(dtstr)){
				return STRING;
			}else if ("INTEGER".equals(dtstr)){
				return INTEGER;
			}else if ("LONG".equals(dtstr)){
				return LONG;
			}else if ("FLOAT".equals(dtstr)){
				return FLOAT;
			}else if ("DOUBLE".equals(dtstr)){
				return DOUBLE;
			}else if ("BIGINTEGER".equals(dtstr)){
				return BIGINTEGER;
			}else if ("BIGDECIMAL".equals(dtstr)){
				return BIGDECIMAL;
			}else if ("DATE".equals(dtstr)){
				return DATE;
			}else if ("TIMESTAMP".equals(dtstr)){
				return TIMESTAMP;
			}else if ("TIME".equals(dtstr)){
				return TIME;
			}else if ("OTHER".equals(dtstr)){
				return OTHER;
			}
			return null;
		}
	}
	
	/**
	 * Must be non-null for hashCode, and for equals when this Field is the argument; the no-arg
	 * constructor leaves it null.
	 */
	private String name;
	/**
	 * Drives every switch in the getX methods; a null type makes those switches throw
	 * NullPointerException for non-null data.
	 */
	private DataType type;
	

	/**
	 * Leaves name and type null, so callers are expected to fill them through the protected
	 * setters before use.
	 */
	public Field() {
	}
	
	/**
	 * unicode转换选项
	 * 
	 * @param unicodeopt
	 */
	public static void setUnicode(boolean unicodeopt){
		unicode = unicodeopt;
	}
	
	/**
	 * unicode转换选项
	 * 
	 * @return
	 */
	public static boolean getUnicode(){
		return unicode;
	}
	

	/**
	 * Protected, so only subclasses and this package can rename a Field after construction.
	 */
	protected void setName(String name) {
		this.name = name;
	}


	protected void setType(DataType type) {
		this.type = type;
	}


	/**
	 * 新建字段
	 * 
	 * @param name 字段名称
	 * @param type 字段类型
	 */
	public Field(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * 名称
	 * 
	 * @return 
	 */
	public String getName() {
		return name;
	}

	/**
	 * 类型
	 * 
	 * @return
	 */
	public DataType getType() {
		return type;
	}
	
	/**
	 * The switch casts data by the field's declared type, not its runtime class, so a Long passed
	 * to an INTEGER field throws ClassCastException; null data returns null before any cast.
	 */
	public Integer getInteger(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			if (((Boolean)data).booleanValue()){
				return 1;
			}else{
				return 0;
			}
		case STRING:
			// Integer.valueOf accepts only whole decimal text, so "1.5" or "" throw
			// NumberFormatException.
			return Integer.valueOf((String)data);
		case INTEGER:
			return ((Integer)data);
		case LONG:
			// Narrowing keeps the low 32 bits: 4294967297L (2^32 + 1) becomes 1. The casts of
			// millisecond times below truncate the same way.
			return ((Long)data).intValue();
		case FLOAT:
			return ((Float)data).intValue();
		case DOUBLE:
			return ((Double)data).intValue();
		case BIGINTEGER:
			return ((BigInteger)data).intValue();
		case BIGDECIMAL:
			return ((BigDecimal)data).intValue();
		case DATE:
			return (int)((Date)data).getTime();
		case TIMESTAMP:
			return (int)((Timestamp)data).getTime();
		case TIME:
			return (int)((Time)data).getTime();
		default:
			// Reached only for OTHER here, since every other constant has its own case.
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Same cast-by-declared-type rule as getInteger; the date and time cases return epoch
	 * milliseconds unchanged.
	 */
	public Long getLong(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			if (((Boolean)data).booleanValue()){
				return 1l;
			}else{
				return 0l;
			}
		case STRING:
			return Long.valueOf((String)data);
		case INTEGER:
			return ((Integer)data).longValue();
		case LONG:
			return ((Long)data);
		case FLOAT:
			return ((Float)data).longValue();
		case DOUBLE:
			return ((Double)data).longValue();
		case BIGINTEGER:
			return ((BigInteger)data).longValue();
		case BIGDECIMAL:
			return ((BigDecimal)data).longValue();
		case DATE:
			return ((Date)data).getTime();
		case TIMESTAMP:
			return ((Timestamp)data).getTime();
		case TIME:
			return ((Time)data).getTime();
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Same dispatch as getInteger; long millisecond values are rounded to float precision, so
	 * nearby times can collapse to one float.
	 */
	public Float getFloat(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			if (((Boolean)data).booleanValue()){
				return 1f;
			}else{
				return 0f;
			}
		case STRING:
			return Float.valueOf((String)data);
		case INTEGER:
			return ((Integer)data).floatValue();
		case LONG:
			return ((Long)data).floatValue();
		case FLOAT:
			return ((Float)data);
		case DOUBLE:
			return ((Double)data).floatValue();
		case BIGINTEGER:
			return ((BigInteger)data).floatValue();
		case BIGDECIMAL:
			return ((BigDecimal)data).floatValue();
		case DATE:
			return (float)((Date)data).getTime();
		case TIMESTAMP:
			return (float)((Timestamp)data).getTime();
		case TIME:
			return (float)((Time)data).getTime();
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Same dispatch as getInteger, widening each numeric form to double.
	 */
	public Double getDouble(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			if (((Boolean)data).booleanValue()){
				return 1d;
			}else{
				return 0d;
			}
		case STRING:
			return Double.valueOf((String)data);
		case INTEGER:
			return ((Integer)data).doubleValue();
		case LONG:
			return ((Long)data).doubleValue();
		case FLOAT:
			// Going through the text keeps the decimal that the float prints as: 0.1f gives "0.1"
			// and then 0.1, whereas plain widening would give 0.10000000149011612.
			return Double.parseDouble(data.toString());
		case DOUBLE:
			return ((Double)data);
		case BIGINTEGER:
			return ((BigInteger)data).doubleValue();
		case BIGDECIMAL:
			return ((BigDecimal)data).doubleValue();
		case DATE:
			return (double)((Date)data).getTime();
		case TIMESTAMP:
			return (double)((Timestamp)data).getTime();
		case TIME:
			return (double)((Time)data).getTime();
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Every numeric and time case returns false only for exact zero; the STRING case is
	 * text-based.
	 */
	public Boolean getBoolean(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			return ((Boolean)data);
		case STRING:
			// Only "0" or any casing of "false" give false; every other string, including "" and
			// "no", gives true.
			if (data.equals("0") || data.toString().toLowerCase().equals("false")){
				return false;
			}else{
				return true;
			}
		case INTEGER:
			if (((Integer)data).intValue()!=0){
				return true;
			}else{
				return false;
			}
		case LONG:
			if (((Long)data).longValue()!=0){
				return true;
			}else{
				return false;
			}
		case FLOAT:
			if (((Float)data).floatValue()!=0f){
				return true;
			}else{
				return false;
			}
		case DOUBLE:
			if (((Double)data).doubleValue()!=0d){
				return true;
			}else{
				return false;
			}
		case BIGINTEGER:
			// longValue keeps the low 64 bits, so 2^64 reads as 0 and gives false.
			if (((BigInteger)data).longValue()!=0){
				return true;
			}else{
				return false;
			}
		case BIGDECIMAL:
			// Compared as double, so 0.5 gives true here.
			if (((BigDecimal)data).doubleValue()!=0d){
				return true;
			}else{
				return false;
			}
		case DATE:
			if (((Date)data).getTime()!=0){
				return true;
			}else{
				return false;
			}
		case TIMESTAMP:
			if (((Timestamp)data).getTime()!=0){
				return true;
			}else{
				return false;
			}
		case TIME:
			if (((Time)data).getTime()!=0){
				return true;
			}else{
				return false;
			}
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Ignores the declared type and works for any object, OTHER included.
	 */
	public String getString(Object data){
		if (data == null){
			return null;
		}
		return data.toString();
	}

	/**
	 * Same cast-by-declared-type rule; fractional inputs are truncated toward zero.
	 */
	public BigInteger getBigInteger(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			if (((Boolean)data).booleanValue()){
				return BigInteger.valueOf(1l);
			}else{
				return BigInteger.valueOf(0l);
			}
		case STRING:
			return new BigInteger((String)data);
		case INTEGER:
			return BigInteger.valueOf(((Integer)data));
		case LONG:
			return BigInteger.valueOf(((Long)data));
		case FLOAT:
			// Built from the float's printed text, so 2.7f becomes BigDecimal 2.7 and then
			// BigInteger 2, free of binary float noise.
			return new BigDecimal(((Float)data).toString()).toBigInteger();
		case DOUBLE:
			return new BigDecimal(((Double)data).toString()).toBigInteger();
		case BIGINTEGER:
			return (BigInteger)data;
		case BIGDECIMAL:
			return ((BigDecimal)data).toBigInteger();
		case DATE:
			return BigInteger.valueOf(((Date)data).getTime());
		case TIMESTAMP:
			return BigInteger.valueOf(((Timestamp)data).getTime());
		case TIME:
			return BigInteger.valueOf(((Time)data).getTime());
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Same dispatch as getBigInteger; the result keeps the scale implied by each source.
	 */
	public BigDecimal getBigDecimal(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case BOOLEAN:
			if (((Boolean)data).booleanValue()){
				return BigDecimal.valueOf(1l);
			}else{
				return BigDecimal.valueOf(0l);
			}
		case STRING:
			return new BigDecimal((String)data);
		case INTEGER:
			return BigDecimal.valueOf(((Integer)data));
		case LONG:
			return BigDecimal.valueOf(((Long)data));
		case FLOAT:
			// Text-based, so 0.1f yields exactly 0.1 rather than the float's full binary
			// expansion.
			return new BigDecimal(((Float)data).toString());
		case DOUBLE:
			// BigDecimal.valueOf(double) also goes through Double.toString, so 0.1 stays 0.1.
			return BigDecimal.valueOf(((Double)data));
		case BIGINTEGER:
			return new BigDecimal(((BigInteger)data));
		case BIGDECIMAL:
			return ((BigDecimal)data);
		case DATE:
			return BigDecimal.valueOf(((Date)data).getTime());
		case TIMESTAMP:
			return BigDecimal.valueOf(((Timestamp)data).getTime());
		case TIME:
			return BigDecimal.valueOf(((Time)data).getTime());
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * There is no BOOLEAN case, so a BOOLEAN field reaches the default and throws
	 * IllegalArgumentException; numeric inputs are read as epoch milliseconds.
	 */
	public Timestamp getTimestamp(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case STRING:
			// Timestamp.valueOf needs the full date-and-time text with optional fractional
			// seconds; other layouts throw IllegalArgumentException.
			return Timestamp.valueOf((String)data);
		case INTEGER:
			return new Timestamp(((Integer)data).longValue());
		case LONG:
			return new Timestamp(((Long)data).longValue());
		case FLOAT:
			return new Timestamp(((Float)data).longValue());
		case DOUBLE:
			return new Timestamp(((Double)data).longValue());
		case BIGINTEGER:
			return new Timestamp(((BigInteger)data).longValue());
		case BIGDECIMAL:
			return new Timestamp(((BigDecimal)data).longValue());
		case DATE:
			return new Timestamp(((Date)data).getTime());
		case TIMESTAMP:
			return ((Timestamp)data);
		case TIME:
			return new Timestamp(((Time)data).getTime());
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Same cases and the same BOOLEAN rejection as getTimestamp, producing java.sql.Date.
	 */
	public Date getDate(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case STRING:
			// Parsed with Timestamp.valueOf, so a date-only string without a time part throws
			// IllegalArgumentException; the time of day is kept in the millisecond value.
			return new Date(Timestamp.valueOf((String)data).getTime());
		case INTEGER:
			return new Date(((Integer)data).longValue());
		case LONG:
			return new Date(((Long)data).longValue());
		case FLOAT:
			return new Date(((Float)data).longValue());
		case DOUBLE:
			return new Date(((Double)data).longValue());
		case BIGINTEGER:
			return new Date(((BigInteger)data).longValue());
		case BIGDECIMAL:
			return new Date(((BigDecimal)data).longValue());
		case DATE:
			return ((Date)data);
		case TIMESTAMP:
			return new Date(((Timestamp)data).getTime());
		case TIME:
			return new Date(((Time)data).getTime());
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}

	/**
	 * Same cases as getTimestamp, producing java.sql.Time.
	 */
	public Time getTime(Object data){
		if (data == null){
			return null;
		}
		switch (type){
		case STRING:
			// Time.valueOf accepts only hh:mm:ss text and throws IllegalArgumentException
			// otherwise.
			return Time.valueOf((String)data);
		case INTEGER:
			return new Time(((Integer)data).longValue());
		case LONG:
			return new Time(((Long)data).longValue());
		case FLOAT:
			return new Time(((Float)data).longValue());
		case DOUBLE:
			return new Time(((Double)data).longValue());
		case BIGINTEGER:
			return new Time(((BigInteger)data).longValue());
		case BIGDECIMAL:
			return new Time(((BigDecimal)data).longValue());
		case DATE:
			return new Time(((Date)data).getTime());
		case TIMESTAMP:
			return new Time(((Timestamp)data).getTime());
		case TIME:
			return ((Time)data);
		default:
			throw new IllegalArgumentException("The data type is inharmonious");
		}
	}
	
	/**
	 * Dispatch is two-level: first on the runtime class of data, then on this field's declared
	 * type. An unsupported pair throws IllegalArgumentException, and null returns null. Each
	 * branch either returns the input itself or builds a new object.
	 */
	public Object convert(Object data){
		if (data == null){
			return null;
		}
		Object re = null;
		//基础数据转换
		if (data instanceof Integer){
			// Int-backed numbers are widened directly; the time types read the value as epoch
			// milliseconds.
			Integer d = (Integer)data;
			
			if (type == DataType.INTEGER){
				re = d;
			}else if (type == DataType.LONG){
				re = new Long(d.intValue());
			}else if (type == DataType.BIGINTEGER){
				re = new BigInteger(d.toString());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d.toString());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.intValue());
			}else if (type == DataType.FLOAT){
				re = new Float(d.intValue());
			}else if (type == DataType.DATE){
				re = new Date(d.intValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.intValue());
			}else if (type == DataType.TIME){
				re = new Time(d.intValue());
			}else if (type == DataType.BOOLEAN){
				if (d.intValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Long){
			// Narrowing to INTEGER keeps the low 32 bits.
			Long d = (Long)data;
			
			if (type == DataType.LONG){
				re = d;
			}else if (type == DataType.INTEGER){
				re = new Integer(d.intValue());
			}else if (type == DataType.BIGINTEGER){
				re = new BigInteger(d.toString());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d.toString());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.longValue());
			}else if (type == DataType.FLOAT){
				re = new Float(d.longValue());
			}else if (type == DataType.DATE){
				re = new Date(d.longValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.longValue());
			}else if (type == DataType.TIME){
				re = new Time(d.longValue());
			}else if (type == DataType.BOOLEAN){
				// The zero test uses intValue, so 4294967296L (2^32) converts to false.
				if (d.intValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Short){
			// Short is widened like Integer; byte values are not matched here and fall to the
			// final catch-all branch.
			Short d = (Short)data;
			
			if (type == DataType.LONG){
				re = new Long(d.shortValue());
			}else if (type == DataType.INTEGER){
				re = new Integer(d.intValue());
			}else if (type == DataType.BIGINTEGER){
				re = new BigInteger(d.toString());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d.toString());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.longValue());
			}else if (type == DataType.FLOAT){
				re = new Float(d.longValue());
			}else if (type == DataType.DATE){
				re = new Date(d.longValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.longValue());
			}else if (type == DataType.TIME){
				re = new Time(d.longValue());
			}else if (type == DataType.BOOLEAN){
				if (d.intValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Float){
			// Float inputs are truncated toward zero for the integer and time targets.
			Float d = (Float)data;
			
			if (type == DataType.FLOAT){
				re = d;
			}else if (type == DataType.DOUBLE){
				// Text-based widening, the same as getDouble, so 0.1f becomes 0.1.
				re = Double.parseDouble(d.toString());
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d.toString());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BIGINTEGER){
				re = new BigDecimal(d.toString()).toBigInteger();
			}else if (type == DataType.INTEGER){
				re = new Integer(d.intValue());
			}else if (type == DataType.LONG){
				re = new Long(d.longValue());
			}else if (type == DataType.DATE){
				re = new Date(d.longValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.longValue());
			}else if (type == DataType.TIME){
				re = new Time(d.longValue());
			}else if (type == DataType.BOOLEAN){
				// intValue truncates before the zero test, so 0.5f converts to false, whereas
				// getBoolean on a FLOAT field returns true for it.
				if (d.intValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Double){
			// Mirrors the Float branch; FLOAT is reached by parsing the double's text, so large
			// values round or become Infinity.
			Double d = (Double)data;
			
			if (type == DataType.DOUBLE){
				re = d;
			}else if (type == DataType.FLOAT){
				re = Float.parseFloat(d.toString());
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d.toString());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BIGINTEGER){
				re = new BigDecimal(d.toString()).toBigInteger();
			}else if (type == DataType.INTEGER){
				re = new Integer(d.intValue());
			}else if (type == DataType.LONG){
				re = new Long(d.longValue());
			}else if (type == DataType.DATE){
				re = new Date(d.longValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.longValue());
			}else if (type == DataType.TIME){
				re = new Time(d.longValue());
			}else if (type == DataType.BOOLEAN){
				if (d.intValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof String){
			// Every numeric target parses the text and throws NumberFormatException on malformed
			// input; Integer, for example, rejects "1.0".
			String d = (String)data;
			
			if (type == DataType.STRING){
				re = d;
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d);
			}else if (type == DataType.BIGINTEGER){
				re = new BigInteger(d);
			}else if (type == DataType.INTEGER){
				re = new Integer(d);
			}else if (type == DataType.LONG){
				re = new Long(d);
			}else if (type == DataType.DOUBLE){
				re = new Double(d);
			}else if (type == DataType.FLOAT){
				re = new Float(d);
			}else if (type == DataType.DATE){
				// Same parsing as getDate, so the text must include a time part.
				re = new Date(Timestamp.valueOf((String)data).getTime());
			}else if (type == DataType.TIMESTAMP){
				re = Timestamp.valueOf(d);
			}else if (type == DataType.TIME){
				re = Time.valueOf(d);
			}else if (type == DataType.BOOLEAN){
				// Same false rule as getBoolean: only "0" or any casing of "false".
				if (d.equals("0") || d.toLowerCase().equals("false")){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Boolean){
			// Numeric targets map true to -1 and false to 0, unlike the getX accessors, which map
			// true to 1. DATE, TIMESTAMP and TIME have no case and throw.
			Boolean d = (Boolean)data;
			
			if (type == DataType.BOOLEAN){
				re = d;
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d.booleanValue() ? -1 : 0);
			}else if (type == DataType.BIGINTEGER){
				re = new BigInteger(d.booleanValue() ? "-1" : "0");
			}else if (type == DataType.INTEGER){
				re = new Integer(d.booleanValue() ? -1 : 0);
			}else if (type == DataType.LONG){
				re = new Long(d.booleanValue() ? -1 : 0);
			}else if (type == DataType.DOUBLE){
				re = new Double(d.booleanValue() ? -1 : 0);
			}else if (type == DataType.FLOAT){
				re = new Float(d.booleanValue() ? -1 : 0);
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof BigInteger){
			// The narrow targets keep low-order bits: INTEGER takes the low 32 and LONG the low
			// 64.
			BigInteger d = (BigInteger)data;
			
			if (type == DataType.BIGINTEGER){
				re = d;
			}else if (type == DataType.INTEGER){
				re = new Integer(d.intValue());
			}else if (type == DataType.LONG){
				re = new Long(d.longValue());
			}else if (type == DataType.BIGDECIMAL){
				re = new BigDecimal(d);
			}else if (type == DataType.DOUBLE){
				re = new Double(d.doubleValue());
			}else if (type == DataType.FLOAT){
				re = new Float(d.floatValue());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.DATE){
				re = new Date(d.longValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.longValue());
			}else if (type == DataType.TIME){
				re = new Time(d.longValue());
			}else if (type == DataType.BOOLEAN){
				// Tested on the low 64 bits, so 2^64 converts to false.
				if (d.longValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof BigDecimal){
			// Integer, long and time targets drop the fraction through intValue, longValue or
			// toBigInteger.
			BigDecimal d = (BigDecimal)data;
			
			if (type == DataType.BIGDECIMAL){
				re = d;
			}else if (type == DataType.DOUBLE){
				re = new Double(d.doubleValue());
			}else if (type == DataType.BIGINTEGER){
				re = d.toBigInteger();
			}else if (type == DataType.INTEGER){
				re = new Integer(d.intValue());
			}else if (type == DataType.LONG){
				re = new Long(d.longValue());
			}else if (type == DataType.FLOAT){
				re = new Float(d.floatValue());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.DATE){
				re = new Date(d.longValue());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.longValue());
			}else if (type == DataType.TIME){
				re = new Time(d.longValue());
			}else if (type == DataType.BOOLEAN){
				// longValue drops the fraction first, so 0.5 converts to false here, though
				// getBoolean on a BIGDECIMAL field gives true.
				if (d.longValue() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Date){
			// Matches java.sql.Date. It must come before the java.util.Date branch, which would
			// otherwise also accept it.
			Date d = (Date)data;
			
			if (type == DataType.DATE){
				re = d;
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.getTime());
			}else if (type == DataType.TIME){
				re = new Time(d.getTime());
			}else if (type == DataType.BIGDECIMAL){
				re = BigDecimal.valueOf(d.getTime());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.getTime());
			}else if (type == DataType.BIGINTEGER){
				re = BigInteger.valueOf(d.getTime());
			}else if (type == DataType.INTEGER){
				// Keeps only the low 32 bits of the epoch milliseconds.
				re = (int)d.getTime();
			}else if (type == DataType.LONG){
				re = new Long(d.getTime());
			}else if (type == DataType.FLOAT){
				re = new Float(d.getTime());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BOOLEAN){
				if (d.getTime() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof java.util.Date && !(data instanceof Timestamp) && !(data instanceof Time)){
			// Plain java.util.Date, excluding Timestamp and Time so they reach their own branches;
			// for the DATE target it is rewrapped as java.sql.Date.
			java.util.Date d = (java.util.Date)data;
			
			if (type == DataType.DATE){
				re = new Date(d.getTime());
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.getTime());
			}else if (type == DataType.TIME){
				re = new Time(d.getTime());
			}else if (type == DataType.BIGDECIMAL){
				re = BigDecimal.valueOf(d.getTime());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.getTime());
			}else if (type == DataType.BIGINTEGER){
				re = BigInteger.valueOf(d.getTime());
			}else if (type == DataType.INTEGER){
				re = (int)d.getTime();
			}else if (type == DataType.LONG){
				re = new Long(d.getTime());
			}else if (type == DataType.FLOAT){
				re = new Float(d.getTime());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BOOLEAN){
				if (d.getTime() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Timestamp){
			// Converting to DATE or TIME keeps the full milliseconds, so the time of day or the
			// date part is not cleared.
			Timestamp d = (Timestamp)data;
			
			if (type == DataType.TIMESTAMP){
				re = d;
			}else if (type == DataType.DATE){
				re = new Date(d.getTime());
			}else if (type == DataType.TIME){
				re = new Time(d.getTime());
			}else if (type == DataType.BIGDECIMAL){
				re = BigDecimal.valueOf(d.getTime());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.getTime());
			}else if (type == DataType.BIGINTEGER){
				re = BigInteger.valueOf(d.getTime());
			}else if (type == DataType.INTEGER){
				re = (int)d.getTime();
			}else if (type == DataType.LONG){
				re = new Long(d.getTime());
			}else if (type == DataType.FLOAT){
				re = new Float(d.getTime());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BOOLEAN){
				if (d.getTime() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data instanceof Time){
			// Same targets as the Timestamp branch, reading Time as epoch milliseconds.
			Time d = (Time)data;
			
			if (type == DataType.TIME){
				re = d;
			}else if (type == DataType.TIMESTAMP){
				re = new Timestamp(d.getTime());
			}else if (type == DataType.DATE){
				re = new Date(d.getTime());
			}else if (type == DataType.BIGDECIMAL){
				re = BigDecimal.valueOf(d.getTime());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.getTime());
			}else if (type == DataType.BIGINTEGER){
				re = BigInteger.valueOf(d.getTime());
			}else if (type == DataType.INTEGER){
				re = (int)d.getTime();
			}else if (type == DataType.LONG){
				re = new Long(d.getTime());
			}else if (type == DataType.FLOAT){
				re = new Float(d.getTime());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BOOLEAN){
				if (d.getTime() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data.getClass().getName().equals("oracle.sql.TIMESTAMP")){
			// The class is matched by name and its method is called reflectively, so no driver
			// type is needed at compile time.
			Timestamp d = null;
			try{

				Method method = 
				data.getClass().getMethod("timestampValue");
				d = (Timestamp)method.invoke(data);
				
			}catch(IllegalArgumentException e){
				// IllegalArgumentException from the reflective call is rethrown unchanged, so it
				// is not wrapped by the catch-all below.
				throw e;
			}catch(Exception e){
				// Any other failure, such as a missing method, no access, or an exception inside
				// timestampValue, is wrapped with its cause.
				throw new IllegalArgumentException("oracle.sql.TIMESTAMP convert invalid",e);
			}
			
			if (type == DataType.TIMESTAMP){
				re = d;
			}else if (type == DataType.DATE){
				re = new Date(d.getTime());
			}else if (type == DataType.TIME){
				re = new Time(d.getTime());
			}else if (type == DataType.BIGDECIMAL){
				re = BigDecimal.valueOf(d.getTime());
			}else if (type == DataType.DOUBLE){
				re = new Double(d.getTime());
			}else if (type == DataType.BIGINTEGER){
				re = BigInteger.valueOf(d.getTime());
			}else if (type == DataType.INTEGER){
				re = (int)d.getTime();
			}else if (type == DataType.LONG){
				re = new Long(d.getTime());
			}else if (type == DataType.FLOAT){
				re = new Float(d.getTime());
			}else if (type == DataType.STRING){
				re = d.toString();
			}else if (type == DataType.BOOLEAN){
				if (d.getTime() == 0){
					re = new Boolean(false);
				}else{
					re = new Boolean(true);
				}
			}else if (type == DataType.OTHER){
				re = d;
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
			
		}else if (data != null){
			//默认其他类型，串型显示
			if (type == DataType.OTHER){
				// Any remaining class, for example Byte or Character, can only be passed through
				// as OTHER or turned into its toString text.
				re = data;
			}else if (type == DataType.STRING){
				re = data.toString();
			}else{
				throw new IllegalArgumentException("invalid data type");
			}
		}
		
		return re;
	}


	/**
	 * Uses only the name, which stays consistent with equals because equal fields share a name;
	 * the name must be non-null.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}


	/**
	 * Yields "name:TYPE", for example "age:INTEGER", and "null:null" for a Field built with the
	 * no-arg constructor.
	 */
	@Override
	public String toString() {
		return getName() + ":" + getType();
	}


	/**
	 * Builds a new Field through the constructor instead of Object.clone, so no Cloneable check
	 * applies; subclasses get a plain Field back.
	 */
	@Override
	public Field clone() {
		return new Field(this.getName(), this.getType());
	}



	/**
	 * Two Fields are equal when both name and type match; the argument's name and type must be
	 * non-null, or the calls below throw NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this){
			return true;
		}else if (o != null && o instanceof Field){
			Field cf = (Field)o;
			
			// Called on the argument's name, so a null name in this Field only makes the result
			// false.
			if (!cf.name.equals(this.name)){
				return false;
			}
			if (!cf.type.equals(this.type)){
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * 固定结构xml
	 * <f n=名称 t=类型/>
	 * 
	 * @return
	 */
	public StringBuilder toXml(){
		// The attribute order, n then t after "<f ", is the layout toInstance searches for.
		StringBuilder sb = new StringBuilder("<f");
		
		// A null result omits the n attribute, and toInstance then rejects the output as illegal.
		String name = XmlWriter.format(getName(), unicode);
		if (name != null){
			sb.append(" n=\"").append(name).append("\"");
		}
		
		// A null type omits the t attribute, and toInstance then fails with a missing-type
		// XmlException.
		String type = getType() == null ? null : getType().toString();
		if (type != null){
			sb.append(" t=\"").append(type).append("\"");
		}

		sb.append("/>");
		return sb;
	}
	
	/**
	 * 规范格式xml
	 * 
	 * @param space 缩进层数
	 * @return
	 */
	public StringBuilder toRichXml(int space){
		// Indents four spaces per level: space 2 gives eight spaces before the element.
		StringBuilder sb = new StringBuilder();

		// Counts the parameter down; it is a local copy, so the caller's value is unaffected.
		for (;space>0;space--){
			sb.append("    ");
		}
		
		sb.append(toXml());
		return sb;
	}

	/**
	 * 完整xml
	 * 
	 * @return
	 */
	public String toFullXml(){
		// Prefixes XmlWriter.TITLE and a newline to the unindented element.
		StringBuilder sb = new StringBuilder(XmlWriter.TITLE);

		sb.append("\n");

		sb.append(toRichXml(0));

		return sb.toString();
	}
	
	/**
	 * The name marker includes "<f " and the opening quote, so the name must be the first
	 * attribute, after exactly one space, as toXml writes it.
	 */
	private static final String N_ATT = "<f n=\"";
	private static final String N_ATT_END = "\"";
	private static final String T_ATT = "t=\"";
	private static final String T_ATT_END = "\"";

	/**
	 * xml转对象
	 * 
	 * @param xml
	 * @return
	 */
	public static Field toInstance(String xml) throws XmlException{
		String fieldName = null;
		DataType fieldType = null;
		
		if (xml != null){
			//字段名称
			int nindex1 = xml.indexOf(N_ATT);
			int nindex2 = 0;
			if (nindex1 >= 0){
				// The name ends at the first quote after its start; if there is none, indexOf
				// gives -1 and substring throws StringIndexOutOfBoundsException instead of
				// XmlException.
				nindex2 = xml.indexOf(N_ATT_END, nindex1 + N_ATT.length());
				
				String name = xml.substring(nindex1 + N_ATT.length(), nindex2);
				fieldName = XmlReader.format(name, unicode);
				
				//标签类型
				int tindex1 = xml.indexOf(T_ATT);
				int tindex2 = 0;
				// The t marker is searched from the start of the whole string, not after the name,
				// so the first "t=\"" anywhere is the one used.
				if (tindex1 >= 0){
					tindex2 = xml.indexOf(T_ATT_END, tindex1 + T_ATT.length());
					
					String type = xml.substring(tindex1 + T_ATT.length(), tindex2);
					// An unrecognised type text gives a null type rather than an exception.
					fieldType = DataType.getDataType(type);
				}else{
					throw new XmlException("Field's '" + fieldName + "' type definition does not find.");
				}

				return new Field(fieldName, fieldType);
			}else{
				// Reached when the "<f n=\"" marker is absent, including for a toXml output whose
				// name was omitted.
				throw new XmlException("The data form is illegal.");
			}
		}else{
			throw new XmlException("The data form is illegal.");
		}
	}


}
