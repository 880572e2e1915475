/*
 * Reflection helpers cover three jobs: reading and writing bean properties through Commons
 * BeanUtils, listing a class's getter and setter properties, and finding public methods by name
 * with either exact parameter types or parameter names. Parameter names come from bytecode.
 * getClassMethods pairs each reflected public method with its javassist counterpart and reads its
 * LocalVariableTable, falling back to argN names. The resulting map from method name to overloads
 * is built once per class under the classMethods lock and kept for every later lookup. The class
 * has only static members and a private constructor.
 */
package open.tools.classmethod;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;

import open.tools.convert.Convert;

import org.apache.commons.beanutils.PropertyUtils;

public class ClassMethod {
	private ClassMethod() {
	}

	public static Object getProperty(Object instance, String name) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		return PropertyUtils.getProperty(instance, name);
	}

	/**
	 * A null value goes straight to PropertyUtils. A non-null value is first converted to the
	 * setter's single parameter type by Convert.objectConvert, which also receives the setter's
	 * GenericType annotation, or null when the setter has none. In the non-null case a property
	 * that is not writeable is skipped silently. Any failure during conversion or the call is
	 * wrapped in an InvocationTargetException.
	 */
	public static void setProperty(Object bean, String name, Object value) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException, InstantiationException {
		if (value == null) {
			PropertyUtils.setProperty(bean, name, null);
		}
		else {
			if (PropertyUtils.isWriteable(bean, name)) {
				PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(bean, name);
				Method m = PropertyUtils.getWriteMethod(descriptor);
				Class<?>[] paramTypes = m.getParameterTypes();
				try {
					m.invoke(bean, Convert.objectConvert(paramTypes[0], value, m.getAnnotation(GenericType.class), 0));
				}
				catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			}
		}
	}

	/**
	 * Names of Object's public methods that look like getters, such as getClass, so that bean
	 * listings leave them out; built on first use.
	 */
	private static List<String> noGetMethodList = null;

	private static void initNoGetMethodList() {
		List<String> init = new ArrayList<String>();
		for (Method method : Object.class.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("get") && method.getParameterTypes().length == 0
					&& !method.getReturnType().equals(Void.TYPE)) {
				init.add(name);
			}
			else if (name.length() > 2 && name.startsWith("is") && method.getParameterTypes().length == 0
					&& method.getReturnType().equals(Boolean.TYPE)) {
				init.add(name);
			}
		}
		noGetMethodList = init;
	}

	/**
	 * Returns false only for a name held in noGetMethodList, so getClass gives false and getName
	 * gives true.
	 */
	private static boolean isGetMethod(String methodName) {
		if (noGetMethodList == null) {
			initNoGetMethodList();
		}
		boolean rtn = true;
		for (String existingName : noGetMethodList) {
			if (methodName.equals(existingName)) {
				rtn = false;
				break;
			}
		}
		return rtn;
	}

	/**
	 * Lists public methods, inherited ones included, that look like getters: getX with no
	 * parameters and a non-void return, or isX returning primitive boolean. A Boolean wrapper
	 * return is not matched. Each method is paired with its property name, e.g. isActive gives
	 * active, in the order Class.getMethods returns them.
	 */
	public static List<ClassMethodDefine> getGetMethods(Class<?> cls) {
		ArrayList<ClassMethodDefine> rtn = new ArrayList<ClassMethodDefine>();
		for (Method method : cls.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("get") && method.getParameterTypes().length == 0
					&& !method.getReturnType().equals(Void.TYPE) && isGetMethod(name)) {
				// JavaBeans names, e.g. "getUserName" gives "userName" and "getURL" gives "URL".
				name = Introspector.decapitalize(name.substring(3));
				rtn.add(new ClassMethodDefine(name, method));
			}
			else if (name.length() > 2 && name.startsWith("is") && method.getParameterTypes().length == 0
					&& method.getReturnType().equals(Boolean.TYPE) && isGetMethod(name)) {
				name = Introspector.decapitalize(name.substring(2));
				rtn.add(new ClassMethodDefine(name, method));
			}
		}
		return rtn;
	}

	/**
	 * Setter counterpart of noGetMethodList, also built on first use.
	 */
	private static List<String> noSetMethodList = null;

	/**
	 * The filter takes set-prefixed methods with no parameters and a non-void return. None of
	 * Object's public methods starts with set, so this list stays empty.
	 */
	private static void initNoSetMethodList() {
		List<String> init = new ArrayList<String>();
		for (Method method : Object.class.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 0
					&& !method.getReturnType().equals(Void.TYPE)) {
				init.add(name);
			}
		}
		noSetMethodList = init;
	}

	private static boolean isSetMethod(String methodName) {
		if (noSetMethodList == null) {
			initNoSetMethodList();
		}
		boolean rtn = true;
		for (String existingName : noSetMethodList) {
			if (methodName.equals(existingName)) {
				rtn = false;
				break;
			}
		}
		return rtn;
	}

	/**
	 * Lists public setX methods with exactly one parameter and a void return, keyed by property
	 * name, e.g. setUserName gives userName. Setters that return a value are left out.
	 */
	public static List<ClassMethodDefine> getSetMethods(Class<?> cls) {
		ArrayList<ClassMethodDefine> rtn = new ArrayList<ClassMethodDefine>();
		for (Method method : cls.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
					&& method.getReturnType().equals(Void.TYPE) && isSetMethod(name)) {
				name = Introspector.decapitalize(name.substring(3));
				rtn.add(new ClassMethodDefine(name, method));
			}
		}
		return rtn;
	}

	/**
	 * Maps class to method name to overloads. Each class is filled once under this lock, and
	 * entries are never removed. The map is concurrent, so lookups outside the lock are safe while
	 * another class is put.
	 */
	private static Map<Class<?>, Map<String, List<ClassMethodParamDefine>>> classMethods = new ConcurrentHashMap<Class<?>, Map<String, List<ClassMethodParamDefine>>>();

	/**
	 * Returns every cached overload of the named method, as the shared list from the cache rather
	 * than a copy. Throws NoSuchMethodException when the name is unknown. A name whose overloads
	 * all failed to pair with bytecode yields an empty list instead.
	 */
	public static List<ClassMethodParamDefine> getMethods(Class<?> clazz, String method) throws SecurityException,
			NotFoundException, NoSuchMethodException, ClassNotFoundException {
		List<ClassMethodParamDefine> methodDefines = null;
		// The check and the put share one lock, so two threads never scan the same class twice.
		// The scan runs while the lock is held, so lookups of other uncached classes wait. If
		// getClassMethods throws, nothing is cached and the next call retries.
		synchronized (classMethods) {
			if (!classMethods.containsKey(clazz)) {
				classMethods.put(clazz, getClassMethods(clazz));
			}
		}
		if (classMethods.containsKey(clazz)) {
			Map<String, List<ClassMethodParamDefine>> methods = classMethods.get(clazz);
			if (methods.containsKey(method)) {
				methodDefines = methods.get(method);
			}
		}
		if (methodDefines == null) {
			throw new NoSuchMethodException();
		}
		return methodDefines;
	}

	public static Method getMethod(Class<?> clazz, String method, Class<?>... parameterTypes)
			throws NotFoundException, NoSuchMethodException, ClassNotFoundException {
		return getMethodDefine(clazz, method, parameterTypes).getMethod();
	}

	/**
	 * Picks the first overload whose parameter types equal the given ones exactly, position by
	 * position; a subclass or a boxed type does not match the declared type. Null or empty types
	 * match a zero-argument method, whose stored types are null.
	 */
	public static ClassMethodParamDefine getMethodDefine(Class<?> clazz, String method, Class<?>... parameterTypes)
			throws NotFoundException, NoSuchMethodException, ClassNotFoundException {
		ClassMethodParamDefine methodDefine = null;
		synchronized (classMethods) {
			if (!classMethods.containsKey(clazz)) {
				classMethods.put(clazz, getClassMethods(clazz));
			}
		}
		if (classMethods.containsKey(clazz)) {
			Map<String, List<ClassMethodParamDefine>> methods = classMethods.get(clazz);
			if (methods.containsKey(method)) {
				List<ClassMethodParamDefine> methodDefines = methods.get(method);
				for (ClassMethodParamDefine define : methodDefines) {
					if (equalsClasses(define.getParameterTypes(), parameterTypes)) {
						methodDefine = define;
						break;
					}
				}
			}
		}
		if (methodDefine == null) {
			throw new NoSuchMethodException();
		}
		return methodDefine;
	}

	/**
	 * Drops null and blank names before matching, without trimming the rest, e.g. {"id", " ",
	 * null} becomes {"id"}. A null array stays null and so matches only a zero-argument method.
	 */
	public static ClassMethodParamDefine getMethodDefine(Class<?> clazz, String method, String... parameterNames)
			throws NotFoundException, NoSuchMethodException, ClassNotFoundException {
		ClassMethodParamDefine methodDefine = null;
		String args[] = null;
		if (parameterNames != null) {
			// keep only the non-blank names
			int len = 0;
			for (String name : parameterNames) {
				if (name != null && !name.trim().equals("")) {
					len++;
				}
			}
			args = new String[len];
			int index = 0;
			for (String name : parameterNames) {
				if (name != null && !name.trim().equals("")) {
					args[index] = name;
					index++;
				}
			}
		}
		synchronized (classMethods) {
			if (!classMethods.containsKey(clazz)) {
				classMethods.put(clazz, getClassMethods(clazz));
			}
		}
		if (classMethods.containsKey(clazz)) {
			Map<String, List<ClassMethodParamDefine>> methods = classMethods.get(clazz);
			if (methods.containsKey(method)) {
				List<ClassMethodParamDefine> methodDefines = methods.get(method);
				for (ClassMethodParamDefine define : methodDefines) {
					// Matching ignores order, so {"b", "a"} finds a method declared as (a, b).
					// When two overloads have the same names, the first one in the list wins.
					if (equalsStrs(define.getParameterNames(), args)) {
						methodDefine = define;
						break;
					}
				}
			}
		}
		if (methodDefine == null) {
			throw new NoSuchMethodException();
		}
		return methodDefine;
	}

	public static Method getMethod(Class<?> clazz, String method, String... parameterNames)
			throws NotFoundException, NoSuchMethodException, ClassNotFoundException {
		return getMethodDefine(clazz, method, parameterNames).getMethod();
	}

	/**
	 * Null and empty arrays count as equal to each other; otherwise the lengths and each class
	 * must match in order.
	 */
	private static boolean equalsClasses(Class<?>[] c1, Class<?>[] c2) {
		if ((c1 == null || c1.length == 0) && (c2 == null || c2.length == 0)) {
			return true;
		}
		else if ((c1 == null || c1.length == 0) || (c2 == null || c2.length == 0)) {
			return false;
		}
		if (c1.length != c2.length) {
			return false;
		}
		for (int i = 0; i < c1.length; i++) {
			if (!c1[i].equals(c2[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the same empty rules as equalsClasses, then requires each name of arg1 to occur
	 * somewhere in arg2. Repeats are not counted, so with equal lengths and distinct names this is
	 * a set comparison.
	 */
	private static boolean equalsStrs(String[] arg1, String[] arg2) {
		if ((arg1 == null || arg1.length == 0) && (arg2 == null || arg2.length == 0)) {
			return true;
		}
		else if ((arg1 == null || arg1.length == 0) || (arg2 == null || arg2.length == 0)) {
			return false;
		}
		if (arg1.length != arg2.length) {
			return false;
		}
		for (String name : arg1) {
			boolean flag = false;
			for (String p : arg2) {
				if (name.equals(p)) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the source-style array name that javassist uses, e.g. int[][] for a two-dimensional
	 * int array, where Class.getName gives [[I.
	 */
	public static String getClassName(Class<?> clazz) {
		if (clazz.isArray()) {
			return getClassName(clazz.getComponentType()) + "[]";
		}
		else {
			return clazz.getName();
		}
	}

	/**
	 * Walks the public methods that reflection reports and, for each one, searches the class's
	 * javassist methods for a public one with the same name and the same parameter type names.
	 * Zero-argument methods are stored with null names and types. A method with no match is not
	 * added, though its name key is still created.
	 */
	private static Map<String, List<ClassMethodParamDefine>> getClassMethods(Class<?> clazz) throws NotFoundException,
			SecurityException, NoSuchMethodException, ClassNotFoundException {
		Map<String, List<ClassMethodParamDefine>> mtds = new HashMap<String, List<ClassMethodParamDefine>>();
		Method[] ms = clazz.getMethods();
		ClassPool pool = ClassPool.getDefault();
		// The class's own class path is added so the default pool can find classes from other
		// loaders. It is removed in finally, which also covers the early return.
		ClassClassPath clsPath = new ClassClassPath(clazz);
		try {
			pool.appendClassPath(clsPath);
			CtClass cc = pool.get(clazz.getName());
			CtMethod[] cms = cc.getMethods();
			if (ms == null || ms.length == 0) {
				return mtds;
			}
			for (Method md : ms) {
				List<ClassMethodParamDefine> methodDefines = null;
				String methodName = md.getName();
				if (mtds.containsKey(methodName)) {
					methodDefines = mtds.get(md.getName());
				}
				else {
					methodDefines = new ArrayList<ClassMethodParamDefine>();
					mtds.put(methodName, methodDefines);
				}
				Class<?>[] parameterTypes = md.getParameterTypes();
				ClassMethodParamDefine define = null;
				if (parameterTypes == null || parameterTypes.length == 0) {
					define = new ClassMethodParamDefine(md, null, null);
				}
				else {
					String[] parameterNames = new String[parameterTypes.length];
					for (CtMethod cm : cms) {
						if (!Modifier.isPublic(cm.getModifiers())) {
							continue;
						}
						if (!methodName.equals(cm.getName())) {
							continue;
						}
						CtClass[] params = cm.getParameterTypes();
						if (parameterTypes == null || parameterTypes.length == 0) {
							if (params == null || params.length == 0) {
								break;
							}
							continue;
						}
						if (params == null || params.length != parameterTypes.length) {
							continue;
						}
						boolean flag = true;
						for (int i = 0; i < parameterTypes.length; i++) {
							if (!getClassName(parameterTypes[i]).equals(params[i].getName())) {
								flag = false;
								break;
							}
						}
						if (!flag) {
							continue;
						}
						MethodInfo methodInfo = cm.getMethodInfo();
						CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
						// With no code attribute, as for abstract methods, or with no
						// LocalVariableTable, as when compiled without debug info, the names
						// become arg0, arg1 and so on.
						if (codeAttribute != null) {
							LocalVariableAttribute attr = (LocalVariableAttribute) codeAttribute
									.getAttribute("LocalVariableTable");
							// Names are read by slot: instance methods hold "this" in the first
							// slot, and a long or double parameter takes two slots.
							int pos = Modifier.isStatic(cm.getModifiers()) ? 0 : 1;
							for (int i = 0; i < parameterTypes.length; i++) {
								if (attr == null) {
									parameterNames[i] = "arg" + i;
								}
								else {
									parameterNames[i] = attr.variableNameByIndex(pos);
								}
								// For example, in an instance method m(long a, int b), a sits at
								// slot 1 and b at slot 3.
								pos += params[i] == CtClass.longType || params[i] == CtClass.doubleType ? 2 : 1;
							}
						}
						else {
							for (int i = 0; i < parameterTypes.length; i++) {
								parameterNames[i] = "arg" + i;
							}
						}
						define = new ClassMethodParamDefine(md, parameterNames, parameterTypes);
						break;
					}
				}
				if (define != null) {
					methodDefines.add(define);
				}
			}
		}
		finally {
			pool.removeClassPath(clsPath);
		}
		return mtds;
	}
}
