package open.tools.convert;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import open.tools.classmethod.GenericType;

import org.apache.commons.beanutils.ConvertUtilsBean;

/**
 * Converts a stored value to the type that a setter takes.
 */
public class Convert {
	/**
	 * The beanutils converters, set to throw on a value they cannot convert.
	 */
	private static final ConvertUtilsBean converter = new ConvertUtilsBean();
	static {
		converter.register(true, false, 0);
	}

	private Convert() {
	}

	/**
	 * A scalar value that is already of the type is returned as is. The elements of an array or a
	 * Collection are converted to genericType.type()[index] (without the annotation: to the
	 * array's component type, or left as they are); deeper levels take the next index.
	 */
	public static Object objectConvert(Class<?> type, Object value, GenericType genericType, int index) {
		if (value == null) {
			return null;
		}
		if (!type.isArray() && !Collection.class.isAssignableFrom(type)) {
			return type.isInstance(value) ? value : converter.convert(value, type);
		}
		List<Object> values = new ArrayList<Object>();
		if (value instanceof Collection<?>) {
			values.addAll((Collection<?>) value);
		}
		else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		}
		else {
			values.add(value);
		}
		Class<?> elementType = genericType != null && index < genericType.type().length ? genericType.type()[index]
				: type.isArray() ? type.getComponentType() : Object.class;
		List<Object> rtn = new ArrayList<Object>();
		for (Object v : values) {
			rtn.add(objectConvert(elementType, v, genericType, index + 1));
		}
		if (!type.isArray()) {
			return Set.class.isAssignableFrom(type) ? new HashSet<Object>(rtn) : rtn;
		}
		Object array = Array.newInstance(type.getComponentType(), rtn.size());
		for (int i = 0; i < rtn.size(); i++) {
			Array.set(array, i, rtn.get(i));
		}
		return array;
	}
}
