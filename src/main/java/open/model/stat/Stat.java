/*
 * Computes record counts and numeric sums over a record set and returns a new record set with one
 * row per run of consecutive rows that share the same group-key values. The constructors resolve
 * the group keys once into Field objects, which both count and the private sum read. A null key
 * array means the whole set is one group. Only adjacent rows merge, so input keys A, A, B, A give
 * rows A with 2, B with 1 and A with 1.
 */
package open.model.stat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import open.model.Field;
import open.model.ModelException;
import open.model.RecordSetVO;
import open.model.RecordVO;
import open.model.RowVO;
import open.model.util.Compare;

/**
 * 记录集 VO 统计
 */
public class Stat {
	/**
	 * Source record set; the shown code only reads it through size, getField and getRowVO.
	 */
	private RecordSetVO rsvo = null;
	/**
	 * Resolved group keys in the order given; null selects the single-group path in count and sum.
	 */
	private Field[] groupKeys = null;

	/** 统计记录个数时，新字段的名称 */
	final public static String COUNT = "RecordSetVO_COUNT";

	/**
	 * @param rsvo 记录集
	 */
	public Stat(RecordSetVO rsvo) {
		this.rsvo = rsvo;
		this.groupKeys = null;
	}

	/**
	 * @param rsvo 记录集
	 * @param fieldNames group keys
	 * @throws ModelException 无法找到对应的字段名时抛出异常
	 */
	public Stat(RecordSetVO rsvo, String... fieldNames) throws ModelException {
		this.rsvo = rsvo;
		if (fieldNames != null) {
			this.groupKeys = new Field[fieldNames.length];
			for (int i = 0; i < fieldNames.length; i++) {
				this.groupKeys[i] = rsvo.getField(fieldNames[i]);
				if (this.groupKeys[i] == null) {
					// Construction stops at the first name the record set cannot resolve, so a
					// returned Stat never holds a null key.
					throw new ModelException("Without the field finding '" + fieldNames[i] + "'");
				}
			}
		}
	}

	/**
	 * @param rsvo 记录集
	 * @param indexs group keys
	 * @throws ModelException 无法找到对应的字段时抛出异常
	 */
	public Stat(RecordSetVO rsvo, int... indexs) throws ModelException {
		this.rsvo = rsvo;
		if (indexs != null) {
			this.groupKeys = new Field[indexs.length];
			for (int i = 0; i < indexs.length; i++) {
				this.groupKeys[i] = rsvo.getField(indexs[i]);
				if (this.groupKeys[i] == null) {
					throw new ModelException("Without the field finding " + indexs[i]);
				}
			}
		}
	}

	/**
	 * 按 groupKeys 分组求记录个数，当未设置 groupKeys 时，只有一条记录
	 */
	public RecordSetVO count() throws ModelException {
		RecordSetVO recordSetVO = new RecordSetVO();
		// COUNT is always the first column, followed by the group keys in constructor order.
		recordSetVO.addField(COUNT, Field.DataType.LONG);
		if (this.groupKeys != null) {
			for (int i = 0; i < this.groupKeys.length; i++) {
				recordSetVO.addField(this.groupKeys[i]);
			}
		}

		if (this.groupKeys != null) {
			RecordVO rvo = null;
			RowVO rowVO = null;
			int count = 0;
			for (int i = 0; i < rsvo.size(); i++) {
				rowVO = rsvo.getRowVO(i);

				boolean flag = true;
				if (rvo != null) {
					if (Compare.compare(rowVO, rvo, this.groupKeys) == 0) {
						flag = false;
					}
				}

				if (flag) {
					if (rvo != null) {
						// A key change closes the open group: its run length is stored and the row
						// is appended before the new group begins.
						rvo.add(COUNT, count, Field.DataType.LONG);
						recordSetVO.add(rvo);
						rvo = null;
					}

					count = 1;
					rvo = new RecordVO();
					for (int j = 0; j < this.groupKeys.length; j++) {
						// Key values are copied from the first row of the run; later rows in the
						// run compare equal on these keys.
						rvo.add(this.groupKeys[j].getName(), rowVO.getValue(this.groupKeys[j].getName()), this.groupKeys[j].getType());
					}
				} else {
					count++;
				}

			}
			// Flushes the last group; rvo is still null only when the source is empty, which
			// leaves a result with columns but no rows.
			if (rvo != null) {
				rvo.add(COUNT, count, Field.DataType.LONG);
				recordSetVO.add(rvo);
				rvo = null;
			}
			return recordSetVO;
		} else {
			RecordVO rvo = new RecordVO();
			// Without group keys the result is one row holding the total size, which is 0 for an
			// empty source.
			rvo.add(COUNT, rsvo.size(), Field.DataType.LONG);
			recordSetVO.add(rvo);
			return recordSetVO;
		}
	}

	/**
	 * 先按 groupKeys 分组后求和，当未设置 groupKeys 时，只有一条记录
	 */
	public RecordSetVO sum(int... indexs) throws ModelException {
		RecordSetVO recordSetVO = null;

		// A null or empty index list returns null rather than an empty record set.
		if (indexs == null || indexs.length <= 0) {
			return recordSetVO;
		}

		Field[] sumKeys = new Field[indexs.length];
		for (int i = 0; i < indexs.length; i++) {
			sumKeys[i] = rsvo.getField(indexs[i]);
			if (sumKeys[i] == null) {
				throw new ModelException("Without the field finding " + indexs[i]);
			}
		}

		recordSetVO = sum(sumKeys);

		return recordSetVO;

	}

	/**
	 * 先按 groupKeys 分组后求和，当未设置 groupKeys 时，只有一条记录
	 */
	public RecordSetVO sum(String... fieldNames) throws ModelException {
		RecordSetVO recordSetVO = null;

		if (fieldNames == null || fieldNames.length <= 0) {
			return recordSetVO;
		}

		Field[] sumKeys = new Field[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			sumKeys[i] = rsvo.getField(fieldNames[i]);
			if (sumKeys[i] == null) {
				throw new ModelException("Without the field finding '" + fieldNames[i] + "'");
			}
		}

		recordSetVO = sum(sumKeys);

		return recordSetVO;

	}

	/**
	 * Sums only the numeric columns among sumFields that are not also group keys, and returns null
	 * when none remain.
	 */
	private RecordSetVO sum(Field[] sumFields) throws ModelException {
		RecordSetVO recordSetVO = null;

		List<Field> fields = new ArrayList<Field>();
		for (int i = 0; i < sumFields.length; i++) {
			Field.DataType type = sumFields[i].getType();
			// Columns of any other type are dropped without an error.
			if (type == Field.DataType.BIGDECIMAL || type == Field.DataType.BIGINTEGER || type == Field.DataType.DOUBLE || type == Field.DataType.FLOAT || type == Field.DataType.INTEGER || type == Field.DataType.LONG) {
				boolean flag = true;
				if (this.groupKeys != null) {
					for (Field f : this.groupKeys) {
						// A column that is also a group key is skipped, because its output column
						// already holds the key value.
						if (f.getName().equals(sumFields[i].getName())) {
							flag = false;
							break;
						}
					}
				}
				if (flag)
					fields.add(sumFields[i]);
			}
		}

		if (fields.isEmpty()) {
			return recordSetVO;
		}

		recordSetVO = new RecordSetVO();
		// Column order is COUNT, then the group keys, then the summed columns in the order
		// requested.
		recordSetVO.addField(COUNT, Field.DataType.LONG);
		if (this.groupKeys != null) {
			for (int i = 0; i < this.groupKeys.length; i++) {
				recordSetVO.addField(this.groupKeys[i]);
			}
		}
		for (int i = 0; i < fields.size(); i++) {
			recordSetVO.addField(fields.get(i));
		}

		if (this.groupKeys != null) {
			RecordVO rvo = null;
			RowVO rowVO = null;
			int count = 0;
			for (int i = 0; i < rsvo.size(); i++) {
				rowVO = rsvo.getRowVO(i);
				boolean flag = true;
				if (rvo != null) {
					if (Compare.isEqual(rowVO, rvo, this.groupKeys)) {
						flag = false;
					}
				}

				if (flag) {
					if (rvo != null) {
						rvo.add(COUNT, count, Field.DataType.LONG);
						recordSetVO.add(rvo);
						rvo = null;
					}

					// Totals are zeroed first so that add can read them back; the key values are
					// then added beside them.
					rvo = this.newRecordVO(fields);
					count = 1;

					// add the group by key
					for (int j = 0; j < this.groupKeys.length; j++) {
						rvo.add(this.groupKeys[j].getName(), rowVO.getValue(this.groupKeys[j].getName()), this.groupKeys[j].getType());
					}
				} else {
					count++;
				}

				// Runs for every row, including the one that opened the group, so a group whose
				// rows hold 3 and 4 ends with 7.
				add(rowVO, fields, rvo);

			}
			if (rvo != null) {
				rvo.add(COUNT, count, Field.DataType.LONG);
				recordSetVO.add(rvo);
				rvo = null;
			}
			return recordSetVO;
		} else {
			// One row accumulates every source row and COUNT is the full size; an empty source
			// gives zero totals and COUNT 0.
			RecordVO rvo = newRecordVO(fields);
			for (int i = 0; i < rsvo.size(); i++) {
				add(rsvo.getRowVO(i), fields, rvo);
			}
			rvo.add(COUNT, rsvo.size(), Field.DataType.LONG);
			recordSetVO.add(rvo);
			return recordSetVO;
		}

	}

	/**
	 * Seeds each summed column with a zero of its own type, so the first addition in add starts
	 * from a value rather than null.
	 */
	private RecordVO newRecordVO(List<Field> fields) {
		RecordVO rvo = new RecordVO();
		Field field = null;
		for (int i = 0; i < fields.size(); i++) {
			field = fields.get(i);
			if (field.getType() == Field.DataType.BIGDECIMAL) {
				rvo.add(field.getName(), BigDecimal.valueOf(0), Field.DataType.BIGDECIMAL);
			} else if (field.getType() == Field.DataType.BIGINTEGER) {
				rvo.add(field.getName(), BigInteger.valueOf(0), Field.DataType.BIGINTEGER);
			} else if (field.getType() == Field.DataType.DOUBLE) {
				rvo.add(field.getName(), new Double(0), Field.DataType.DOUBLE);
			} else if (field.getType() == Field.DataType.FLOAT) {
				rvo.add(field.getName(), new Float(0), Field.DataType.FLOAT);
			} else if (field.getType() == Field.DataType.INTEGER) {
				rvo.add(field.getName(), new Integer(0), Field.DataType.INTEGER);
			} else if (field.getType() == Field.DataType.LONG) {
				rvo.add(field.getName(), new Long(0), Field.DataType.LONG);
			}
		}
		return rvo;
	}

	/**
	 * Adds one source row's values into the running totals in rvo, using the arithmetic of each
	 * column's declared type.
	 */
	private void add(RowVO rowVO, List<Field> fields, RecordVO rvo) {
		for (int i = 0; i < fields.size(); i++) {
			String name = fields.get(i).getName();
			// A null source value leaves that total unchanged.
			if (rowVO.getValue(name) != null) {
				if (fields.get(i).getType() == Field.DataType.BIGDECIMAL) {
					rvo.add(name, rvo.getBigDecimal(name).add(rowVO.getBigDecimal(name)), Field.DataType.BIGDECIMAL);
				} else if (fields.get(i).getType() == Field.DataType.BIGINTEGER) {
					rvo.add(name, rvo.getBigInteger(name).add(rowVO.getBigInteger(name)), Field.DataType.BIGINTEGER);
				} else if (fields.get(i).getType() == Field.DataType.DOUBLE) {
					double d = rvo.getDouble(name) + rowVO.getDouble(name);
					rvo.add(name, new Double(d), Field.DataType.DOUBLE);
				} else if (fields.get(i).getType() == Field.DataType.FLOAT) {
					float f = rvo.getFloat(name) + rowVO.getFloat(name);
					rvo.add(name, new Float(f), Field.DataType.FLOAT);
				} else if (fields.get(i).getType() == Field.DataType.INTEGER) {
					// Integer and long totals wrap on overflow, so Integer.MAX_VALUE plus 1
					// becomes Integer.MIN_VALUE.
					int n = rvo.getInteger(name) + rowVO.getInteger(name);
					rvo.add(name, new Integer(n), Field.DataType.INTEGER);
				} else if (fields.get(i).getType() == Field.DataType.LONG) {
					long l = rvo.getLong(name) + rowVO.getLong(name);
					rvo.add(name, new Long(l), Field.DataType.LONG);
				}
			}
		}
	}
}
