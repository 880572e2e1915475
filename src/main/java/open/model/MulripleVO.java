/*
 * Holds one optional main record and an ordered list of named record sets, and can print itself as
 * text or XML and rebuild itself from XML. Record sets are found and removed by a linear scan on
 * their names. addRecordSet keeps names unique, but the constructors do not check for duplicates.
 * equals and hashCode use the main record and the record-set list in order and leave out the
 * random UUID, so two instances with the same content are equal even though their identifiers
 * differ. toInstance parses a mulripleVO element by plain string searches and hands each nested
 * element to the parser of the matching record type.
 */
package open.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import open.xml.XmlException;
import open.xml.XmlWriter;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示数据库关联的组合对象<br>
 * 与{@link IRecordSetVO}等的区别是：本类内部包含一个 {@link RecordVO}
 * 主数据和{@link IRecordSetVO}的列表<br>
 * 
 */
public class MulripleVO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 主数据<br>
     */
    private RecordVO recordVO = null;
    /**
     * 明细数据的列表
     */
    private List<IRecordSetVO> recordSets = null;

    /**
     * A new random value is drawn for each instance, and equals and hashCode ignore it.
     */
    private UUID uuid = UUID.randomUUID();

    /**
     * @return 编号
     */
    public String getUUID() {
        return uuid.toString();
    }

    /**
     * From the main record and the record sets in order, as equals compares them.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.recordVO).append(this.recordSets).toHashCode();
    }

    /**
     * 构造 {@link MulripleVO} 的主表数据只有一个<br>
     * 没有主表
     */
    public MulripleVO() {
        this.recordVO = null;
        this.recordSets = new ArrayList<IRecordSetVO>();
    }

    /**
     * 构造 {@link MulripleVO} 的主表数据只有一个<br>
     * 只包含主表
     * 
     * @param recordVO
     */
    public MulripleVO(RecordVO recordVO) {
        this.recordVO = recordVO;
        this.recordSets = new ArrayList<IRecordSetVO>();
    }

    /**
     * 构造 {@link MulripleVO} 的主表数据只有一个<br>
     * 主表为空，只有一个明细表
     * 
     * @param name
     * @param recordSetVO
     */
    public MulripleVO(String name, IRecordSetVO recordSetVO) {
        // The given set is renamed in place before it is added, so the caller's object changes
        // too. A null set is ignored and leaves an empty list.
        this();
        if (recordSetVO != null) {
            recordSetVO.setName(name);
            this.recordSets.add(recordSetVO);
        }
    }

    /**
     * 构造 {@link MulripleVO} 的主表数据只有一个<br>
     * 包含主表和明细表
     * 
     * @param recordVO
     * @param name
     * @param recordSetVO
     */
    public MulripleVO(RecordVO recordVO, String name, IRecordSetVO recordSetVO) {
        this(recordVO);
        if (recordSetVO != null) {
            recordSetVO.setName(name);
            this.recordSets.add(recordSetVO);
        }
    }

    /**
     * 构造 {@link MulripleVO} 的主表数据只有一个<br>
     * 有主表和多个明细表
     * 
     * @param recordVO
     * @param recordSetVOs
     */
    public MulripleVO(RecordVO recordVO, List<IRecordSetVO> recordSetVOs) {
        this(recordVO);
        if (recordSetVOs != null) {
            // The elements are copied into this object's own list, so later adds or removes on the
            // caller's list do not change it. The record-set objects themselves are shared.
            this.recordSets.addAll(recordSetVOs);
        }
    }

    /**
     * 设置主数据表
     * 
     * @param recordVO
     */
    public void setRecordVO(RecordVO recordVO) {
        this.recordVO = recordVO;
    }

    /**
     * @return 主数据表
     */
    public RecordVO getRecordVO() {
        return recordVO;
    }

    /**
     * 根据指定的表名，获取明细表数据
     * 
     * @param name
     * @return
     */
    public IRecordSetVO getRecordSet(String name) {
        for (int i = 0; i < this.recordSets.size(); i++) {
            // name must not be null. When several sets share a name the first one wins, and null
            // is returned when none matches.
            if (name.equals(this.recordSets.get(i).getName())) {
                return this.recordSets.get(i);
            }
        }
        return null;
    }

    /**
     * 根据指定的索引，获取明细表数据
     * 
     * @param index
     * @return
     */
    public IRecordSetVO getRecordSet(int index) {
        // An index outside the list throws IndexOutOfBoundsException from the list.
        return this.recordSets.get(index);
    }

    /**
     * 获取全部明细数据
     * 
     * @return
     */
    public List<IRecordSetVO> getRecordSets() {
        // Returns the internal list itself, so changes made through it alter this object.
        return recordSets;
    }

    /**
     * 移除指定名称的明细表
     * 
     * @param name
     */
    public void removeRecordSet(String name) {
        for (int i = 0; i < this.recordSets.size(); i++) {
            if (name.equals(this.recordSets.get(i).getName())) {
                this.recordSets.remove(i);
                // Only the first matching set is removed; stopping here also avoids skipping the
                // element that shifts down into position i.
                break;
            }
        }
    }

    /**
     * 移除指定索引的明细表
     * 
     * @param index
     */
    public void removeRecordSet(int index) {
        this.recordSets.remove(index);
    }

    /**
     * 添加明细表数据
     * 
     * @param name
     * @param recordSetVO
     */
    public void addRecordSet(String name, IRecordSetVO recordSetVO) {
        // Removing first keeps one set per name. Adding "lines" twice leaves only the second set,
        // and it is placed at the end rather than at the old position.
        this.removeRecordSet(name);
        recordSetVO.setName(name);
        this.recordSets.add(recordSetVO);
    }

    /**
     * 输出当前对象（一个主表，多个明细表）
     * 
     * @return
     */
    public String toString() {
        StringBuilder rtn = new StringBuilder();
        if (this.recordVO != null) {
            rtn.append(this.recordVO.toString());
        }
        for (IRecordSetVO rsvo : this.recordSets) {
            // Each record set starts on a new line. With no main record the text begins with a
            // newline when any sets exist.
            rtn.append('\n').append(rsvo.toString());
        }
        return rtn.toString();
    }

    /**
     * 判断当前对象与另外一个对象是否相等
     * 
     * @return
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null && obj instanceof MulripleVO) {
            MulripleVO mvo = (MulripleVO)obj;
            // Comparing sizes first keeps the index loop below within the other object's list.
            if (this.recordSets.size() != mvo.recordSets.size())
                return false;
            // Two null main records count as equal, but one null and one non-null main record do
            // not.
            if (this.getRecordVO() == null) {
                if (mvo.getRecordVO() != null) {
                    return false;
                }
            } else if (mvo.getRecordVO() == null) {
                return false;
            } else {
                if (!this.getRecordVO().equals(mvo.getRecordVO())) {
                    return false;
                }
            }
            for (int i = 0; i < this.recordSets.size(); i++) {
                // Sets are compared by position, so the same sets in a different order make the
                // objects unequal.
                if (!this.recordSets.get(i).equals(mvo.recordSets.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * 输出为xml文档
     * @return
     */
    public StringBuilder toXml() {
        StringBuilder sb = new StringBuilder("<mulripleVO>");
        if (this.recordVO != null) {
            sb.append(this.recordVO.toXml());
        }
        // Every constructor sets recordSets, so the recordSets element is always written, even
        // when empty; toInstance rejects input that lacks it.
        if (this.recordSets != null) {
            sb.append("<recordSets>");
            for (IRecordSetVO vo : this.recordSets) {
                sb.append(vo.toXml());
            }
            sb.append("</recordSets>");
        }
        sb.append("</mulripleVO>");
        return sb;
    }

    /**
     * 输出为xml文档
     * @return
     */
    public StringBuilder toRichXml(int spaceNum) {
        StringBuilder spaces = new StringBuilder();
        // Each level adds five spaces. With spaceNum 1 the mulripleVO tags get 5 spaces, the
        // recordSets tags 9, and each record set is rendered at level 3.
        for (int i = spaceNum; (i > 0); i--) {
            spaces.append("     ");
        }

        StringBuilder sb = new StringBuilder(spaces).append("<mulripleVO>");
        if (this.recordVO != null) {
            sb.append("\n").append(this.recordVO.toRichXml(spaceNum + 1));
        }
        if (this.recordSets != null) {
            sb.append("\n").append(spaces).append("    <recordSets>");
            for (IRecordSetVO vo : this.recordSets) {
                sb.append("\n").append(vo.toRichXml(spaceNum + 2));
            }
            sb.append("\n").append(spaces).append("    </recordSets>");
        }
        sb.append("\n").append(spaces).append("</mulripleVO>");
        return sb;
    }

    /**
     * 输出为xml文档
     * @return
     */
    public String toFullXml() {
        // The XmlWriter header line comes first, then the indented XML starting at level 0.
        StringBuilder sb = new StringBuilder(XmlWriter.TITLE);
        sb.append("\n").append(this.toRichXml(0));
        return sb.toString();
    }

    /**
     * 生成对象
     * 
     * @param xml
     * @return
     * @throws XmlException
     */
    public static MulripleVO toInstance(String xml) throws XmlException,
            ModelException {
        MulripleVO mulripleVO = null;
        // A null input gives null rather than an exception.
        if (xml == null) {
            return mulripleVO;
        }
        int index = xml.indexOf("<mulripleVO>");
        int voEnd = xml.indexOf("</mulripleVO>", index);
        // When no complete recordVO element is found, the main record stays a new empty RecordVO,
        // so a parsed result never has a null main record.
        RecordVO recordVO = new RecordVO();
        List<IRecordSetVO> recordSets = new ArrayList<IRecordSetVO>();
        if ((index >= 0) && (voEnd > index)) {
            index = xml.indexOf("<recordVO>");
            int end = xml.indexOf("</recordVO>", index);
            if ((index >= 0) && (end > index)) {
                recordVO = RecordVO.toInstance(xml.substring(index, end
                        + "</recordVO>".length()));
            }

            int startIndex = xml.indexOf("<recordSets>");
            end = xml.indexOf("</recordSets>", startIndex);
            // A recordSets element that is missing, or that ends after </mulripleVO>, is rejected
            // with XmlException.
            if (startIndex >= 0 && end > startIndex && voEnd > end) {
                // index points at the next '<' and end at the next "</". For an empty
                // "<recordSets></recordSets>", index lands on "</recordSets>" and end equals
                // index, so the loop never runs and the list stays empty.
                index = xml.indexOf("<", startIndex + "<recordSets>".length());
                end = xml.indexOf("</", index);
                while ((index >= 0) && (end > index)) {
                    // The length check keeps the substring call inside the string before the tag
                    // prefix is compared.
                    if ((xml.length() > index + "<recordSetVO".length())
                            && ("<recordSetVO".equals(xml.substring(index,
                                    index + "<recordSetVO".length())))) {
                        end = xml.indexOf("</recordSetVO>", index);
                        if (end <= index) {
                            throw new XmlException(
                                    "Do not find '</recordSetVO>'.");
                        }
                        // The substring runs through the closing tag, so the nested parser
                        // receives a whole element.
                        recordSets.add(RecordSetVO.toInstance(xml.substring(
                                index, end + "</recordSetVO>".length())));
                    } else if ((xml.length() > index
                            + "<persistenceRecordSetVO".length())
                            && ("<persistenceRecordSetVO".equals(xml.substring(
                                    index, index
                                            + "<persistenceRecordSetVO".length())))) {
                        end = xml.indexOf("</persistenceRecordSetVO>", index);
                        if (end <= index) {
                            throw new XmlException(
                                    "Do not find '</persistenceRecordSetVO>'.");
                        }
                        recordSets
                                .add(PersistenceRecordSetVO.toInstance(xml.substring(
                                        index,
                                        end
                                                + "</persistenceRecordSetVO>".length())));
                    } else {
                        // Any child that is not one of the two record-set tags ends the scan, and
                        // the sets read so far are kept.
                        break;
                    }
                    // The search resumes just past the "</" of the closing tag just consumed, so
                    // the next '<' found is either the following sibling or the "</recordSets>"
                    // end tag.
                    index = xml.indexOf("<", end + "</".length());
                    end = xml.indexOf("</", index);
                }
                // The list constructor copies the parsed sets in document order.
                mulripleVO = new MulripleVO(recordVO, recordSets);
            } else {
                throw new XmlException("Do not find '<recordSets>'.");
            }
        } else {
            throw new XmlException("The data form is illegal.");
        }
        return mulripleVO;
    }
}
