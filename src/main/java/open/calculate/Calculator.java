package open.calculate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import open.calculate.api.IParameter;
import open.calculate.parse.ExpressionNode;
import open.calculate.parse.ExpressionParse;
import open.calculate.util.SimpleCalculate;

/**
 * Parses an expression into a node tree once, then evaluates it on demand. Its result cache and
 * params map belong to the instance and change on every eval.
 */
public class Calculator {

	/** 求值结果缓存 */
	private HashMap<String, Object> resultCache = new HashMap<String, Object>();

	/** 带值表达式变换树 */
	public ExpressionNode node = null;
	/** 参数 */
	private HashMap<String, Object> params = new HashMap<String, Object>();

	public Calculator(String expression) throws CalculateException {
		init(expression, null, 2, false, false);
	}

	public Calculator(String expression, IParameter parameter)
			throws CalculateException {
		init(expression, parameter, 2, false, false);
	}

	/**
	 * option sets both parse and foreclose. Constructors without divScale use a division scale of
	 * 2.
	 */
	public Calculator(String expression, boolean option)
			throws CalculateException {
		init(expression, null, 2, option, option);
	}

	public Calculator(String expression, IParameter parameter, boolean option)
			throws CalculateException {
		init(expression, parameter, 2, option, option);
	}

	public Calculator(String expression, int divScale) throws CalculateException {
		init(expression, null, divScale, false, false);
	}

	public Calculator(String expression, IParameter parameter, int divScale)
			throws CalculateException {
		init(expression, parameter, divScale, false, false);
	}

	public Calculator(String expression, int divScale, boolean option)
			throws CalculateException {
		init(expression, null, divScale, option, option);
	}

	public Calculator(String expression, IParameter parameter, int divScale,
			boolean option) throws CalculateException {
		init(expression, parameter, divScale, option, option);
	}

	public Calculator(String expression, IParameter parameter, int divScale,
			boolean parse, boolean foreclose) throws CalculateException {
		init(expression, parameter, divScale, parse, foreclose);
	}

	/**
	 * With foreclose, subtrees whose inputs are already known are evaluated now, and their values
	 * are kept on the nodes.
	 */
	private void init(String expression, IParameter parameter, int divScale,
			boolean parse, boolean foreclose) throws CalculateException {
		try {
			node = ExpressionParse.parse(expression, parameter, divScale, parse);
			if (foreclose) {
				compiler(node);
			}
		} catch (CalculateParseException e) {
			throw new CalculateException(e);
		}
	}

	public void clearParams() {
		params.clear();
	}

	/**
	 * 加入参数
	 * 
	 * @param key
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public void putParam(String key, Object value) {
		// Null values are ignored, so the key keeps any earlier value. A Double or Float goes
		// through its decimal text, so 0.1 is stored as 0.1. Any other non-String object needs a
		// numeric toString.
		if (value != null) {
			if (value instanceof Double) {
				params.put(key, BigDecimal.valueOf((Double) value));
			} else if (value instanceof Float) {
				params.put(key, new BigDecimal(value.toString()));
			} else if (value instanceof Integer) {
				params.put(key, new BigDecimal((Integer) value));
			} else if (value instanceof Long) {
				params.put(key, new BigDecimal((Long) value));
			} else if (value instanceof BigDecimal) {
				params.put(key, value);
			} else if (value instanceof BigInteger) {
				params.put(key, new BigDecimal((BigInteger) value));
			} else if (value instanceof String) {
				params.put(key, value);
			} else {
				params.put(key, new BigDecimal(value.toString()));
			}
		}
	}

	/**
	 * 求表达式值
	 * 
	 * @return 表达式值
	 * @throws CalculateException
	 *             计算异常
	 */
	public Object eval() throws CalculateException {
		// The cache only lives for one eval, so changed params are picked up. Values fixed by
		// compiler are never recomputed.
		resultCache.clear();
		return eval(node);
	}

	/**
	 * 解析带值表达式节点，求固定值节点的值
	 * 
	 * @param node
	 *            带值表达式节点
	 * @return 节点值
	 * @throws CalculateException
	 *             计算异常
	 */
	private Object compiler(ExpressionNode node) throws CalculateException {
		// Works bottom-up. A node gets a value only if every child returned non-null. A failing
		// simple calculation, such as one with a name not given yet, marks the subtree as not yet
		// computable rather than failing: eval computes it, or reports its error.
		try {
			node.setValue(null);
			List<Object> params = new ArrayList<Object>();
			Object value;
			boolean flag = true;
			for (int i = 0; i < node.getNodeSize(); i++) {
				value = null;
				try {
					value = compiler(node.getNode(i));
				} catch (NumberFormatException e) {}
				params.add(value);
				if (value == null) {
					flag = false;
				}
			}

			if (flag) {
				SimpleCalculate sc = node.getSimpleCalculate();
				if (sc != null) {
					// 使用简单计算引擎计算
					for (int i = 0; i < params.size(); i++) {
						// Child results go into the shared params map as _0_, _1_, and so on. They
						// overwrite user params with those names and stay there afterwards.
						this.params.put("_" + i + "_", params.get(i));
					}
					sc.setParams(this.params);
					node.setValue(sc.eval());
				} else {
					node.setValue(node.getFunction().eval(params));
				}
			}
		} catch (CalculateException e) {
			throw e;
		} catch (Exception e) {
			// not computable yet
		}
		return node.getValue();
	}

	/**
	 * 求表达式值
	 * 
	 * @param node
	 *            带值表达式节点
	 * @return 表达式值
	 * @throws CalculateException
	 *             计算异常
	 */
	private Object eval(ExpressionNode node) throws CalculateException {
		try {
			String key = node.getKey();
			// Nodes with the same key are computed once per eval. A null result looks like a cache
			// miss, so it is recomputed every time.
			Object rtn = node.getValue() != null ? node.getValue() : resultCache
					.get(key);
			if (rtn == null) {
				List<Object> params = new ArrayList<Object>();
				for (int i = 0; i < node.getNodeSize(); i++) {
					params.add(eval(node.getNode(i)));
				}
				SimpleCalculate sc = node.getSimpleCalculate();
				if (sc != null) {
					// 使用简单计算引擎计算
					for (int i = 0; i < params.size(); i++) {
						this.params.put("_" + i + "_", params.get(i));
					}
					sc.setParams(this.params);
					rtn = sc.eval();
				} else {
					rtn = node.getFunction().eval(params);
				}
				resultCache.put(key, rtn);
				return rtn;
			} else {
				return rtn;
			}
		} catch (CalculateException e) {
			throw e;
		} catch (Exception e) {
			throw new CalculateException("Calculate '" + node.getKey()
					+ "' error", e);
		}
	}
}
