/*
 * Runtime annotation describing a named record set, its fields, and whether a plain or persistence
 * set is built.
 */
package open.model.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MRecordSetVOType {
	enum VOType {
		RECORDSETVO, PERSISTENCERECORDSETVO;
	}

	VOType type() default VOType.RECORDSETVO;

	String name() default "";

	FieldDefine[] field();

}
