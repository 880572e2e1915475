/*
 * Evaluates arithmetic expressions over a record set at three levels: totals for the whole set,
 * subtotals for the group a given row belongs to, and values of a single row. The constructor
 * records which columns are numeric and which group field is deepest. Summary record sets are
 * built lazily by sum() and kept in the stat map, so they reflect the data at first use. Each eval
 * method caches one Calculator per expression and points a shared resolver at the current field
 * and row; the Calculator then calls back getParam(oper) for every variable, and the resolvers try
 * row values, then group levels climbing through parents, then whole-set totals.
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
import open.model.calculate.config.GroupField;
import open.model.calculate.config.StatField;
import open.model.search.CompareValue;
import open.model.stat.Stat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 列表运算
 * <br/>
 * 1、根据一个记录集以及分组组织列表运算
 * <br/>
 * 2、统计变量类型：
 * <br/>
 * 1、统计类型变量：主要是统计变量，在记录集使用求和等运算后得到，也叫统计类型变量
 * <br/>
 * 2、分组类型变量：主要是分组统计变量，在记录操作sum(),count()等运算后得到，也叫分组类型变量，分组类型变量可以多级，由分组级别决定
 * <br/>
 * 3、记录类型变量：当前记录存在的变量
 */


public class ListCalculate {
	/**
	 * Resolves variables against whole-set totals; setParam must be called before evaluation so
	 * that bare sum, count and avg know which field they apply to.
	 */
	private class StatParameter  implements IParameter{
		private String currName=null;
		/**
		 * 设置参数
		 * @param currName 当前字段，注意记录类型的字段一定要设置，因为可以参与运算
		 */
		public void setParam(String currName){
			this.currName=currName;
		}
		/**
		 * 根据标识oper获得参数值
		 * @return 参数值
		 */
		public BigDecimal getParam(String oper)throws ModelException {
			return getStatParam(oper,currName);
		}
		
		/**
		 * 统计参数
		 * @param oper 操作符 如：sum,count,avg
		 * @param currName 当前字段
		 * @return 返回参数
		 * @throws ModelException
		 */
		protected BigDecimal getStatParam(String oper,String currName)throws ModelException {
		
			// The total record set holds a single summary row, so row 0 carries every sum plus the
			// Stat.COUNT column; a null or empty summary yields null for any name.
			IRecordSetVO rsvo=getRsStat();
			if(rsvo!=null&&!rsvo.isEmpty()){
				RowVO rvo=rsvo.getRowVO(0);

				// Bare sum, count and avg apply to the current field; when the current field is
				// blank they fall through to the per-column names below.
				if(currName!=null&&!currName.trim().equals("")){
					if (oper.equals(EXPRESSION_SUM)) {//统计求和
						return getCommonStatValue(rvo,StatField.TYPE_SUM,currName);
					}else if (oper.equals(EXPRESSION_COUNT)) {
						return getCommonStatValue(rvo,StatField.TYPE_COUNT,currName);
					}else if (oper.equals(EXPRESSION_AVG)) {
						return getCommonStatValue(rvo,StatField.TYPE_AVG,currName);
					}
				}
				// Per-column names: with calFields {amount, qty}, 'sum_qty' and plain 'qty' both
				// give the total of qty, and 'avg_amount' gives its mean; 'count' matches on the
				// first column and returns the row count. calFields is null when the set has no
				// numeric column, and then nothing here matches.
				if(calFields!=null)
				for(String name:calFields){
					if (oper.equals(EXPRESSION_SUM+"_"+name)||oper.equals(name)) {//统计求和
						return getCommonStatValue(rvo,StatField.TYPE_SUM,name);
					}else if (oper.equals(EXPRESSION_COUNT)) {
						return getCommonStatValue(rvo,StatField.TYPE_COUNT,name);
					}else if (oper.equals(EXPRESSION_AVG+"_"+name)) {
						return getCommonStatValue(rvo,StatField.TYPE_AVG,name);
					}
					
				}
			}
			// Null means the name is unknown at this level, which lets a subclass resolver fall
			// back to another level.
			return null;
			
		}
		
	}
	/**
	 * Resolves variables against group subtotals for the row being evaluated, falling back to
	 * whole-set totals. Its currName hides the parent's, so getParam passes it explicitly to
	 * getStatParam.
	 */
	private class GroupParameter extends StatParameter{
		private int rowNum=0;
		private String currName=null;
		private GroupField field=null;
		
		public void setParam(GroupField field, String currName,int rowNum ) {
			this.field=field;
			this.currName=currName;
			this.rowNum=rowNum;
		}
		
		/**
		 * 分组参数
		 * @param oper 操作符,如：groupSum, groupCount, groupAvg
		 * @param field 分组字段
		 * @param currName 当前字段
		 * @param rowNum 行号
		 * @return
		 * @throws ModelException
		 */
		protected BigDecimal getGroupParam(String oper,GroupField field,String currName,int rowNum) throws ModelException {
			
			// Walks from the requested group up through its parents, so an expression can refer to
			// subtotals of any enclosing level by that level's name.
			for(GroupField groupField=field;groupField!=null;groupField=groupField.getParent()){
				IRecordSetVO rsvo=getRsGroup(groupField);
				if(rsvo!=null&&!rsvo.isEmpty()){
					List<CompareValue> conds=new ArrayList<CompareValue>();
					// The summary row is matched on every key column of this level, with values
					// taken from row rowNum of the source set; for keys 'dept,team' the row's dept
					// and team values become the two conditions.
					String fields=getGroupFields(groupField);
					for(String f:fields.split(",")){
						conds.add(new CompareValue(f,ListCalculate.this.recordSetVO.getRowVO(rowNum).getValue(f)));
					}
					RowVO rvo=rsvo.find(conds);
					
					// Unqualified names (groupSum, groupSum_qty, a bare column) apply only at the
					// requested level; if no summary row matched, these return null at once
					// without trying the parents.
					if(field==groupField){//本分组
						if(currName!=null&&!currName.trim().equals("")){
							if (oper.equals(EXPRESSION_GROUP_SUM)) {//统计求和
								return getCommonStatValue(rvo,StatField.TYPE_SUM,currName);
							}else if (oper.equals(EXPRESSION_GROUP_COUNT)) {
								return getCommonStatValue(rvo,StatField.TYPE_COUNT,currName);
							}else if (oper.equals(EXPRESSION_GROUP_AVG)) {
								return getCommonStatValue(rvo,StatField.TYPE_AVG,currName);
							}
						}
						if(calFields!=null)
						for(String name:calFields){
							if (oper.equals(EXPRESSION_GROUP_SUM+"_"+name)||oper.equals(name)) {//统计求和
								return getCommonStatValue(rvo,StatField.TYPE_SUM,name);
							}else if (oper.equals(EXPRESSION_GROUP_COUNT)) {
								return getCommonStatValue(rvo,StatField.TYPE_COUNT,name);
							}else if (oper.equals(EXPRESSION_GROUP_AVG+"_"+name)) {
								return getCommonStatValue(rvo,StatField.TYPE_AVG,name);
							}
							
						}
					}
					
					// Qualified names carry the level's name, for example 'groupSum_team' for the
					// current field or 'groupSum_team_qty' for a given column, and are accepted at
					// every level the loop climbs.
					if(rvo!=null){
						if(groupField.getName()!=null&&!groupField.getName().trim().equals("")){
							if (oper.equals(EXPRESSION_GROUP_SUM+"_"+groupField.getName())) {//统计求和
								return getCommonStatValue(rvo,StatField.TYPE_SUM,currName);
							}else if (oper.equals(EXPRESSION_GROUP_COUNT+"_"+groupField.getName())) {
								return getCommonStatValue(rvo,StatField.TYPE_COUNT,currName);
							}else if (oper.equals(EXPRESSION_GROUP_AVG+"_"+groupField.getName())) {
								return getCommonStatValue(rvo,StatField.TYPE_AVG,currName);
							}	
						}
						
						if(calFields!=null)
						for(String name:calFields){
							if (oper.equals(EXPRESSION_GROUP_SUM+"_"+groupField.getName()+"_"+name)) {//统计求和
								return getCommonStatValue(rvo,StatField.TYPE_SUM,name);
							}else if (oper.equals(EXPRESSION_GROUP_COUNT+"_"+groupField.getName())) {
								return getCommonStatValue(rvo,StatField.TYPE_COUNT,name);
							}else if (oper.equals(EXPRESSION_GROUP_AVG+"_"+groupField.getName()+"_"+name)) {
								return getCommonStatValue(rvo,StatField.TYPE_AVG,name);
							}
						}
					}

				}
			}
			return null;
		}
		/**
		 * 记录参数
		 * @param oper 操作符，如：value
		 * @param currName 当前字段
		 * @param rvo 某一记录
		 * @return
		 */
		protected BigDecimal getParam(String oper,String currName,RowVO rvo) { 
			// 'value' and bare column names read the given record directly, with no aggregation;
			// CalParameter calls this first, so in row formulas a plain column name means this
			// row's value.
			if(rvo!=null){
				if (oper.equals("value")) {
					return rvo.getBigDecimal(currName);
				}
				if(calFields!=null)
				for(String name:calFields){
					if(oper.equals(name)){
						return rvo.getBigDecimal(name);
					}
				}
			}
			return null;
		}
		/**
		 * 根据标识oper获得参数值
		 */
		public BigDecimal getParam(String oper)throws ModelException {
			// Group subtotals are tried before whole-set totals, so in a group formula a bare
			// column name resolves to the group sum rather than the grand total.
			BigDecimal rtn=getGroupParam( oper, field, currName, rowNum);
			if(rtn==null){
				rtn=getStatParam(oper, currName);
			}
			return rtn;
		}
		
	}
	/**
	 * Resolver for row formulas: its own row first, then group levels starting from the deepest
	 * group field, then whole-set totals; the first non-null answer wins.
	 */
	private class CalParameter extends GroupParameter{
		private int rowNum=0;
		private String currName=null;
		public void setParam(String currName,int rowNum){
			this.currName=currName;
			this.rowNum=rowNum;
		}
		public BigDecimal getParam(String oper) throws ModelException {
			BigDecimal value=null;
			value=getParam(oper,currName,recordSetVO.getRowVO(rowNum));
			if(value==null){
				value=getGroupParam(oper,lastField,currName,rowNum);
			}
			if(value==null){
				value=getStatParam(oper,currName);
			}
			return value;
		}
	}

	private static final Log log = LogFactory.getLog(ListCalculate.class);
	/**
	 * Lazily built summary record sets, keyed by STAT for the whole set and by STAT_GROUP_<group
	 * name> for each group; groups with the same name share an entry.
	 */
	private Map<String,IRecordSetVO> stat=new HashMap<String,IRecordSetVO>();
	private static final String STAT="RecordSetVO_STAT";//求和变量名称
	private static final String STAT_GROUP="RecordSetVO_STAT_GROUP";//分组
	
	
	public static final String EXPRESSION_SUM="sum";//统计求和表达式
	public static final String EXPRESSION_COUNT="count";//统计个数表达式
	public static final String EXPRESSION_AVG="avg";//统计平均表达式
	public static final String EXPRESSION_GROUP_SUM="groupSum";//分组求和表达式
	public static final String EXPRESSION_GROUP_COUNT="groupCount";//分组求总数表达式
	public static final String EXPRESSION_GROUP_AVG="groupAvg";//分组平均表达式

	/**
	 * Names of numeric columns; these are the columns summed and the ones usable as variables.
	 * Null when the set has none.
	 */
	private String[] calFields=null;
	private IRecordSetVO recordSetVO=null;
	/**
	 * Deepest group field, used as the starting level for row formulas.
	 */
	private GroupField lastField=null;
	private int divScale=2;
	private Map<String,Calculator> statCal=new HashMap<String,Calculator>();//统计运算缓存
	private Map<String,Calculator> groupCal=new HashMap<String,Calculator>();//分组运算缓存
	private Map<String,Calculator> cal=new HashMap<String,Calculator>();//记录运算缓存
	/**
	 * Single resolver instances shared by every cached calculator; each eval call repoints them
	 * before evaluating, so evaluations on one ListCalculate must not overlap.
	 */
	private StatParameter statParameter=new StatParameter();
	private CalParameter calParameter=new CalParameter();
	private GroupParameter groupParameter=new GroupParameter();

	/**
	 * 构建一个ListCalculate
	 * @param rsvo 源数据
	 * @param groupField 分组字段
	 * @param divScale 除法精确度
	 */
	public ListCalculate(IRecordSetVO rsvo,GroupField groupField,int divScale) {
		super();
		this.divScale=divScale;
		List<String> list=new ArrayList<String>();
		// Only the six numeric column types become calFields; other columns are neither summed nor
		// readable as variables.
		for(int i=0;i< rsvo.getFieldsSize();i++){
			Field field=rsvo.getField(i);
			if(field.getType()==Field.DataType.BIGDECIMAL||
					field.getType()==Field.DataType.BIGINTEGER||
					field.getType()==Field.DataType.DOUBLE||
					field.getType()==Field.DataType.FLOAT||
					field.getType()==Field.DataType.INTEGER||
					field.getType()==Field.DataType.LONG)
				{
				list.add(field.getName());
			}
		}
		if(!list.isEmpty()){
			calFields=new String[list.size()];
			for(int i=0;i<calFields.length;i++){
				calFields[i]=list.get(i);
			}
		}
		lastField=groupField;
		// Follows getGroupField to the last group in the chain; group lookups from there climb
		// back through getParent.
		while (lastField!=null&&lastField.getGroupField()!=null){
			lastField=lastField.getGroupField();
		}
		
		this.recordSetVO=rsvo;
		
	}
	/**
	 * 获得记录源
	 * @return 记录源
	 */
	public IRecordSetVO getRecordSetVO() {
		return recordSetVO;
	}

	/**
	 * 获得统计值
	 * @param type 统计类型：0求和，1平均，2计数
	 * @param name 名称，如果是count类型则名称设置为null即可
	 * @return 统计后的数据
	 * @throws ModelException 
	 */
	public BigDecimal getValueStat(int type, String name) throws ModelException{
		IRecordSetVO rsvo=getRsStat();
		if(rsvo!=null&&!rsvo.isEmpty()){
			return getCommonStatValue(rsvo.getRowVO(0),type, name);
		}
		return null;
	}
	
	/**
	 * 按条件获得值
	 * @param conds 条件
	 * @return 算术后的数据
	 * @throws ModelException 
	 */
	public BigDecimal getValue(Conds conds) throws ModelException{
		// Returns the named column of the row that find matches, or null when no row matches.
		RowVO rvo=this.recordSetVO.find(conds.getConds());
		if(rvo!=null){
			return rvo.getBigDecimal(conds.getName());
		}
		return null;
	}
	/**
	 * 获得基于某个分组的数据
	 * @param type 分组统计类型：0求和，1平均，2计数
	 * @param groupField 分组字段
	 * @param currName 名称，如果是count类型则名称设置为null即可
	 * @param rowNum 行号
	 * @return 统计后的数据
	 * @throws ModelException 
	 */
	public BigDecimal getValueGroup(int type,GroupField groupField, String currName,int rowNum) throws ModelException{
		// Builds the same key conditions as getGroupParam, but for one level only and with no
		// fallback to parents or totals; the result is null when no summary row matches row
		// rowNum.
		IRecordSetVO rsvo=getRsGroup(groupField);
		List<CompareValue> conds=new ArrayList<CompareValue>();
		String fields=getGroupFields(groupField);
		for(String f:fields.split(",")){
			conds.add(new CompareValue(f,this.recordSetVO.getRowVO(rowNum).getValue(f)));
		}
		RowVO rvo=rsvo.find(conds);
		return getCommonStatValue(rvo,type,currName);
	}
	
	//获得统计后的数据，type：0求和，1平均，2计数
	private BigDecimal getCommonStatValue(RowVO rvo,int type,String name){
		if(rvo!=null){
			// type takes StatField codes; any other code leaves the switch and returns null.
			switch (type) {
			case StatField.TYPE_SUM:
				return rvo.getBigDecimal(name);
			case StatField.TYPE_AVG:
				// The average is the sum divided by Stat.COUNT, and 0 when the count is 0. Exact
				// types divide with divScale and HALF_UP, so sum 10, count 4 and divScale 2 give
				// 2.50.
				if(rvo.getType(name)==null){ return null;}
				//计数为0时返回0，避免除0异常
				if(rvo.getType(name)==Field.DataType.BIGDECIMAL){
					if(rvo.getLong(Stat.COUNT).longValue()==0){
						return new BigDecimal(0);
					}else{
						return rvo.getBigDecimal(name).divide(rvo.getBigDecimal(Stat.COUNT),divScale,RoundingMode.HALF_UP);
					}
				}else if(rvo.getType(name)==Field.DataType.BIGINTEGER){
					if(rvo.getLong(Stat.COUNT).longValue()==0){
						return new BigDecimal(0);
					}else{
						return rvo.getBigDecimal(name).divide(rvo.getBigDecimal(Stat.COUNT),divScale,RoundingMode.HALF_UP);
					}					
				}else if(rvo.getType(name)==Field.DataType.DOUBLE){
					if(rvo.getLong(Stat.COUNT).longValue()==0){
						return new BigDecimal(0);
					}else{
						return new BigDecimal(rvo.getDouble(name).doubleValue()/rvo.getLong(Stat.COUNT).longValue());
					}					
				}else if(rvo.getType(name)==Field.DataType.FLOAT){
					if(rvo.getLong(Stat.COUNT).longValue()==0){
						return new BigDecimal(0);
					}else{
						return new BigDecimal(rvo.getDouble(name).doubleValue()/rvo.getLong(Stat.COUNT).longValue());
					}						
				}else if(rvo.getType(name)==Field.DataType.INTEGER){
					if(rvo.getLong(Stat.COUNT).longValue()==0){
						return new BigDecimal(0);
					}else{
						return new BigDecimal(rvo.getDouble(name).doubleValue()/rvo.getLong(Stat.COUNT).longValue());
					}					
				}else if(rvo.getType(name)==Field.DataType.LONG){
					if(rvo.getLong(Stat.COUNT).longValue()==0){
						return new BigDecimal(0);
					}else{
						return new BigDecimal(rvo.getDouble(name).doubleValue()/rvo.getLong(Stat.COUNT).longValue());
					}					
				}else{return null;}
			case StatField.TYPE_COUNT:
				// The count comes from the Stat.COUNT column that sum produced, so name is ignored
				// here.
				return rvo.getBigDecimal(Stat.COUNT);
			}	
		}
		return null;
	}
	
	/**
	 * 计算表达式
	 * @param expression 公式definedField*0.1,min(100,5),groupSum(definedField)*0.1
	 * @param currName 当前要运算的字段名称 例如计算 xx=a+b+c，记录字段为xx,辅助运算字段有a,b,c等
	 * @return 运算结果
	 */
	public BigDecimal evalStat(String expression,String currName){
		BigDecimal rtn=null;
		try {
			// One Calculator is built per distinct expression and reused, so clearParams runs
			// before each use.
			if(statCal.get(expression)==null){
				statCal.put(expression, new Calculator(expression,statParameter,divScale));
			}
			Calculator c=statCal.get(expression);
			c.clearParams();
			// The resolver must be set before eval, since the Calculator asks it for each variable
			// during evaluation.
			statParameter.setParam(currName);
			rtn=(BigDecimal)c.eval();
		} catch (CalculateException e) {
			log.debug("'"+expression+"' Expression makes mistakes in the stat",e);
		}
		return rtn;
	}
	/**
	 * 计算分组公式
	 * @param expression 公式definedField*0.1,min(100,50),sum(definedField)*0.1
	 * @param groupField 所在分组
	 * @param currName 当前要运算的字段名称 例如计算xx=a+b+c，记录字段为xx,辅助运算字段有a,b,c
	 * @param rowNum 行号
	 * @return 运算结果
	 */
	public BigDecimal evalGroup(String expression,GroupField groupField,String currName,int rowNum){
		BigDecimal rtn=null;
		try {
			if(groupCal.get(expression)==null){
				groupCal.put(expression, new Calculator(expression,groupParameter,divScale));
			}
			Calculator c=groupCal.get(expression);
			c.clearParams();
			// The group level and row decide which summary row groupSum-style names read.
			groupParameter.setParam(groupField, currName ,rowNum );
			rtn=(BigDecimal)c.eval();
			
		} catch (CalculateException e) {
			log.debug("'"+expression+"' expression makes mistakes in the "+rowNum+"rd row",e);
		}
		return rtn;
	}
	/**
	 * 计算公式
	 * @param expression 公式definedField*0.1,min(100,50),sum(definedField)*0.1
	 * @param currName 当前要运算的字段名称 例如计算xx=a+b+c，记录字段为xx,辅助运算字段有a,b,c
	 * @param rowNum 行号
	 * @return 运算结果
	 */
	public BigDecimal eval(String expression,String currName,int rowNum){
		BigDecimal rtn=null;
		try {
			if(cal.get(expression)==null){
				cal.put(expression, new Calculator(expression,calParameter,divScale));
			}
			Calculator c=cal.get(expression);
			c.clearParams();
			// Sets the row whose values, group subtotals and totals the expression sees.
			calParameter.setParam(currName,rowNum);
			rtn=(BigDecimal)c.eval();
		} catch (CalculateException e) {
			log.debug("'"+expression+"' expression makes mistakes in the "+rowNum+"rd row",e);
		}
		return rtn;
	}
	


	/**
	 * 获得该记录集的统计信息
	 * @return
	 * @throws ModelException 
	 */
	public IRecordSetVO getRsStat() throws ModelException{
		// Computed on the first call and then kept, so later changes to recordSetVO are not
		// reflected.
		if(stat.get(ListCalculate.STAT)==null){
			stat.put(ListCalculate.STAT, recordSetVO.sum(calFields));
		}
		return stat.get(ListCalculate.STAT);
	}
	/**
	 * 获得该记录集的分组信息
	 * @param groupField 分组字段
	 * @return
	 * @throws ModelException 
	 */
	public IRecordSetVO getRsGroup(GroupField groupField) throws ModelException{
		// The cache key uses only the group's name, while sum groups by every key column from
		// getGroupFields.
		String key=ListCalculate.STAT_GROUP+"_"+groupField.getName();
		if(stat.get(key)==null){
			stat.put(key, recordSetVO.sum(calFields,getGroupFields(groupField).split(",")));
		}
		return stat.get(key);
	}
	/**
	 * 获得所有分组字段
	 * @param groupField 最小分组
	 * @return 分组
	 */
	public static String getGroupFields(GroupField groupField){
		// Key columns are the parent's keys, then this level's defaultField list, then its own
		// name. For a parent 'dept' with no defaultField and a child 'team' with defaultField
		// 'region', the result is 'dept,region,team'; a trailing comma such as 'region,' gives the
		// same result without a doubled comma.
		String groupFields=groupField.getDefaultField();
		if(groupFields!=null){
			groupFields=groupFields.trim();
			if(groupFields.equals("")){
				groupFields=groupField.getName();
			}else{
				if(groupFields.endsWith(",")){
					groupFields+=groupField.getName();
				}else{
					groupFields+=","+groupField.getName();
				}
			}
		}else{
			groupFields=groupField.getName();
		}
		if(groupField.getParent()!=null){
			groupFields=getGroupFields(groupField.getParent())+","+groupFields;
		}
		return groupFields;
	}

	
}
