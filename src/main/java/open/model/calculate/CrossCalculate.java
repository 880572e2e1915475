/*
 * Answers cross-tab lookups and expression evaluations for a record set grouped by a chain of row
 * fields and a chain of column fields. The constructor finds the innermost row and column fields,
 * sums the numeric non-key fields over their combined group fields into a cell set, and indexes
 * it. Summary sets per row field, per column field, per row-column pair and for the whole set are
 * summed from the detail rows when first asked for and kept in one map. Expressions compile into
 * Calculators cached per kind and text, and each one pulls its variable values through a parameter
 * object that tries the cell, then pair, column, row and whole-set totals in turn. Each evalX call
 * sets that parameter object just before evaluating, so the set-then-eval pair must not be
 * interleaved with another call.
 */
package open.model.calculate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.calculate.CalculateException;
import open.calculate.Calculator;
import open.calculate.api.IParameter;
import open.model.Field;
import open.model.IRecordSetVO;
import open.model.ModelException;
import open.model.RowVO;
import open.model.calculate.config.ColField;
import open.model.calculate.config.RowField;
import open.model.calculate.config.StatField;
import open.model.stat.Stat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds a cross-tab over a record set. Detail rows are summed once by the innermost row and
 * column keys. Further totals per row level, per column level, per row-column pair and for the
 * whole set are summed from the detail rows on demand and cached, so every count is a count of
 * detail rows. Calculators and parameter objects are held per instance and reused, so evaluations
 * on one instance must not overlap.
 */
public class CrossCalculate {
    /**
     * Used only to record, at debug level, expressions that fail to evaluate.
     */
    private static final Log log = LogFactory.getLog(CrossCalculate.class);
    /**
     * Cache keys in statRs; the whole-set key is used alone, and the others get the field name, or
     * the row and column names, appended.
     */
    private static final String STAT = "RecordSetVO_STAT";
    private static final String STAT_COL = "RecordSetVO_STAT_COL";
    private static final String STAT_ROW = "RecordSetVO_STAT_ROW";
    private static final String STAT_GROUP = "RecordSetVO_GROUP_ROWCOL";

    /**
     * Variable names that getParamStat resolves against the whole-set totals, either alone or
     * followed by "_" and a field name.
     */
    public static final String EXPRESSION_SUM = "sum";
    public static final String EXPRESSION_COUNT = "count";
    public static final String EXPRESSION_AVG = "avg";
    /**
     * Column variable names read by getParamCol; they may carry a column field name, a calculation
     * field name, or both as suffixes.
     */
    public static final String EXPRESSION_COL_SUM = "colSum";
    public static final String EXPRESSION_COL_COUNT = "colCount";
    public static final String EXPRESSION_COL_AVG = "colAvg";
    /**
     * Row variable names read by getParamRow, with the same suffix scheme as the column names.
     */
    public static final String EXPRESSION_ROW_SUM = "rowSum";
    public static final String EXPRESSION_ROW_COUNT = "rowCount";
    public static final String EXPRESSION_ROW_AVG = "rowAvg";
    /**
     * Pair variable names read by getParamGroup; the suffix is the row name, then the column name,
     * then optionally a field name.
     */
    public static final String EXPRESSION_GROUP_SUM = "groupSum";
    public static final String EXPRESSION_GROUP_COUNT = "groupCount";
    public static final String EXPRESSION_GROUP_AVG = "groupAvg";

    /**
     * 项目列数据计算表达式
     */
    private Map<String, Calculator> statCal = new HashMap<String, Calculator>();
    /**
     * Each map caches compiled Calculators by expression text and binds them to one parameter
     * object, so the same text is compiled separately in each map.
     */
    private Map<String, Calculator> rowCal = new HashMap<String, Calculator>();
    private Map<String, Calculator> colCal = new HashMap<String, Calculator>();
    private Map<String, Calculator> groupCal = new HashMap<String, Calculator>();
    /**
     * Used by eval; its calculators resolve variables starting from the cell value itself.
     */
    private Map<String, Calculator> cal = new HashMap<String, Calculator>();

    /**
     * 项目列数据计算参数
     */
    private StatParameter statParameter = new StatParameter();
    /**
     * Shared by every calculator in the matching map; setParam overwrites the context before each
     * evaluation, and the calculator reads it lazily while evaluating.
     */
    private RowParameter statRowParameter = new RowParameter();
    private ColParameter statColParameter = new ColParameter();
    private GroupParameter statGroupParameter = new GroupParameter();
    private Parameter parameter = new Parameter();

    /**
     * Numeric fields of the source set that are not grouping keys; these are the only fields
     * summed, and the value is null when there is none.
     */
    private String[] calFields = null;
    /**
     * The cell set: detail rows summed by the innermost row and column keys, indexed on those
     * keys.
     */
    private IRecordSetVO recordSetVO = null;
    /**
     * Kept unsummed so every summary is built from detail rows, which keeps Stat.COUNT a
     * detail-row count at every level.
     */
    private IRecordSetVO detailSetVO = null;
    /**
     * Innermost row and column fields reached through getRowField and getColField; null when no
     * field of that kind was given.
     */
    private RowField lastRowField = null;
    private ColField lastColField = null;
    /**
     * Decimal places for BigDecimal averages, also passed to every Calculator.
     */
    private int divScale = 2;

    /**
     * Resolves variables against the whole-set totals only; currName is the field that the plain
     * sum, count and avg names apply to.
     */
    private class StatParameter implements IParameter {
        private String currName = null;

        public void setParam(String currName) {
            this.currName = currName;
        }

        public BigDecimal getParam(String oper) throws ModelException {
            return getParamStat(oper, currName);
        }
    }

    /**
     * Resolves a variable first from row-level summaries, walking up the row parents, then from
     * the whole-set totals for the field named in conds.
     */
    private class RowParameter implements IParameter {
        private RowField rowField = null;
        private Conds conds = null;

        public void setParam(RowField rowField, Conds conds) {
            this.conds = conds;
            this.rowField = rowField;
        }

        /**
         * The first non-null result wins, so a name that matches at the row level but has a null
         * value still falls through to the whole-set lookup.
         */
        public BigDecimal getParam(String oper) throws ModelException {
            // 行默认参数
            BigDecimal result = getParamRow(oper, rowField, conds);
            // 判断项目默认参数
            if (result == null) {
                result = getParamStat(oper, conds.getName());
            }
            return result;
        }
    }

    /**
     * Same as RowParameter but tries column-level summaries, walking up the column parents, before
     * the whole-set totals.
     */
    private class ColParameter implements IParameter {
        private ColField colField = null;
        private Conds conds = null;

        public void setParam(ColField field, Conds conds) {
            this.conds = conds;
            this.colField = field;
        }

        public BigDecimal getParam(String oper) throws ModelException {
            // 计算列默认参数
            BigDecimal result = getParamCol(oper, colField, conds);
            // 判断项目默认参数
            if (result == null) {
                result = getParamStat(oper, conds.getName());
            }
            return result;
        }
    }

    /**
     * Tries pair summaries, then column, then row, then whole-set totals; each level is reached
     * only when every earlier one returned null.
     */
    private class GroupParameter implements IParameter {
        private Conds conds = null;
        private ColField colField = null;
        private RowField rowField = null;

        public void setParam(RowField rowField, ColField colField, Conds conds) {
            this.colField = colField;
            this.rowField = rowField;
            this.conds = conds;
        }

        public BigDecimal getParam(String oper) throws ModelException {
            // 汇总列默认参数
            BigDecimal result = getParamGroup(oper, rowField, colField, conds);
            // 计算列默认参数
            if (result == null) {
                result = getParamCol(oper, colField, conds);
            }
            // 判断行默认参数
            if (result == null) {
                result = getParamRow(oper, rowField, conds);
            }
            // 判断项目默认参数
            if (result == null) {
                result = getParamStat(oper, conds.getName());
            }
            return result;
        }
    }

    /**
     * The fullest chain: the cell row itself first, then the same order of levels as
     * GroupParameter.
     */
    private class Parameter implements IParameter {
        private Conds conds = null;
        private RowField rowField = null;
        private ColField colField = null;

        public void setParam(RowField rowField, ColField colField, Conds conds) {
            this.conds = conds;
            this.rowField = rowField;
            this.colField = colField;
        }

        /**
         * Finds the cell row for conds; "value" reads the current field named in conds, and any
         * other name is read as a field of that row only when the row has a non-null value for it,
         * so unknown names return null and let the caller try the summary levels.
         */
        protected BigDecimal getParam(String oper, Conds conds, IRecordSetVO recordSetVO) throws ModelException {
            RowVO rvo = recordSetVO.find(conds.getConds());
            if (rvo != null) {
                if (oper.equals("value")) {
                    return rvo.getBigDecimal(conds.getName());
                } else {
                    if (rvo.getValue(oper) != null) {
                        return rvo.getBigDecimal(oper);
                    }
                }
            }
            return null;
        }

        /**
         * Example: for "value" inside a cell, the cell's own sum of the conds field is returned,
         * and group, column, row and whole-set lookups never run.
         */
        public BigDecimal getParam(String oper) throws ModelException {
            // 当前值默认参数
            BigDecimal result = getParam(oper, conds, recordSetVO);
            // 汇总列默认参数
            if (result == null) {
                result = getParamGroup(oper, rowField, colField, conds);
            }
            // 计算列默认参数
            if (result == null) {
                result = getParamCol(oper, colField, conds);
            }
            // 判断行默认参数
            if (result == null) {
                result = getParamRow(oper, rowField, conds);
            }
            // 判断项目默认参数
            if (result == null) {
                result = getParamStat(oper, conds.getName());
            }
            return result;
        }
    }

    /**
     * Example: rows region then city, columns year then month; the loops stop at city and month,
     * and these alone define the cell grouping.
     */
    public CrossCalculate(IRecordSetVO rsvo, RowField rowField, ColField colField, int divScale) throws ModelException {
        this.divScale = divScale;
        this.lastColField = colField;
        // Walks getColField links to the innermost column field; a null colField leaves
        // lastColField null.
        while (lastColField != null && lastColField.getColField() != null) {
            this.lastColField = lastColField.getColField();
        }
        this.lastRowField = rowField;
        while (lastRowField != null && lastRowField.getRowField() != null) {
            this.lastRowField = lastRowField.getRowField();
        }
        // Row group fields come before column group fields, e.g. [region, city, year, month]; null
        // when neither field is given.
        String[] keys = getAllKeys(lastRowField, lastColField);
        // Computed from the source set before summing, so the key fields are excluded from the
        // summed columns.
        calFields = getCalFields(rsvo, keys);
        // The cells are the detail rows summed over these keys.
        detailSetVO = rsvo;
        // The cells are these summed rows, and the index on the same keys serves find by conds in
        // getValue and Parameter.
        recordSetVO = rsvo.sum(calFields, keys);
        recordSetVO.createIndex(keys);
        // The second index serves lookups keyed by the column group fields alone, when there are
        // any.
        if (lastColField != null) {
            recordSetVO.createIndex(getGroupFields(lastColField).split(","));
        }
    }

    /**
     * Keeps the fields of the six numeric types in the set's field order, then drops any whose
     * name is among fieldNames; returns null rather than an empty array when nothing is left.
     */
    private String[] getCalFields(IRecordSetVO rsvo, String[] fieldNames) {
        // 数值类型字段作为计算字段
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < rsvo.getFieldsSize(); i++) {
            Field field = rsvo.getField(i);
            if (field.getType() == Field.DataType.BIGDECIMAL || field.getType() == Field.DataType.BIGINTEGER
                    || field.getType() == Field.DataType.DOUBLE
                    || field.getType() == Field.DataType.FLOAT
                    || field.getType() == Field.DataType.INTEGER
                    || field.getType() == Field.DataType.LONG) {
                list.add(field.getName());
            }
        }
        // 不包含key列
        List<String> fields = new ArrayList<String>();
        for (String c : list) {
            boolean flag = true;
            // With no key names, as when no row or column field exists, every numeric field is
            // kept.
            if (fieldNames != null) {
                for (String k : fieldNames) {
                    if (c.equals(k)) {
                        flag = false;
                        break;
                    }
                }
            }
            if (flag) {
                fields.add(c);
            }
        }
        if (fields.isEmpty()) {
            return null;
        }
        return fields.toArray(new String[0]);
    }

    public IRecordSetVO getRecordSetVO() {
        return recordSetVO;
    }

    /**
     * Joins the full group-field lists of both fields, row part first, and splits on commas; null
     * when both fields are null or yield nothing.
     */
    private String[] getAllKeys(RowField rowField, ColField colField) {
        String rf = null;
        if (rowField != null) {
            rf = getGroupFields(rowField);
        }
        String cf = null;
        if (colField != null) {
            cf = getGroupFields(colField);
        }
        String conds = null;
        if (rf != null && cf != null) {
            conds = rf + "," + cf;
        } else if (rf != null) {
            conds = rf;
        } else if (cf != null) {
            conds = cf;
        }
        if (conds != null) {
            return conds.split(",");
        }
        return null;
    }

    /**
     * type is one of StatField.TYPE_SUM, TYPE_AVG or TYPE_COUNT; reads the first row of the
     * whole-set totals and returns null when that set is empty.
     */
    public BigDecimal getValueStat(int type, String name) throws ModelException {
        IRecordSetVO rsvo = getRsStat();
        if (rsvo != null && !rsvo.isEmpty()) {
            return getCommonStatValue(rsvo.getRowVO(0), type, name);
        }
        return null;
    }

    /**
     * Looks up the column summary row matching conds; when no row matches, getCommonStatValue
     * returns null.
     */
    public BigDecimal getValueCol(int type, ColField colField, Conds conds) throws ModelException {
        IRecordSetVO rsvo = getRsCol(colField);
        RowVO rvo = rsvo.find(conds.getConds());
        return getCommonStatValue(rvo, type, conds.getName());
    }

    /**
     * Reads the raw cell value for the conds field without any summary fallback; null when no cell
     * matches.
     */
    public BigDecimal getValue(Conds conds) throws ModelException {
        RowVO rvo = recordSetVO.find(conds.getConds());
        if (rvo != null) {
            return rvo.getBigDecimal(conds.getName());
        }
        return null;
    }

    /**
     * Row counterpart of getValueCol, using the summary grouped by this row field's full group
     * fields.
     */
    public BigDecimal getValueRow(int type, RowField rowField, Conds conds) throws ModelException {
        IRecordSetVO rsvo = getRsRow(rowField);
        RowVO rvo = rsvo.find(conds.getConds());
        return getCommonStatValue(rvo, type, conds.getName());
    }

    /**
     * Pair counterpart, using the summary grouped by both fields' full group fields.
     */
    public BigDecimal getValueGroup(int type, RowField rowField, ColField colField, Conds conds) throws ModelException {
        IRecordSetVO rsvo = getRsGroup(rowField, colField);
        RowVO rvo = rsvo.find(conds.getConds());
        return getCommonStatValue(rvo, type, conds.getName());
    }

    /**
     * Turns one summary row into a sum, count or average of the named field; null for a null row,
     * an unknown type, or a field the row does not have.
     */
    private BigDecimal getCommonStatValue(RowVO rvo, int type, String name) {
        if (rvo != null) {
            switch (type) {
            case StatField.TYPE_SUM:
                return rvo.getBigDecimal(name);
            case StatField.TYPE_AVG:
                // A field absent from the row has no type, so the average is null instead of
                // failing.
                if (rvo.getType(name) == null) {
                    return null;
                }
                if (rvo.getType(name) == Field.DataType.BIGDECIMAL) {
                    // A zero count gives an average of 0 rather than a division by zero.
                    if (rvo.getLong(Stat.COUNT) == 0) {
                        return new BigDecimal(0);
                    }
                    // Decimal types divide as BigDecimal rounded HALF_UP to divScale places; a sum
                    // of 10 over a count of 3 with divScale 2 gives 3.33.
                    return rvo.getBigDecimal(name).divide(rvo.getBigDecimal(Stat.COUNT), divScale,
                            RoundingMode.HALF_UP);
                } else if (rvo.getType(name) == Field.DataType.BIGINTEGER) {
                    if (rvo.getLong(Stat.COUNT) == 0) {
                        return new BigDecimal(0);
                    }
                    return rvo.getBigDecimal(name).divide(rvo.getBigDecimal(Stat.COUNT), divScale,
                            RoundingMode.HALF_UP);
                } else if (rvo.getType(name) == Field.DataType.DOUBLE) {
                    if (rvo.getLong(Stat.COUNT) == 0) {
                        return new BigDecimal(0);
                    }
                    // Floating and integral types divide as doubles, so the result is the exact
                    // binary value of the double quotient and is not rounded to divScale; 10 over
                    // 4 gives 2.5.
                    return new BigDecimal(rvo.getDouble(name) / rvo.getLong(Stat.COUNT));
                } else if (rvo.getType(name) == Field.DataType.FLOAT) {
                    if (rvo.getLong(Stat.COUNT) == 0) {
                        return new BigDecimal(0);
                    }
                    return new BigDecimal(rvo.getDouble(name) / rvo.getLong(Stat.COUNT));
                } else if (rvo.getType(name) == Field.DataType.INTEGER) {
                    if (rvo.getLong(Stat.COUNT) == 0) {
                        return new BigDecimal(0);
                    }
                    return new BigDecimal(rvo.getDouble(name) / rvo.getLong(Stat.COUNT));
                } else if (rvo.getType(name) == Field.DataType.LONG) {
                    if (rvo.getLong(Stat.COUNT) == 0) {
                        return new BigDecimal(0);
                    }
                    return new BigDecimal(rvo.getDouble(name) / rvo.getLong(Stat.COUNT));
                }
                return null;
            case StatField.TYPE_COUNT:
                // The count comes from the Stat.COUNT column that the sum adds to each summary
                // row, whatever name was passed.
                return rvo.getBigDecimal(Stat.COUNT);
            }
        }
        return null;
    }

    /**
     * Returns null when the expression fails with a CalculateException; the failure is only logged
     * at debug level.
     */
    public BigDecimal evalGroup(String expression, RowField rowField, ColField colField, Conds conds) {
        BigDecimal rtn = null;
        try {
            if (groupCal.get(expression) == null) {
                // 缓存计算表达式
                groupCal.put(expression, new Calculator(expression, statGroupParameter, divScale));
            }
            Calculator c = groupCal.get(expression);
            // 清空计算表达式的参数值，防止与上一次计算有关
            c.clearParams();
            // 设置参数，参数在计算时获取参数值
            statGroupParameter.setParam(rowField, colField, conds);
            // Variable values are pulled through statGroupParameter while eval runs, so the
            // context set just before this line decides every lookup.
            rtn = (BigDecimal) c.eval();
        } catch (CalculateException e) {
            log.debug("'" + expression + "' expression makes mistakes in the " + conds, e);
        }
        return rtn;
    }

    /**
     * Same compile-clear-set-eval sequence as evalGroup, with variables resolved by column, then
     * whole-set totals.
     */
    public BigDecimal evalCol(String expression, ColField colField, Conds conds) {
        BigDecimal rtn = null;
        try {
            if (colCal.get(expression) == null) {
                colCal.put(expression, new Calculator(expression, statColParameter, divScale));
            }
            Calculator c = colCal.get(expression);
            // Clearing drops values cached in the calculator by the previous evaluation, which may
            // have used another context.
            c.clearParams();
            statColParameter.setParam(colField, conds);
            rtn = (BigDecimal) c.eval();
        } catch (CalculateException e) {
            log.debug("'" + expression + "' expression makes mistakes in the " + conds, e);
        }
        return rtn;
    }

    /**
     * Same sequence, with variables resolved by row levels, then whole-set totals.
     */
    public BigDecimal evalRow(String expression, RowField rowField, Conds conds) {
        BigDecimal rtn = null;
        try {
            if (rowCal.get(expression) == null) {
                rowCal.put(expression, new Calculator(expression, statRowParameter, divScale));
            }
            Calculator c = rowCal.get(expression);
            c.clearParams();
            statRowParameter.setParam(rowField, conds);
            rtn = (BigDecimal) c.eval();
        } catch (CalculateException e) {
            log.debug("'" + expression + "' expression makes mistakes in the " + conds, e);
        }
        return rtn;
    }

    /**
     * Same sequence, with variables resolved only from whole-set totals for currName.
     */
    public BigDecimal evalStat(String expression, String currName) {
        BigDecimal rtn = null;
        try {
            if (statCal.get(expression) == null) {
                statCal.put(expression, new Calculator(expression, statParameter, divScale));
            }
            Calculator c = statCal.get(expression);
            c.clearParams();
            statParameter.setParam(currName);
            rtn = (BigDecimal) c.eval();
        } catch (CalculateException e) {
            log.debug("'" + expression + "' expression makes mistakes in the " + currName, e);
        }
        return rtn;
    }

    /**
     * Same sequence, with the full chain that starts at the cell value.
     */
    public BigDecimal eval(String expression, RowField rowField, ColField colField, Conds conds) {
        BigDecimal rtn = null;
        try {
            if (cal.get(expression) == null) {
                cal.put(expression, new Calculator(expression, parameter, divScale));
            }
            Calculator c = cal.get(expression);
            // 清空计算表达式的参数值，防止与上一次计算有关
            c.clearParams();
            // 设置参数，参数在计算时获取参数值
            parameter.setParam(rowField, colField, conds);
            rtn = (BigDecimal) c.eval();
        } catch (CalculateException e) {
            log.debug("'" + expression + "' expression makes mistakes in the " + conds, e);
        }
        return rtn;
    }

    /**
     * Holds every summary set built on demand, keyed by the STAT prefixes and field names; the
     * class has no code that removes entries.
     */
    private Map<String, IRecordSetVO> statRs = new HashMap<String, IRecordSetVO>();

    /**
     * Sums the detail rows with no grouping keys; callers read its first row as the whole-set
     * totals.
     */
    public IRecordSetVO getRsStat() throws ModelException {
        if (statRs.get(STAT) == null) {
            statRs.put(STAT, detailSetVO.sum(calFields));
        }
        return statRs.get(STAT);
    }

    /**
     * Summed from the detail rows by the column's group fields. Cached under the column name.
     */
    public IRecordSetVO getRsCol(ColField colField) throws ModelException {
        // The key uses only the column name, so column fields with the same name share one cached
        // summary.
        String key = STAT_COL + "_" + colField.getName();
        if (statRs.get(key) == null) {
            String[] keys = getGroupFields(colField).split(",");
            IRecordSetVO rsvo = detailSetVO.sum(calFields, keys);
            rsvo.createIndex(keys);
            statRs.put(key, rsvo);
        }
        return statRs.get(key);
    }

    /**
     * Built the same way as column summaries.
     */
    public IRecordSetVO getRsRow(RowField rowField) throws ModelException {
        // Keyed by row name alone, as for columns; the index on the group fields lets find by
        // conds locate a row-level subtotal.
        String key = STAT_ROW + "_" + rowField.getName();
        if (statRs.get(key) == null) {
            String[] keys = getGroupFields(rowField).split(",");
            IRecordSetVO rsvo = detailSetVO.sum(calFields, keys);
            rsvo.createIndex(keys);
            statRs.put(key, rsvo);
        }
        return statRs.get(key);
    }

    /**
     * Summed from the detail rows by both fields' full group fields.
     */
    public IRecordSetVO getRsGroup(RowField rowField, ColField colField) throws ModelException {
        // Keyed by both names; built with getAllKeys, so its grouping has the row fields first and
        // then the column fields.
        String key = STAT_GROUP + "_" + rowField.getName() + "_" + colField.getName();
        if (statRs.get(key) == null) {
            statRs.put(key, detailSetVO.sum(calFields, getAllKeys(rowField, colField)));
        }
        return statRs.get(key);
    }

    /**
     * 获取所有列字段
     * @param colField
     * @return
     */
    public static String getGroupFields(ColField colField) {
        // Builds the comma list of all grouping fields down to this column: the parent's full
        // list, then this field's default fields, then its own name. Example: year with no default
        // gives "year"; month under it with default "quarter" gives "year,quarter,month".
        String groupFields = colField.getDefaultField();
        if (groupFields != null) {
            groupFields = groupFields.trim();
            // A blank default leaves just the name, and a trailing comma is not doubled.
            if (groupFields.equals("")) {
                groupFields = colField.getName();
            } else if (groupFields.endsWith(",")) {
                groupFields = groupFields + colField.getName();
            } else {
                groupFields = groupFields + "," + colField.getName();
            }
        } else {
            groupFields = colField.getName();
        }
        // Recursing through parents puts the outer levels first, matching the order used when
        // summing and indexing.
        if (colField.getParent() != null) {
            groupFields = getGroupFields(colField.getParent()) + "," + groupFields;
        }
        return groupFields;
    }

    /**
     * 获取所有行字段
     * @param rowField
     * @return
     */
    public static String getGroupFields(RowField rowField) {
        // Row counterpart of the column version, with the same rules for blank and trailing-comma
        // defaults and the parent list placed first.
        String groupFields = rowField.getDefaultField();
        if (groupFields != null) {
            groupFields = groupFields.trim();
            if (groupFields.equals("")) {
                groupFields = rowField.getName();
            } else if (groupFields.endsWith(",")) {
                groupFields = groupFields + rowField.getName();
            } else {
                groupFields = groupFields + "," + rowField.getName();
            }
        } else {
            groupFields = rowField.getName();
        }
        if (rowField.getParent() != null) {
            groupFields = getGroupFields(rowField.getParent()) + "," + groupFields;
        }
        return groupFields;
    }

    /**
     * <pre>
     * 获取项目的统计值
     * 表达式变量：
     * 项名                                     功能      返回值
     * sum                                     求和      当前列的求和
     * 字段名或直接指定字段名                    自定义     当前列指定字段的求和
     * count                                   计数      当前列记录条数，即明细条数
     * sum_字段名                               求和      当前列指定字段的求和
     * avg                                     求平均    当前列的平均
     * avg_字段名                               求平均    当前列指定字段的平均
     * </pre>
     * @param oper
     * @param currName
     * @return
     * @throws ModelException
     */
    protected BigDecimal getParamStat(String oper, String currName) throws ModelException {
        // Example: "sum" gives the total of currName, while "sum_amount" or plain "amount" gives
        // the total of amount and "avg_amount" its average; an empty whole-set summary yields
        // null.
        IRecordSetVO rsvo = getRsStat();
        if (rsvo != null && !rsvo.isEmpty()) {
            RowVO rvo = rsvo.getRowVO(0);
            // 求和
            if (oper.equals(EXPRESSION_SUM)) {
                return getCommonStatValue(rvo, StatField.TYPE_SUM, currName);
            }
            // 计数
            else if (oper.equals(EXPRESSION_COUNT)) {
                return getCommonStatValue(rvo, StatField.TYPE_COUNT, currName);
            }
            // 求平均
            else if (oper.equals(EXPRESSION_AVG)) {
                return getCommonStatValue(rvo, StatField.TYPE_AVG, currName);
            }
            // 遍历所有字段
            for (String name : calFields) {
                if (oper.equals(EXPRESSION_SUM + "_" + name) || oper.equals(name)) {
                    // 指定字段求和
                    return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                } else if (oper.equals(EXPRESSION_COUNT)) {
                    return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                } else if (oper.equals(EXPRESSION_AVG + "_" + name)) {
                    // 指定字段求平均
                    return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                }
            }
        }
        return null;
    }

    /**
     * <pre>
     * 获取行项目的统计值
     * 表达式变量：
     * 项名                                     功能              返回值
     * rowSum                                  行求和            所有同名列的行小计
     * rowSum_{@link RowField.getName}          指定行求和         所有同名列的指定行小计
     * rowCount                                记录条数            所有同名列指定行的记录条数
     * rowCount_{@link RowField.getName}        指定行数据条数求和   所有同名列的指定行小计
     * rowSum_字段名                            行求和            指定同名列行小计
     * rowSum_{@link RowField.getName}_字段名   指定行求和         指定同名列的指定行小计
     * rowAvg                                  行平均            所有同名列的行平均
     * rowAvg_{@link RowField.getName}          指定行平均         所有同名列指定行平均
     * rowAvg_字段名                            行平均            指定同名列行平均
     * rowAvg_{@link RowField.getName}_字段名   指定同名列指定行平均   行字段定义项目名
     * </pre>
     * @param oper
     * @param rowField
     * @param conds
     * @return
     * @throws ModelException
     */
    protected BigDecimal getParamRow(String oper, RowField rowField, Conds conds) throws ModelException {
        // 从当前行逐级向上层查找汇总记录
        RowField field = rowField;
        // Starts at the given row field and moves to its parent after each level, returning the
        // first match; after the root the result is null.
        while (rowField != null) {
            IRecordSetVO rsvo = getRsRow(rowField);
            if (rsvo != null && !rsvo.isEmpty()) {
                // Looks up the subtotal row at this level that matches conds; a level without one
                // is skipped.
                RowVO rvo = rsvo.find(conds.getConds());
                if (rvo != null) {
                    // The plain names and the field-only suffixes apply only at the starting level
                    // and only when conds names a field.
                    if (field == rowField && conds.getName() != null && !conds.getName().trim().equals("")) {
                        // 所有同字段行求和
                        if (oper.equals(EXPRESSION_ROW_SUM)) {
                            return getCommonStatValue(rvo, StatField.TYPE_SUM, conds.getName());
                        } else if (oper.equals(EXPRESSION_ROW_COUNT)) {
                            return getCommonStatValue(rvo, StatField.TYPE_COUNT, conds.getName());
                        }
                        // 所有同字段行求平均
                        else if (oper.equals(EXPRESSION_ROW_AVG)) {
                            return getCommonStatValue(rvo, StatField.TYPE_AVG, conds.getName());
                        }
                        // 遍历所有字段
                        for (String name : calFields) {
                            if (oper.equals(EXPRESSION_ROW_SUM + "_" + name) || oper.equals(name)) {
                                return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                            } else if (oper.equals(EXPRESSION_ROW_COUNT)) {
                                return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                            } else if (oper.equals(EXPRESSION_ROW_AVG + "_" + name)) {
                                return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                            }
                        }
                    }
                    // At every level the level's own name selects its subtotal. Example: at city
                    // with rows region then city, "rowSum_region" misses at city and returns the
                    // region subtotal of the conds field.
                    if (conds.getName() != null && !conds.getName().trim().equals("")) {
                        // 所有同字段行求和
                        if (oper.equals(EXPRESSION_ROW_SUM + "_" + rowField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_SUM, conds.getName());
                        } else if (oper.equals(EXPRESSION_ROW_COUNT + "_" + rowField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_COUNT, conds.getName());
                        }
                        // 所有同字段行求平均
                        else if (oper.equals(EXPRESSION_ROW_AVG + "_" + rowField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_AVG, conds.getName());
                        }
                    }
                    // 遍历所有字段
                    for (String name : calFields) {
                        if (oper.equals(EXPRESSION_ROW_SUM + "_" + rowField.getName() + "_" + name)) {
                            return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                        } else if (oper.equals(EXPRESSION_ROW_COUNT + "_" + rowField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                        } else if (oper.equals(EXPRESSION_ROW_AVG + "_" + rowField.getName() + "_" + name)) {
                            return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                        }
                    }
                }
            }
            // Moving up through getParent lets a variable named for an outer level be found from
            // an inner one.
            rowField = rowField.getParent();
        }
        return null;
    }

    /**
     * <pre>
     * 获取计算项目的统计值
     * 表达式变量：
     * 项名                                     功能              返回值
     * colSum                                  列求和            所有行的列小计
     * colSum_{@link ColField.getName}          指定列求和         所有行的指定列小计
     * colCount                                记录条数            所有行的指定列行数据条数
     * colCount_{@link ColField.getName}        指定列数据条数求和   所有行的指定列小计
     * colSum_字段名                            列求和            指定行列小计
     * colSum_{@link ColField.getName}_字段名   指定列求和         指定行的指定列小计
     * colAvg                                  列平均            所有行的列平均
     * colAvg_{@link ColField.getName}          指定列平均         所有行的指定列平均
     * colAvg_字段名                            列平均            指定行列平均
     * colAvg_{@link ColField.getName}_字段名   指定列指定行平均   列字段定义项目名
     * </pre>
     * @param oper
     * @param field
     *            当前列
     * @param conds
     * @return
     * @throws ModelException
     */
    protected BigDecimal getParamCol(String oper, ColField field, Conds conds) throws ModelException {
        // Same level walk as getParamRow over column parents, starting at the given column.
        ColField colField = field;
        while (colField != null) {
            IRecordSetVO rsvo = getRsCol(colField);
            if (rsvo != null && !rsvo.isEmpty()) {
                RowVO rvo = rsvo.find(conds.getConds());
                if (rvo != null) {
                    // Unlike the row version, the plain names here do not require conds to name a
                    // field; with a null name the sum reads a null field and the lookup falls
                    // through.
                    if (colField == field) {
                        // 所有同字段列求和
                        if (oper.equals(EXPRESSION_COL_SUM)) {
                            return getCommonStatValue(rvo, StatField.TYPE_SUM, conds.getName());
                        } else if (oper.equals(EXPRESSION_COL_COUNT)) {
                            return getCommonStatValue(rvo, StatField.TYPE_COUNT, conds.getName());
                        }
                        // 所有同字段列求平均
                        else if (oper.equals(EXPRESSION_COL_AVG)) {
                            return getCommonStatValue(rvo, StatField.TYPE_AVG, conds.getName());
                        }
                        // 遍历所有字段
                        for (String name : calFields) {
                            if (oper.equals(EXPRESSION_COL_SUM + "_" + name) || oper.equals(name)) {
                                return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                            } else if (oper.equals(EXPRESSION_COL_COUNT)) {
                                return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                            } else if (oper.equals(EXPRESSION_COL_AVG + "_" + name)) {
                                return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                            }
                        }
                    }
                    // Level-named variables such as "colSum_year" use the conds field at the year
                    // level.
                    if (conds.getName() != null && !conds.getName().trim().equals("")) {
                        // 所有同字段列求和
                        if (oper.equals(EXPRESSION_COL_SUM + "_" + colField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_SUM, conds.getName());
                        } else if (oper.equals(EXPRESSION_COL_COUNT + "_" + colField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_COUNT, conds.getName());
                        }
                        // 所有同字段列求平均
                        else if (oper.equals(EXPRESSION_COL_AVG + "_" + colField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_AVG, conds.getName());
                        }
                    }
                    // 遍历所有字段
                    for (String name : calFields) {
                        if (oper.equals(EXPRESSION_COL_SUM + "_" + colField.getName() + "_" + name)) {
                            return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                        } else if (oper.equals(EXPRESSION_COL_COUNT + "_" + colField.getName())) {
                            return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                        } else if (oper.equals(EXPRESSION_COL_AVG + "_" + colField.getName() + "_" + name)) {
                            return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                        }
                    }
                }
            }
            // Reaching the top column parent without a match ends the walk with null.
            colField = colField.getParent();
        }
        return null;
    }

    /**
     * <pre>
     * 获取计算项目的统计值
     * 表达式变量：
     * 项名                                                                功能              返回值
     * groupSum                                                           列求和            所有行的列小计
     * groupCount                                                         记录条数            所有行的指定列行数据条数
     * groupSum_字段名                                                     列求和            指定行列小计
     * groupAvg                                                           列平均            所有行的列平均
     * groupAvg_字段名                                                     列平均            指定行列平均
     * groupSum_{@link RowField.getName}_{@link ColField.getName}           指定行指定列求和  所有同名列的指定行小计
     * groupCount_{@link RowField.getName}_{@link ColField.getName}         指定行指定列数据条数求和  所有同名列的指定行指定列小计
     * groupAvg_{@link RowField.getName}_{@link ColField.getName}           指定行指定列求平均  所有同名列的指定行指定列小计
     * groupSum_{@link RowField.getName}_{@link ColField.getName}_字段名    指定行指定列求和  指定同名列的指定行小计
     * groupAvg_{@link RowField.getName}_{@link ColField.getName}_字段名    指定行指定列求平均  指定同名列的指定行指定列小计
     * </pre>
     * @param rField
     * @param cField
     * @param conds
     * @return
     * @throws ModelException
     */
    protected BigDecimal getParamGroup(String oper, RowField rField, ColField cField, Conds conds) throws ModelException {
        // 从当前行列逐级向上层查找汇总记录
        RowField rowField = rField;
        // Visits pairs with the row level outer and the column level inner: (city, month), (city,
        // year), then (region, month), (region, year).
        while (rowField != null) {
            ColField colField = cField;
            while (colField != null) {
                // Each pair has its own summary grouped by the row then column group fields, built
                // on first use.
                IRecordSetVO rsvo = getRsGroup(rowField, colField);
                if (rsvo != null && !rsvo.isEmpty()) {
                    RowVO rvo = rsvo.find(conds.getConds());
                    if (rvo != null) {
                        // The plain group names and field-only suffixes apply only at the starting
                        // pair.
                        if (colField == cField && rowField == rField) {
                            if (conds.getName() != null && !conds.getName().trim().equals("")) {
                                // 所有同字段列求和
                                if (oper.equals(EXPRESSION_GROUP_SUM)) {
                                    return getCommonStatValue(rvo, StatField.TYPE_SUM, conds.getName());
                                } else if (oper.equals(EXPRESSION_GROUP_COUNT)) {
                                    return getCommonStatValue(rvo, StatField.TYPE_COUNT, conds.getName());
                                }
                                // 所有同字段列求平均
                                else if (oper.equals(EXPRESSION_GROUP_AVG)) {
                                    return getCommonStatValue(rvo, StatField.TYPE_AVG, conds.getName());
                                }
                            }
                            // 遍历所有字段
                            for (String name : calFields) {
                                if (oper.equals(EXPRESSION_GROUP_SUM + "_" + name) || oper.equals(name)) {
                                    return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                                } else if (oper.equals(EXPRESSION_GROUP_COUNT)) {
                                    return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                                } else if (oper.equals(EXPRESSION_GROUP_AVG + "_" + name)) {
                                    return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                                }
                            }
                        }
                        // At any pair, the row and column names select it; "groupSum_region_year"
                        // returns the region-by-year subtotal of the conds field.
                        if (conds.getName() != null && !conds.getName().trim().equals("")) {
                            // 所有同字段列求和
                            if (oper.equals(EXPRESSION_GROUP_SUM + "_" + rowField.getName() + "_" + colField.getName())) {
                                return getCommonStatValue(rvo, StatField.TYPE_SUM, conds.getName());
                            } else if (oper.equals(EXPRESSION_GROUP_COUNT + "_" + rowField.getName() + "_"
                                    + colField.getName())) {
                                return getCommonStatValue(rvo, StatField.TYPE_COUNT, conds.getName());
                            }
                            // 所有同字段列求平均
                            else if (oper.equals(EXPRESSION_GROUP_AVG + "_" + rowField.getName() + "_"
                                    + colField.getName())) {
                                return getCommonStatValue(rvo, StatField.TYPE_AVG, conds.getName());
                            }
                        }
                        // 遍历所有字段
                        for (String name : calFields) {
                            if (oper.equals(EXPRESSION_GROUP_SUM + "_" + rowField.getName() + "_" + colField.getName()
                                    + "_" + name)) {
                                return getCommonStatValue(rvo, StatField.TYPE_SUM, name);
                            } else if (oper.equals(EXPRESSION_GROUP_COUNT + "_" + rowField.getName() + "_"
                                    + colField.getName())) {
                                return getCommonStatValue(rvo, StatField.TYPE_COUNT, name);
                            } else if (oper.equals(EXPRESSION_GROUP_AVG + "_" + rowField.getName() + "_"
                                    + colField.getName() + "_" + name)) {
                                return getCommonStatValue(rvo, StatField.TYPE_AVG, name);
                            }
                        }
                    }
                }
                // The column walk restarts from cField for each outer row level, so each row level
                // is tried with every column level.
                colField = colField.getParent();
            }
            rowField = rowField.getParent();
        }
        return null;
    }
}
