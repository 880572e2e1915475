/*
 * Holds one method together with its parameter names and types, as built by ClassMethod. For a
 * zero-argument method both arrays are null.
 */
package open.tools.classmethod;

import java.lang.reflect.Method;

public class ClassMethodParamDefine {
	String[] parameterNames;

	Class<?>[] parameterTypes;

	Method method;

	public ClassMethodParamDefine(Method method, String[] parameterNames, Class<?>[] parameterTypes) {
		this.method = method;
		this.parameterNames = parameterNames;
		this.parameterTypes = parameterTypes;
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	public Method getMethod() {
		return method;
	}
}
