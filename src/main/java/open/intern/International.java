/*
 * Holds shared text patterns: input date and time patterns with single-letter fields, zero-padded
 * output patterns, integer and decimal number patterns, and the name of the character encoding.
 */
package open.intern;

/**
 * All fields are public static and not final, so any code may reassign them, changing the value
 * every later reader sees.
 */
public class International {
	/** DateTime :2000-12-12 14:14:14 */
	public static String INP_DATETIME = "yy-M-d H:m:s";
	/** DateTime :2000-12-12 */
	public static String INP_DATE = "yy-M-d";
	/** DateTime :2000-12-12 14:14:14.234 */
	public static String INP_DATETIMEMSEL = "yy-M-d H:m:s.S";
	/** DateTime :14:14:14 */
	public static String INP_TIME = "H:m:s";
	/** Decimal : 000,000.00 */
	public static String INP_DECIMAL = "#,##0.##";
	/** Integer : 000,000 */
	public static String INP_INTEGER = "#,##0";

	/** DateTime :2000-12-12 14:14:14 */
	public static String OUT_DATETIME = "yyyy-MM-dd HH:mm:ss";
	/** DateTime :2000-12-12 */
	public static String OUT_DATE = "yyyy-MM-dd";
	/** DateTime :2000-12-12 14:14:14.234 */
	public static String OUT_DATETIMEMSEL = "yyyy-MM-dd HH:mm:ss.SSS";
	/** DateTime :14:14:14 */
	public static String OUT_TIME = "HH:mm:ss";
	/** Integer : 000,000 */
	public static String OUT_INT = "#,##0";
	/** Decimal : 000,000.00 */
	public static String OUT_FLOAT = "#,##0.00";

	/** 文字コード形式 */
	public static String ENCODING = "UTF-8";

}
