package open.calculate.api;

/**
 * 参数接口
 */
public interface IParameter {

	/**
	 * 取参数值
	 * 
	 * @param key
	 *            参数名称
	 * @return 参数值
	 * @throws Exception
	 *             异常
	 */
	public Object getParam(String key) throws Exception;

}
