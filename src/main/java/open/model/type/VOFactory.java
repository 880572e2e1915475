/*
 * Builds empty value objects from the runtime annotations in this package. A record gets each
 * declared field with a null value, a record set gets the declared field list, and a multiple VO
 * combines one record with several named record sets. The plain or persistence kind comes from a
 * parameter for RecordSetVOType and from the annotation's own type element for MRecordSetVOType.
 */
package open.model.type;

import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.IRecordSetVO;
import open.model.ModelException;
import open.model.MulripleVO;
import open.model.PersistenceRecordSetVO;
import open.model.RecordSetVO;
import open.model.RecordVO;

public class VOFactory {
	public static RecordVO getVO(RecordVOType type) {
		RecordVO rtn = new RecordVO();
		if (type.field() != null)
			for (FieldDefine f : type.field()) {
				// Each field is declared with a null value, which gives the layout without data.
				rtn.add(f.name(), null, f.type());
			}
		return rtn;
	}

	/**
	 * RecordSetVOType carries no kind, so the caller chooses it; any value other than RECORDSETVO
	 * yields a persistence set.
	 */
	public static IRecordSetVO getVO(RecordSetVOType type, MRecordSetVOType.VOType voType) throws ModelException {
		IRecordSetVO rtn = null;
		List<Field> fields = new ArrayList<Field>();
		if (type.field() != null) {
			for (FieldDefine f : type.field()) {
				fields.add(new Field(f.name(), f.type()));
			}
			if (voType == MRecordSetVOType.VOType.RECORDSETVO)
				rtn = new RecordSetVO(fields);
			else
				rtn = new PersistenceRecordSetVO(fields);
		} else {
			if (voType == MRecordSetVOType.VOType.RECORDSETVO)
				rtn = new RecordSetVO();
			else
				rtn = new PersistenceRecordSetVO();
		}

		return rtn;
	}

	public static MulripleVO getVO(MulripleVOType type) throws ModelException {
		MulripleVO rtn = new MulripleVO();
		if (type.recordVO() != null) {
			RecordVO recordVO = getVO(type.recordVO());
			rtn.setRecordVO(recordVO);

		}
		if (type.recordVOSets() != null) {
			IRecordSetVO rsvo = null;
			for (MRecordSetVOType t : type.recordVOSets()) {
				rsvo = getVO(t);
				// Each set is registered under its own annotation's name, in declaration order.
				rtn.addRecordSet(t.name(), rsvo);
			}
		}
		return rtn;
	}

	public static IRecordSetVO getVO(MRecordSetVOType type) throws ModelException {
		IRecordSetVO rtn = null;
		List<Field> fields = new ArrayList<Field>();
		if (type.field() != null) {
			for (FieldDefine f : type.field()) {
				fields.add(new Field(f.name(), f.type()));
			}
			if (type.type() == MRecordSetVOType.VOType.RECORDSETVO)
				rtn = new RecordSetVO(fields);
			else
				rtn = new PersistenceRecordSetVO(fields);
		} else {
			if (type.type() == MRecordSetVOType.VOType.RECORDSETVO)
				rtn = new RecordSetVO();
			else
				rtn = new PersistenceRecordSetVO();
		}

		return rtn;
	}
}
