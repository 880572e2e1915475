/*
 * Holds one node of a parsed expression tree: the text it was built from, either a function or a
 * SimpleCalculate for a function-free part, the rewritten argument or operator text, a lazily
 * created child list and a value slot. ExpressionParse creates nodes from key text and fills the
 * other fields top-down while splitting the expression; toString prints the whole subtree,
 * indenting each level by four more spaces.
 */
package open.calculate.parse;

import java.util.ArrayList;
import java.util.List;

import open.calculate.api.IFunction;
import open.calculate.util.SimpleCalculate;

/**
 * 数学表达式的结点
 * 
 */
public class ExpressionNode {

	public ExpressionNode(String key) {
		this.key = key;
	}

	// key
	private String key = null;

	public String getKey() {
		return key;
	}

	// 计算器
	private SimpleCalculate simpleCalculate = null;

	public SimpleCalculate getSimpleCalculate() {
		return simpleCalculate;
	}

	public void setSimpleCalculate(SimpleCalculate simpleCalculate) {
		this.simpleCalculate = simpleCalculate;
	}

	// 函数
	private IFunction function = null;

	public IFunction getFunction() {
		return function;
	}

	public void setFunction(IFunction function) {
		this.function = function;
	}

	// 存储分解结点后的表达式
	private StringBuffer expression = null;

	public void setExpression(StringBuffer expression) {
		this.expression = expression;
	}

	public StringBuffer getExpression() {
		return expression;
	}

	// 子结点
	private List<ExpressionNode> nodes = null;

	public List<ExpressionNode> getNodes() {
		return nodes;
	}

	/**
	 * The child list is created on the first add, so a leaf node keeps a null list.
	 */
	public void addNode (ExpressionNode node) {
		if (nodes == null) {
			nodes = new ArrayList<ExpressionNode>();
		}
		nodes.add(node);
	}

	/**
	 * Returns 0 for a leaf, which lets callers loop over children without checking the list for
	 * null.
	 */
	public int getNodeSize () {
		if (nodes != null) {
			return nodes.size();
		}
		return 0;
	}

	// 值
	private Object value = null;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Callers must add a child first; on a leaf the list is still null and this call cannot index
	 * into it.
	 */
	public ExpressionNode getNode (int index) {
		return nodes.get(index);
	}

	public String toString () {
		return toString("");
	}

	/**
	 * blank is the indent prefix for this node; each child is printed with it plus four spaces, so
	 * depth 2 starts with eight spaces.
	 */
	public String toString (String blank) {
		StringBuffer sb = new StringBuffer();
		sb.append(blank).append("key: ").append(key).append("\n");
		sb.append(blank).append("expression: ").append(expression).append("\n");
		sb.append(blank).append("value: ").append(value).append("\n");
		if (simpleCalculate != null) {
			sb.append(blank).append("calculator: ").append(simpleCalculate);
		}
		if (function != null) {
			sb.append(blank).append("calculator: ").append(function);
		}
		if (nodes != null) {
			sb.append("\n").append(blank).append("{");
			for (int i = 0; i < nodes.size(); i++) {
				sb.append("\n").append(nodes.get(i).toString(blank + "    "));
			}
			sb.append("\n").append(blank).append("}");
		}
		sb.append(";");
		return sb.toString();
	}
}
