/*
 * Runtime annotation pairing one record layout with any number of named record-set layouts.
 */
package open.model.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MulripleVOType {
	RecordVOType recordVO();

	MRecordSetVOType[] recordVOSets();
}
