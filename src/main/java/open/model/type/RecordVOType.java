/*
 * Runtime annotation listing the fields of a single record.
 */
package open.model.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RecordVOType {
	FieldDefine[] field();
}
