/*
 * Parses an expression string into a tree of ExpressionNode objects, using a static registry of
 * IFunction objects looked up by name. The static block fills the registry with the built-in
 * functions, and refreshFunctions rebuilds it from the configured packages before adding the
 * built-ins again. parse removes spaces and then splits each node recursively: a key that is
 * exactly one function call is split into its top-level arguments and checked against the
 * function's parameter count. Any other key has its function calls (and, in repeat mode, its plain
 * bracketed groups) cut out into children and replaced by placeholders _n_, and the remaining text
 * goes to SimpleCalculate. The scanning helpers skip quoted literals so brackets and commas inside
 * them are not counted.
 */
package open.calculate.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.calculate.CalculateParseException;
import open.calculate.api.IFunction;
import open.calculate.api.IParameter;
import open.calculate.util.SimpleCalculate;
import open.tools.util.ClassUtil;

/**
 * 数学表达式解析类
 * 
 * 
 */
public class ExpressionParse {

	/**
	 * 含有自定义函数的包路径(多路径以逗号分隔)
	 */
	private static String packageNames = "open.calculate.function";
	
	/**
	 * packageNames is read only by refreshFunctions, so a new value takes effect on the next
	 * refresh.
	 */
	public static void setPackageNames(String packageNames) {
		ExpressionParse.packageNames = packageNames;
	}

	// 函数列表
	private static List<IFunction> funCache = new ArrayList<IFunction>();
	// 函数列表:以Map实现
	private static Map<String, IFunction> funMap = new HashMap<String, IFunction>();
	// 函数名最大长度
	private static int funMaxLen = 0;

	/**
	 * 初始化函数列表
	 */
	static {
		// If a built-in class fails to load, the exception is swallowed and only the functions
		// registered before it stay in the registry.
		try {
			funCache.clear();
			funMap.clear();
			init();
		} catch (CalculateParseException e) {
			// 忽略异常
		}
	}

	private ExpressionParse() {
	}

	/**
	 * Also runs at the end of refreshFunctions; because addFunction keeps the first entry for a
	 * name, a scanned function with the same name as a built-in stays in place of it.
	 */
	private synchronized static void init() throws CalculateParseException {
		// 内建函数
		addFunction("open.calculate.function.Negative");
		addFunction("open.calculate.function.Reverse");
		addFunction("open.calculate.function.Abs");
		addFunction("open.calculate.function.Acos");
		addFunction("open.calculate.function.Asin");
		addFunction("open.calculate.function.Atan");
		addFunction("open.calculate.function.Cos");
		addFunction("open.calculate.function.Iif");
		addFunction("open.calculate.function.IndexOf");
		addFunction("open.calculate.function.Len");
		addFunction("open.calculate.function.Log");
		addFunction("open.calculate.function.Log10");
		addFunction("open.calculate.function.Lower");
		addFunction("open.calculate.function.Max");
		addFunction("open.calculate.function.Min");
		addFunction("open.calculate.function.Pow");
		addFunction("open.calculate.function.Random");
		addFunction("open.calculate.function.Sin");
		addFunction("open.calculate.function.Sqrt");
        addFunction("open.calculate.function.Square");
		addFunction("open.calculate.function.Sub");
		addFunction("open.calculate.function.Tan");
		addFunction("open.calculate.function.ToDecimal");
		addFunction("open.calculate.function.ToString");
		addFunction("open.calculate.function.Trim");
		addFunction("open.calculate.function.Upper");
        addFunction("open.calculate.function.Round");
	}

	/**
	 * The class is loaded through the default class loader and needs a public no-argument
	 * constructor; reflection failures become CalculateParseException. funMaxLen is kept as the
	 * longest registered name, which sets the search window in getPrevFun.
	 */
	public static synchronized void addFunction(String className) throws CalculateParseException {
		IFunction fun = null;
		try {
			fun = (IFunction) ClassUtil.getDefaultClassLoader().loadClass(className).newInstance();
		} catch (IllegalAccessException e) {
			throw new CalculateParseException("Add function class is error", e);
		} catch (InstantiationException e) {
			throw new CalculateParseException("Add function class is error", e);
		} catch (ClassNotFoundException e) {
			throw new CalculateParseException("Add function class is error", e);
		}
		if (!funMap.containsKey(fun.getName())) {
			funCache.add(fun);
			funMap.put(fun.getName(), fun);
			if (fun.getName().length() > funMaxLen) {
				funMaxLen = fun.getName().length();
			}
		}
	}

	public synchronized static void refreshFunctions() throws CalculateParseException {
		if (funCache == null) {
			funCache = new ArrayList<IFunction>();
			funMap = new HashMap<String, IFunction>();
		} else {
			funCache.clear();
			funMap.clear();
		}
		try {
			ClassUtil loader = new ClassUtil();
			// Names are split on commas with any surrounding whitespace, so "a.b , c.d" gives
			// "a.b" and "c.d".
			loader.findInPackages(packageNames.split("\\s*[,]\\s*"));
			Object[] classes = loader.getClasses().toArray();
			List<Object> funs = new ArrayList<Object>();
			for (int i = 0; i < classes.length; i++) {
				@SuppressWarnings("rawtypes")
				Class type = ((Class) classes[i]);
				// Interfaces are skipped because they cannot be instantiated; any other IFunction
				// class is created through its no-argument constructor.
				if (IFunction.class.isAssignableFrom(type) && !type.isInterface()) {
					funs.add(type.newInstance());
				}
			}
			funMaxLen = 0;
			for (int i = 0; i < funs.size(); i++) {
				IFunction fun = (IFunction) funs.get(i);
				if (fun.getName().length() > funMaxLen) {
					funMaxLen = fun.getName().length();
				}
			}
			// Names are added longest first, so after a refresh funCache is ordered by descending
			// name length, e.g. all five-letter names before three-letter ones.
			for (int j = funMaxLen; j >= 1; j--) {
				for (int i = 0; i < funs.size(); i++) {
					IFunction fun = (IFunction) funs.get(i);
					if (fun.getName().length() == j) {
						funCache.add(fun);
						funMap.put(fun.getName(), fun);
					}
				}
			}
		} catch (Exception e) {
			// When this is thrown, init is not reached and the registry keeps only what was added
			// before the failure.
			throw new CalculateParseException("Load route '" + packageNames + "' self definition function mistake", e);
		}
		// 初始化
		init();
	}

	/**
	 * 进行表达式解析
	 * 
	 * @param expression
	 *            数学表达式
	 * @param parameter
	 *            参数列表
	 * @param divScale
	 *            除法小数点精度
	 * @param option
	 *            解析方法，true:重复解析;false:简洁解析
	 * @return 表达式的结点
	 * @throws CalculateParseException
	 *             表达式解析异常
	 */
	public static ExpressionNode parse(String expression, IParameter parameter, int divScale, boolean option)
			throws CalculateParseException {
		// Every space is removed before parsing, inside quoted literals as well, so all index
		// arithmetic below works on the compacted text.
		ExpressionNode node = new ExpressionNode(expression.replaceAll(" ", ""));
		// Repeat mode also cuts plain bracketed groups into children; simple mode cuts out only
		// function calls and leaves plain brackets to SimpleCalculate.
		if (option) {
			parseForRepeat(node, parameter, divScale);
		} else {
			parseForSimpleness(node, parameter, divScale);
		}
		return node;
	}

	/**
	 * 返回位置前紧邻的函数
	 * 
	 * @param index
	 *            位置标识
	 * @param expression
	 *            解析表达式
	 * @return 函数接口
	 */
	private static IFunction getPrevFun(int index, StringBuffer expression) {
		// Nothing can come before position 0, so no name can be there.
		if (index == 0) {
			return null;
		}
		// Tries the text that ends just before the bracket, from funMaxLen characters down to one;
		// near the start the window is clamped to 0. With funMaxLen 5 and index 6 in "ab+max(", it
		// tries "b+max", then "+max", then "max", so the longest registered suffix wins.
		int startIndex = index - funMaxLen;
		int i = 0;
		if (startIndex < 0) {
			i = 0 - startIndex;
			startIndex = index - funMaxLen + i;
		}
		String currStr = expression.substring(startIndex, index);
		IFunction fun = getFunction(currStr);
		while (fun == null && i < funMaxLen) {
			i++;
			startIndex = index - funMaxLen + i;
			currStr = expression.substring(startIndex, index);
			fun = getFunction(currStr);
		}
		// i reaches funMaxLen only after every window from funMaxLen down to one character has
		// failed. A "-" that follows an operand is the binary minus, not the Negative function.
		if (i == funMaxLen || "-".equals(fun.getName()) && index > 1
				&& (Character.isLetterOrDigit(expression.charAt(index - 2)) || "_.)\"".indexOf(expression.charAt(index - 2)) >= 0)) {
			return null;
		} else {
			return fun;
		}
	}

	/**
	 * 返回位置后第一个不在字符串常量内的左括号
	 * 
	 * @param expression
	 *            解析表达式
	 * @param index
	 *            位置标识
	 * @return 左括号的位置, 没有时为-1
	 * @throws CalculateParseException
	 *             字符串常量缺少结束的引号
	 */
	private static int getBracketStartIndex(StringBuffer expression, int index) throws CalculateParseException {
		// A quote found before the next bracket is jumped past its closing quote and the search
		// repeats. For "\"(\"+(1)" from 0, the quote at 0 ends at 2, the search resumes at 3 and
		// returns 4.
		int bracket = expression.indexOf("(", index);
		int quote = expression.indexOf("\"", index);
		while (quote >= 0 && (bracket < 0 || quote < bracket)) {
			index = getQuoteEndIndex(expression, quote) + 1;
			bracket = expression.indexOf("(", index);
			quote = expression.indexOf("\"", index);
		}
		return bracket;
	}

	/**
	 * 返回字符串常量结束的引号的位置
	 * 
	 * @param expression
	 *            解析表达式
	 * @param index
	 *            开始的引号的位置
	 * @return 结束的引号的位置
	 * @throws CalculateParseException
	 *             字符串常量缺少结束的引号
	 */
	private static int getQuoteEndIndex(StringBuffer expression, int index) throws CalculateParseException {
		// A literal with no closing quote stops the parse here rather than letting the scans run
		// to the end.
		int rtn = expression.indexOf("\"", index + 1);
		if (rtn < 0) {
			throw new CalculateParseException("Be short of '\"'");
		}
		return rtn;
	}

	/**
	 * 返回一个函数
	 * 
	 * @param name
	 *            函数名称
	 * @return 函数接口
	 */
	private static synchronized IFunction getFunction(String name) {
		// Uses the same class lock as addFunction and refreshFunctions, so a lookup does not run
		// while the map is being rebuilt.
		return funMap.get(name);
	}

	/**
	 * 返回一个函数,这里必须是某个函数的数学表达式,
	 * 
	 * @param key
	 *            表达式键
	 * @return 函数接口
	 * @throws CalculateParseException
	 *             表达式解析异常
	 */
	private static IFunction getFirstCalculator(String key) throws CalculateParseException {
		// Matches only when the whole key is one call: it must start with a name followed by "(",
		// and the first bracket must close at the last character. "f(a,b)" matches, but
		// "f(a)+f(b)" does not, because the first bracket closes at 3 and not 8. The bracket check
		// runs only after the name prefix matches, and funCache order decides which name is tried
		// first.
		IFunction rtn = null;
		StringBuffer sb = new StringBuffer(key);
		for (int i = 0; i < funCache.size(); i++) {
			IFunction fun = funCache.get(i);
			if (key.startsWith(fun.getName() + "(") && getBracketEndIndex(sb, 0) == key.length() - 1) {
				rtn = fun;
				break;
			}
		}
		return rtn;
	}

	/**
	 * 进行表达式解析(简洁方式)
	 * 
	 * @param node
	 *            待解析表达式
	 * @param parameter
	 *            参数列表
	 * @param divScale
	 *            除法小数点精度
	 * @throws CalculateParseException
	 */
	private static void parseForSimpleness(ExpressionNode node, IParameter parameter, int divScale)
			throws CalculateParseException {
		try {
			String nodeKey = node.getKey();
			// A child that was cut out as a call already has its function set by the parent, so
			// the lookup runs only for the root and for argument nodes.
			if (node.getFunction() == null) {
				node.setFunction(getFirstCalculator(nodeKey));
			}
			if (node.getFunction() == null) {
				// 1.公式表达式局部不含函数如"(+0.16,+0.26)"
				StringBuffer expression = new StringBuffer(node.getKey());
				int index = 0;
				int startIndex = 0;
				int endIndex = 0;
				while (true) {
					// Each call is replaced by _n_, where n is the child's index. For "1+f(x)*2"
					// with f registered, the child gets "f(x)" and the buffer becomes "1+_0_*2".
					index = getBracketStartIndex(expression, index);
					if (index >= 0) {
						IFunction fun = getPrevFun(index, expression);
						startIndex = index;
						endIndex = getBracketEndIndex(expression, index);
						if (fun != null) {
							startIndex -= fun.getName().length();
							String key = expression.substring(startIndex, endIndex + 1);
							ExpressionNode childNode = new ExpressionNode(key);
							childNode.setFunction(fun);
							// 建立关系.递归在后续处理
							node.addNode(childNode);
							String param = "_" + (node.getNodeSize() - 1) + "_";
							expression.replace(startIndex, endIndex + 1, param);
							// Scanning resumes right after the placeholder, because the buffer has
							// shrunk and the old indexes no longer apply.
							index = startIndex + param.length();
						} else {
							// A plain bracket stays in the text; moving one character on lets
							// calls nested inside it still be found on later passes.
							index++;
						}
					} else {
						// 处理SimpleCalculate
						node.setExpression(expression);
						// SimpleCalculate receives the rewritten buffer, where each placeholder
						// stands for the child at that index.
						node.setSimpleCalculate(new SimpleCalculate(expression, parameter, divScale));
						break;
					}
				}
			} else {
				// 2.公式表达式(n1,n2)函数表达式如"max(n1,max(n2,n3))"
				IFunction fun = node.getFunction();
				// The argument text is everything between the "(" that follows the name and the
				// final ")".
				int startIndex = fun.getName().length();
				int endIndex = nodeKey.length() - 1;
				if (startIndex < endIndex) {
					StringBuffer expression = new StringBuffer(nodeKey.substring(startIndex + 1, endIndex));
					startIndex = 0;
					endIndex = 0;
					while (true) {
						// Each argument ends at a top-level comma or at the end of the buffer; the
						// loop stops once an empty piece is found. For "a,b", the pieces are "a"
						// and "b", and the third search, starting at 4, returns 4 and ends the
						// loop. A call written as "f()" gives no children.
						endIndex = getCommaEndIndex(expression, startIndex);
						if (endIndex < 0 || endIndex == startIndex) {
							break;
						}
						String key = expression.substring(startIndex, endIndex);
						ExpressionNode childNode = new ExpressionNode(key);
						// 建立关系.递归在后续处理
						node.addNode(childNode);
						startIndex = endIndex + 1;
					}
					// The number of arguments must match exactly, so for toDec, which takes one
					// parameter, "toDec(a,b)" fails here.
					if (node.getNodeSize() != fun.getParamCount()) {
						throw new CalculateParseException("Function '" + node.getKey() + "' ginseng quantity is inconsistent");
					}
					node.setExpression(expression);
				}
			}
			// Children are parsed only after this node's text has been fully split; nodes that
			// already have a function take the argument-splitting branch.
			for (int i = 0; i < node.getNodeSize(); i++) {
				parseForSimpleness(node.getNode(i), parameter, divScale);
			}
		} catch (CalculateParseException e) {
			throw e;
		} catch (Exception e) {
			// Runtime errors such as a failed substring are wrapped together with the key of the
			// node being parsed.
			throw new CalculateParseException("Analytical expression '" + node.getKey() + "' makes mistakes", e);
		}
	}

	/**
	 * 进行表达式解析(重复方式)
	 * 
	 * @param node
	 *            待解析表达式
	 * @param parameter
	 *            参数列表
	 * @param divScale
	 *            除法小数点精度
	 * @throws CalculateParseException
	 */
	private static void parseForRepeat(ExpressionNode node, IParameter parameter, int divScale)
			throws CalculateParseException {
		try {
			String nodeKey = node.getKey();
			if (node.getFunction() == null) {
				node.setFunction(getFirstCalculator(nodeKey));
			}
			if (node.getFunction() == null) {
				// 1.公式表达式局部不含函数如"(+0.16,+0.26)"
				StringBuffer expression = new StringBuffer(nodeKey);
				int index = 0;
				int startIndex = 0;
				int endIndex = 0;
				while (true) {
					// Skips the quoted literals before the next bracket, so a bracket inside one is
					// not split.
					index = getBracketStartIndex(expression, index);
					if (index >= 0) {
						IFunction fun = getPrevFun(index, expression);
						startIndex = index;
						endIndex = getBracketEndIndex(expression, index);
						if (fun != null) {
							startIndex = startIndex - fun.getName().length();
							String key = expression.substring(startIndex, endIndex + 1);
							ExpressionNode childNode = new ExpressionNode(key);
							childNode.setFunction(fun);
							// 建立关系.递归在后续处理
							node.addNode(childNode);
						} else {
							// In repeat mode a plain group becomes a child without its brackets:
							// "(a+b)*c" gives the child "a+b" and the buffer "_0_*c".
							String key = expression.substring(startIndex + 1, endIndex);
							ExpressionNode childNode = new ExpressionNode(key);
							// 建立关系.递归在后续处理
							node.addNode(childNode);
						}
						// Placeholders are numbered in the order the children were added, so they
						// match getNode indexes.
						String param = "_" + (node.getNodeSize() - 1) + "_";
						expression.replace(startIndex, endIndex + 1, param);
						index = startIndex + param.length();
					} else {
						// 处理SimpleCalculate
						node.setExpression(expression);
						node.setSimpleCalculate(new SimpleCalculate(expression, parameter, divScale));
						break;
					}
				}
			} else {
				// 2.公式表达式(n1,n2)函数表达式如"max(n1,max(n2,n3))"
				IFunction fun = node.getFunction();
				int startIndex = fun.getName().length();
				int endIndex = nodeKey.length() - 1;
				if (startIndex < endIndex) {
					StringBuffer expression = new StringBuffer(nodeKey.substring(startIndex + 1, endIndex));
					startIndex = 0;
					endIndex = 0;
					while (true) {
						endIndex = getCommaEndIndex(expression, startIndex);
						if (endIndex < 0 || endIndex == startIndex) {
							break;
						}
						String key = expression.substring(startIndex, endIndex);
						ExpressionNode childNode = new ExpressionNode(key);
						// 建立关系.递归在后续处理
						node.addNode(childNode);
						startIndex = endIndex + 1;
					}
					if (node.getNodeSize() != fun.getParamCount()) {
						throw new CalculateParseException("Letter '" + nodeKey + "' ginseng quantity is inconsistent");
					}
					node.setExpression(expression);
				}
			}
			for (int i = 0; i < node.getNodeSize(); i++) {
				parseForRepeat(node.getNode(i), parameter, divScale);
			}
		} catch (CalculateParseException e) {
			throw e;
		} catch (Exception e) {
			throw new CalculateParseException("Analytical expression '" + node.getKey() + "' makes mistakes", e);
		}
	}

	/**
	 * 返回逗号结束的位置
	 * 
	 * @param expression
	 *            解析表达式
	 * @param index
	 *            位置标识
	 * @return index 位置标识
	 * @throws CalculateParseException
	 *             表达式解析异常
	 */
	public static int getCommaEndIndex(StringBuffer expression, int index) throws CalculateParseException {
		// 取得结束的位置
		int rtn = -1;
		// Returns the first comma at bracket depth zero from index, outside string literals, or the
		// buffer length if there is none. For "a,max(b,c)" from 2 it returns 10.
		int count1 = 0;
		int count2 = 0;
		int i;
		for (i = index; i < expression.length(); i++) {
			char c = expression.charAt(i);
			if (c == '"') {
				// Jumping to the closing quote keeps commas and brackets inside a literal out of
				// the counts; the loop's i++ then moves past it.
				i = getQuoteEndIndex(expression, i);
			} else if (c == '(') {
				count1++;
			} else if (c == ')') {
				count2++;
			}
			if (c == ',' && count1 == count2) {// 发现匹配的","
				break;
			}
		}
		// With no top-level comma, i ends at the buffer length; counts that are still unequal, as
		// in "a,(b" scanned from 2, mean a bracket is still open, and the exception below is
		// raised.
		if (count1 == count2) {
			rtn = i;
		}
		if (rtn == -1) {
			throw new CalculateParseException("Be short of ')' OR ','");
		}
		return rtn;
	}

	/**
	 * 返回小括号结束的位置
	 * 
	 * @param expression
	 *            解析表达式
	 * @param index
	 *            位置标识
	 * @return int 位置标识
	 * @throws CalculateParseException
	 *             表达式解析异常
	 */
	private static int getBracketEndIndex(StringBuffer expression, int index) throws CalculateParseException {
		// 取得结束的位置
		int rtn = -1;
		// Returns the ')' that closes the first '(' at or after index, outside string literals. For
		// "max(a,(b))" from 0 it returns 9.
		int count1 = 0;
		int count2 = 0;
		for (int i = index; i < expression.length(); i++) {
			char c = expression.charAt(i);
			if (c == '"') {
				// As in getCommaEndIndex, quoted text is skipped so its brackets are not counted.
				i = getQuoteEndIndex(expression, i);
			} else if (c == '(') {
				count1++;
			} else if (c == ')') {
				count2++;
			}
			// Requiring count1 > 0 makes the match wait for the first "(" at or after index.
			if (count1 == count2 && count1 > 0) {// 发现匹配
				rtn = i;
				break;
			}
		}
		// Reached when the opening bracket is never closed, for example "f(a".
		if (rtn == -1) {
			throw new CalculateParseException("Be short of ')'");
		}
		return rtn;
	}
}
