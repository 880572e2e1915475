/*
 * Runtime annotation on a setter whose class list setProperty passes to Convert.objectConvert.
 */
package open.tools.classmethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface GenericType {
	Class<?>[] type() default { String.class };
}
