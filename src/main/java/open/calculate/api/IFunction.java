package open.calculate.api;

import java.util.List;

import open.calculate.CalculateException;

/**
 * 函数接口
 */
public interface IFunction {

	/**
	 * 名称
	 * 
	 * @return 函数名称
	 */
	String getName();

	/**
	 * 参数个数
	 * 
	 * @return 函数参数个数
	 */
	int getParamCount();

	/**
	 * 求函数
	 * 
	 * @param params
	 *            函数参数
	 * @return 函数值
	 * @throws CalculateException
	 *             计算异常
	 */
	Object eval(List<Object> params) throws CalculateException;

}
