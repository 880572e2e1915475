/*
 * Runtime annotation declaring one field by its name and data type.
 */
package open.model.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import open.model.Field;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldDefine {
	Field.DataType type();

	String name();

}
