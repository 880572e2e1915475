package open.model.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import open.model.Field;
import open.model.Field.DataType;
import open.model.RecordVO;
import open.model.RowVO;

/**
 * Field compare
 */
public class Compare {
    /**
     * String compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareString(String value1, String value2) {
        // Two nulls count as equal and a null sorts before any string. The null checks must run
        // before compareTo, which would throw on a null receiver.
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            flag = value1.compareTo(value2);
            // String.compareTo returns a char or length difference, not just its sign. For
            // example, "a" vs "c" gives -2 and "abc" vs "a" gives 2. Clamping keeps the -1/0/1
            // result promised above.
            if (flag > 1) {
                flag = 1;
            } else if (flag < -1) {
                flag = -1;
            }
        }
        return flag;
    }

    /**
     * Overloads are chosen by the static argument type. A call with two bare null literals matches
     * several overloads and will not compile, so cast the null to the intended type.
     */
    public static int compare(String value1, String value2) {
        return compareString(value1, value2);
    }

    /**
     * Char(character) compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * not consider 'null' value
     */
    public static int compareChar(char value1, char value2) {
        // No null case exists because char is primitive. Ordering is by UTF-16 code unit value, so
        // 'Z' sorts before 'a'.
        if (value1 == value2) {
            return 0;
        } else if (value1 > value2) {
            return 1;
        } else {
            return -1;
        }
    }

    public static int compare(char value1, char value2) {
        return compareChar(value1, value2);
    }

    /**
     * Boolean compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareBoolean(Boolean value1, Boolean value2) {
        int flag = 0;
        // Null handling is the same as compareString, so with nulls the order is null, false,
        // true.
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // Boolean.compareTo puts false before true.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Boolean value1, Boolean value2) {
        return compareBoolean(value1, value2);
    }

    /**
     * Integer compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareInteger(Integer value1, Integer value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // The compareTo result is passed through unclamped. Callers that need exactly -1 or 1
            // should test the sign, as the record comparisons below do.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Integer value1, Integer value2) {
        return compareInteger(value1, value2);
    }

    /**
     * Long compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareLong(Long value1, Long value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Long value1, Long value2) {
        return compareLong(value1, value2);
    }

    /**
     * Float compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareFloat(Float value1, Float value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // Float.compareTo is a total order: NaN sorts above every value, positive infinity
            // included. -0.0f sorts below 0.0f, so the two are unequal here even though -0.0f ==
            // 0.0f is true.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Float value1, Float value2) {
        return compareFloat(value1, value2);
    }

    /**
     * Double compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareDouble(Double value1, Double value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // Double.compareTo is a total order: NaN sorts above every value and -0.0 sorts below
            // 0.0. This differs from the == and < operators.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Double value1, Double value2) {
        return compareDouble(value1, value2);
    }

    /**
     * BigInteger compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareBigInteger(BigInteger value1, BigInteger value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(BigInteger value1, BigInteger value2) {
        return compareBigInteger(value1, value2);
    }

    /**
     * BigDecimal compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareBigDecimal(BigDecimal value1, BigDecimal value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // BigDecimal.compareTo ignores scale: 2.0 and 2.00 give 0 here, while
            // BigDecimal.equals would call them different.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(BigDecimal value1, BigDecimal value2) {
        return compareBigDecimal(value1, value2);
    }

    /**
     * Date compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareDate(Date value1, Date value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // java.sql.Date uses java.util.Date's compareTo on the full millisecond value. Two
            // dates on the same day with different time parts therefore do not compare equal.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Date value1, Date value2) {
        return compareDate(value1, value2);
    }

    /**
     * Timestamp compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareTimestamp(Timestamp value1, Timestamp value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // Timestamp.compareTo also weighs the nanosecond part, so values equal to the
            // millisecond can still differ.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Timestamp value1, Timestamp value2) {
        return compareTimestamp(value1, value2);
    }

    /**
     * Time compare
     *
     * @param value1
     * @param value2
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     * consider 'null' value, 'null' value is least
     */
    public static int compareTime(Time value1, Time value2) {
        int flag = 0;
        if (value1 == null && value2 == null) {
            flag = 0;
        } else if (value1 == null) {
            flag = -1;
        } else if (value2 == null) {
            flag = 1;
        } else {
            // The whole millisecond value is compared, so any date part stored in the Time counts
            // as well as the time of day.
            flag = value1.compareTo(value2);
        }

        return flag;
    }

    public static int compare(Time value1, Time value2) {
        return compareTime(value1, value2);
    }

    /**
     * According the condition of row record to check if it the same value of record
     *
     * @param rvo1
     * @param fields
     * @param conds
     * @return true if all field values are equal to the conditions
     */
    public static boolean compareValue(RowVO rvo1, Field[] fields, Object[] conds) {
        // fields and conds are parallel arrays, and conds needs at least fields.length entries.
        // Each condition goes through f.convert and is cast to the class of the field's type; a
        // result of another class throws ClassCastException. An empty fields array gives true.
        int flag = 0;
        // The loop runs from the last field back. Any unequal field ends it with false, so the
        // order only changes which field is read and converted first, not the result.
        for (int i = fields.length - 1; i >= 0; i--) {
            Field f = fields[i];
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), (String) f.convert(conds[i]));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), (Integer) f.convert(conds[i]));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), (Double) f.convert(conds[i]));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), (Long) f.convert(conds[i]));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), (BigDecimal) f.convert(conds[i]));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), (BigInteger) f.convert(conds[i]));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), (Float) f.convert(conds[i]));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), (Date) f.convert(conds[i]));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), (Timestamp) f.convert(conds[i]));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), (Time) f.convert(conds[i]));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), (Boolean) f.convert(conds[i]));
            } else {
                // Types not listed above fall back to a string comparison through getString.
                flag = compareString(rvo1.getString(key), f.getString(f.convert(conds[i])));
            }
            // Only equality matters here, so the sign of flag is not used.
            if (flag != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * According the condition of row record to compare the record
     *
     * @param rvo1
     * @param fields
     * @param conds
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     */
    public static int compare(RowVO rvo1, Field[] fields, Object[] conds) {
        // This is a lexicographic compare of the row against the conditions. Earlier fields take
        // priority, and the first unequal field decides. The row is the left operand, so 1 means
        // the row's value is greater than the condition. An empty fields array gives 0.
        int flag = 0;
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), (String) f.convert(conds[i]));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), (Integer) f.convert(conds[i]));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), (Double) f.convert(conds[i]));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), (Long) f.convert(conds[i]));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), (BigDecimal) f.convert(conds[i]));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), (BigInteger) f.convert(conds[i]));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), (Float) f.convert(conds[i]));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), (Date) f.convert(conds[i]));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), (Timestamp) f.convert(conds[i]));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), (Time) f.convert(conds[i]));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), (Boolean) f.convert(conds[i]));
            } else {
                // Types not listed above fall back to a string comparison through getString.
                flag = compareString(rvo1.getString(key), f.getString(f.convert(conds[i])));
            }
            // The sign is normalized because the per-type compareTo results are only guaranteed by
            // sign.
            if (flag < 0) {
                return -1;
            } else if (flag > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * According the sort fields to compare the two record to run sorting
     *
     * @param rvo1
     * @param rvo2
     * @param sortKeys
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     */
    public static int compare(RecordVO rvo1, RecordVO rvo2, Field[] sortKeys) {
        // Records are ordered lexicographically by sortKeys in array order, and nulls sort first.
        // The value is looked up by field name on both records. An empty sortKeys array gives 0,
        // so every record ties.
        int flag = 0;
        for (Field f : sortKeys) {
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), rvo2.getInteger(key));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), rvo2.getDouble(key));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), rvo2.getLong(key));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), rvo2.getBigDecimal(key));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), rvo2.getBigInteger(key));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), rvo2.getFloat(key));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), rvo2.getDate(key));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), rvo2.getTimestamp(key));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), rvo2.getTime(key));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), rvo2.getBoolean(key));
            } else {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            }
            // Later keys are consulted only when all earlier keys tie.
            if (flag < 0) {
                return -1;
            } else if (flag > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * According the condition of row record to compare the record to run distinct
     *
     * @param rvo1
     * @param rvo2
     * @param sortKeys
     * @return true if all key values are equal
     */
    public static boolean isEqual(RecordVO rvo1, RecordVO rvo2, Field[] sortKeys) {
        // This is the equality counterpart of compare(RecordVO, RecordVO, Field[]). It uses the
        // same per-type comparisons, so it returns true exactly when that method would return 0
        // for the same keys. An empty sortKeys array gives true.
        int flag = 0;
        // Walking backwards does not change the result, because any unequal key returns false.
        for (int i = sortKeys.length - 1; i >= 0; i--) {
            Field f = sortKeys[i];
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), rvo2.getInteger(key));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), rvo2.getDouble(key));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), rvo2.getLong(key));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), rvo2.getBigDecimal(key));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), rvo2.getBigInteger(key));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), rvo2.getFloat(key));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), rvo2.getDate(key));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), rvo2.getTimestamp(key));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), rvo2.getTime(key));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), rvo2.getBoolean(key));
            } else {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            }
            if (flag != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * According the condition of row record to compare the record
     *
     * @param rvo1
     * @param rvo2
     * @param sortKeys
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     */
    public static int compare(RowVO rvo1, RecordVO rvo2, Field[] sortKeys) {
        // Both sides are read by field name, rvo1 from a RowVO and rvo2 from a RecordVO. rvo1 is
        // the left operand, so 1 means rvo1's value is greater. The ordering is lexicographic over
        // sortKeys, and nulls sort first.
        int flag = 0;
        for (Field f : sortKeys) {
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), rvo2.getInteger(key));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), rvo2.getDouble(key));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), rvo2.getLong(key));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), rvo2.getBigDecimal(key));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), rvo2.getBigInteger(key));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), rvo2.getFloat(key));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), rvo2.getDate(key));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), rvo2.getTimestamp(key));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), rvo2.getTime(key));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), rvo2.getBoolean(key));
            } else {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            }
            // The first unequal key decides the result, normalized to -1 or 1.
            if (flag < 0) {
                return -1;
            } else if (flag > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * According the condition of row record to compare the record to run distinct
     *
     * @param rvo1
     * @param rvo2
     * @param sortKeys
     * @return true if all key values are equal
     */
    public static boolean isEqual(RowVO rvo1, RecordVO rvo2, Field[] sortKeys) {
        // This is the equality counterpart of compare(RowVO, RecordVO, Field[]): it returns true
        // exactly when that method would return 0. An empty sortKeys array gives true.
        int flag = 0;
        // The key order does not affect the result, because any unequal key returns false.
        for (int i = sortKeys.length - 1; i >= 0; i--) {
            Field f = sortKeys[i];
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), rvo2.getInteger(key));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), rvo2.getDouble(key));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), rvo2.getLong(key));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), rvo2.getBigDecimal(key));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), rvo2.getBigInteger(key));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), rvo2.getFloat(key));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), rvo2.getDate(key));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), rvo2.getTimestamp(key));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), rvo2.getTime(key));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), rvo2.getBoolean(key));
            } else {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            }
            if (flag != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * According the sort fields to compare the two record to ran sort
     *
     * @param rvo1
     * @param rvo2
     * @param sortKeys
     * @return if value1 > value2, return 1
     * if value1 == value2, return 0
     * if value1 < value2, return -1
     */
    public static int compare(RowVO rvo1, RowVO rvo2, Field[] sortKeys) {
        // Rows are compared lexicographically by sortKeys in array order, and nulls sort first. An
        // empty sortKeys array gives 0.
        int flag = 0;
        for (Field f : sortKeys) {
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), rvo2.getInteger(key));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), rvo2.getDouble(key));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), rvo2.getLong(key));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), rvo2.getBigDecimal(key));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), rvo2.getBigInteger(key));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), rvo2.getFloat(key));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), rvo2.getDate(key));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), rvo2.getTimestamp(key));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), rvo2.getTime(key));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), rvo2.getBoolean(key));
            } else {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            }
            // The first unequal key decides the result, normalized to -1 or 1. Later keys are read
            // only on a tie.
            if (flag < 0) {
                return -1;
            } else if (flag > 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * According the sort fields to check if the two records are the same
     *
     * @param rvo1
     * @param rvo2
     * @param sortKeys
     * @return true if all key values are equal
     */
    public static boolean isEqual(RowVO rvo1, RowVO rvo2, Field[] sortKeys) {
        // This is the equality counterpart of compare(RowVO, RowVO, Field[]): it returns true
        // exactly when that method would return 0. Two nulls in the same key count as equal. An
        // empty sortKeys array gives true.
        int flag = 0;
        // The reverse walk only changes which key is checked first, since any unequal key returns
        // false.
        for (int i = sortKeys.length - 1; i >= 0; i--) {
            Field f = sortKeys[i];
            String key = f.getName();
            DataType type = f.getType();
            if (type == DataType.STRING) {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            } else if (type == DataType.INTEGER) {
                flag = compareInteger(rvo1.getInteger(key), rvo2.getInteger(key));
            } else if (type == DataType.DOUBLE) {
                flag = compareDouble(rvo1.getDouble(key), rvo2.getDouble(key));
            } else if (type == DataType.LONG) {
                flag = compareLong(rvo1.getLong(key), rvo2.getLong(key));
            } else if (type == DataType.BIGDECIMAL) {
                flag = compareBigDecimal(rvo1.getBigDecimal(key), rvo2.getBigDecimal(key));
            } else if (type == DataType.BIGINTEGER) {
                flag = compareBigInteger(rvo1.getBigInteger(key), rvo2.getBigInteger(key));
            } else if (type == DataType.FLOAT) {
                flag = compareFloat(rvo1.getFloat(key), rvo2.getFloat(key));
            } else if (type == DataType.DATE) {
                flag = compareDate(rvo1.getDate(key), rvo2.getDate(key));
            } else if (type == DataType.TIMESTAMP) {
                flag = compareTimestamp(rvo1.getTimestamp(key), rvo2.getTimestamp(key));
            } else if (type == DataType.TIME) {
                flag = compareTime(rvo1.getTime(key), rvo2.getTime(key));
            } else if (type == DataType.BOOLEAN) {
                flag = compareBoolean(rvo1.getBoolean(key), rvo2.getBoolean(key));
            } else {
                flag = compareString(rvo1.getString(key), rvo2.getString(key));
            }
            if (flag != 0) {
                return false;
            }
        }
        return true;
    }
}
