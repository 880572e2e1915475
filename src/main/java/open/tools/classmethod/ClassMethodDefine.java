package open.tools.classmethod;

import java.lang.reflect.Method;

/**
 * A bean property name with its getter or setter.
 */
public class ClassMethodDefine {
	String name;

	Method method;

	public ClassMethodDefine(String name, Method method) {
		this.name = name;
		this.method = method;
	}

	public String getName() {
		return name;
	}

	public Method getMethod() {
		return method;
	}
}
