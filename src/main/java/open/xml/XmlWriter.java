package open.xml;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.intern.International;
import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodDefine;
import open.tools.util.StringUtil;

public class XmlWriter {
	private boolean option = true;

	public void setOption(boolean option) {
		this.option = option;
	}

	private boolean unicode = false;

	public void setUnicode(boolean unicode) {
		this.unicode = unicode;
	}

	private String version = "1.0";
	public static final String charsetName = "UTF-8";

	public void setVersion(String version) {
		this.version = version;
	}

	private String encoding = XmlWriter.charsetName;

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return this.encoding;
	}

	private String rootName = null;

	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	private List<String> notWrites = null;

	public XmlWriter() {
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 */
	public XmlWriter(List<String> notWrites) {
		this.notWrites = notWrites;
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param option 是否转换属性格式输出
	 */
	public XmlWriter(boolean option) {
		this(option, null, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param option 是否转换属性格式输出
	 * @param unicode 是否unicode转换
	 */
	public XmlWriter(boolean option, boolean unicode) {
		this(option, unicode, null, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 * @param option 是否转换属性格式输出
	 */
	public XmlWriter(List<String> notWrites, boolean option) {
		this(notWrites, option, null, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 * @param option 是否转换属性格式输出
	 * @param unicode 是否unicode转换
	 */
	public XmlWriter(List<String> notWrites, boolean option, boolean unicode) {
		this(notWrites, option, unicode, null, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param option 是否转换属性格式输出
	 * @param version 版本号
	 * @param encoding 编码
	 */
	public XmlWriter(boolean option, String version, String encoding) {
		this(option, version, encoding, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param option 是否转换属性格式输出
	 * @param unicode 是否unicode转换
	 * @param version 版本号
	 * @param encoding 编码
	 */
	public XmlWriter(boolean option, boolean unicode, String version, String encoding) {
		this(option, unicode, version, encoding, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 * @param option 是否转换属性格式输出
	 * @param version 版本号
	 * @param encoding 编码
	 */
	public XmlWriter(List<String> notWrites, boolean option, String version, String encoding) {
		this(notWrites, option, version, encoding, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 * @param option 是否转换属性格式输出
	 * @param unicode 是否unicode转换
	 * @param version 版本号
	 * @param encoding 编码
	 */
	public XmlWriter(List<String> notWrites, boolean option, boolean unicode, String version, String encoding) {
		this(notWrites, option, unicode, version, encoding, null);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param option 是否转换属性格式输出
	 * @param version 版本号
	 * @param encoding 编码
	 * @param rootName 根节点名称
	 */
	public XmlWriter(boolean option, String version, String encoding, String rootName) {
		this(null, option, version, encoding, rootName);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param option 是否转换属性格式输出
	 * @param unicode 是否unicode转换
	 * @param version 版本号
	 * @param encoding 编码
	 * @param rootName 根节点名称
	 */
	public XmlWriter(boolean option, boolean unicode, String version, String encoding, String rootName) {
		this(null, option, unicode, version, encoding, rootName);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 * @param option 是否转换属性格式输出
	 * @param version 版本号
	 * @param encoding 编码
	 * @param rootName 根节点名称
	 */
	public XmlWriter(List<String> notWrites, boolean option, String version, String encoding, String rootName) {
		this(notWrites, option, false, version, encoding, rootName);
	}

	/**
	 * 扩展构造函数类
	 * 
	 * @param notWrites 不转换字段
	 * @param option 是否转换属性格式输出
	 * @param unicode 是否unicode转换
	 * @param version 版本号
	 * @param encoding 编码
	 * @param rootName 根节点名称
	 */
	public XmlWriter(List<String> notWrites, boolean option, boolean unicode, String version, String encoding, String rootName) {
		this.option = option;
		this.unicode = unicode;
		this.notWrites = notWrites;
		if (version != null)
			this.version = version;
		if (encoding != null)
			this.encoding = encoding;
		// A null argument keeps the default: version "1.0", UTF-8, and the element name taken from
		// the class.
		if (rootName != null)
			this.rootName = rootName;
	}

	/**
	 * 写入文件
	 * 
	 * @param instance 实例
	 * @throws XmlException
	 */
	public void writeFile(Object instance, String xmlFile) throws XmlException {
		FileOutputStream f = null;
		try {
			f = new FileOutputStream(xmlFile);
			writeStream(instance, f);
		} catch (Exception e) {
			throw new XmlException(e);
		} finally {
			// The file is closed even when writing fails. An error on close is ignored, so only
			// the write error is reported.
			if (f != null) {
				try {
					f.close();
					f = null;
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 开放流
	 * 
	 * @param instance 实例
	 * @return 开放流
	 * @throws XmlException
	 */
	public InputStream writeStream(Object instance) throws XmlException {
		try {
			// An unknown encoding name surfaces here as an XmlException.
			return new ByteArrayInputStream(this.writeString(instance).getBytes(this.encoding));
		} catch (UnsupportedEncodingException e) {
			throw new XmlException(e);
		}
	}

	/**
	 * 写入流
	 * 
	 * @param instance 实例
	 * @param stream 写入流
	 * @throws XmlException
	 */
	public void writeStream(Object instance, OutputStream stream) throws XmlException {
		try {
			stream.write(this.writeString(instance).getBytes(this.encoding));
		} catch (IOException e) {
			throw new XmlException(e);
		}
	}

	/**
	 * 开放字符串
	 * 
	 * @param instance 实例
	 * @return 开放字符串
	 * @throws XmlException
	 */
	public String writeString(Object instance) throws XmlException {
		StringBuffer xml = this.write(instance);
		// An instance that gives no XML body has no document to write.
		if (xml == null) {
			throw new XmlException("No XML body to write");
		}
		return xml.toString();
	}

	/**
	 * 转换XML字符
	 * 
	 * @param xml 转换字符
	 * @return 转换字符
	 */
	public static final String convertToXml(String xml) {
		if (xml == null) {
			return null;
		}
		int len = xml.length();
		char[] content = new char[len];
		xml.getChars(0, len, content, 0);
		// Leaves extra room because each escaped character grows into an entity of up to six
		// characters.
		StringBuffer result = new StringBuffer(len + 50);
		for (int i = 0; i < len; i++) {
			switch (content[i]) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&#39;");
				break;
			case '\n':
				result.append("&#10;");
				break;
			case '\r':
				result.append("&#13;");
				break;
			case '\t':
				result.append("&#9;");
				break;
			default:
				result.append(content[i]);
			}
		}
		return result.toString();
	}

	/**
	 * 扩展转换XML字符
	 * 
	 * @param xml 转换字符
	 * @param unicode 是否unicode转换
	 * @return 转换字符
	 */
	public static final String convertToXml(String xml, boolean unicode) {
		// In unicode mode the text goes through StringUtil.toUnicode, and the entity escaping
		// below is not applied.
		if (unicode)
			return StringUtil.toUnicode(xml);
		return convertToXml(xml);
	}

	/**
	 * Returns null for a null value. Text types are escaped, dates use the International patterns,
	 * and other simple types use toString.
	 */
	public static final String format(Object v, boolean unicode) {
		String value = null;
		if (v == null) {
			return null;
		}
		if (v instanceof String) {
			value = XmlWriter.convertToXml((String) v, unicode);
		} else if (v instanceof StringBuilder) {
			value = XmlWriter.convertToXml(((StringBuilder) v).toString(), unicode);
		} else if (v instanceof StringBuffer) {
			value = XmlWriter.convertToXml(((StringBuffer) v).toString(), unicode);
		} else if (v instanceof Date) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_DATETIME);
			value = sdf.format((Date) v);
		} else if (v instanceof Time) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_TIME);
			value = sdf.format((Time) v);
		} else if (v instanceof Timestamp) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_DATETIMEMSEL);
			value = sdf.format((Timestamp) v);
		} else if (v instanceof java.util.Date) {
			SimpleDateFormat sdf = new SimpleDateFormat(International.OUT_DATETIME);
			value = sdf.format((java.util.Date) v);
		} else if (XmlWriter.isCustomClass(v.getClass())) {
			value = XmlWriter.convertToXml(v.toString(), unicode);
		} else {
			value = v.toString();
		}
		return value;
	}

	/**
	 * 判断是否为类
	 * 
	 * @param cls 类
	 * @return 是否为类
	 */
	private static boolean isCustomClass(Class<?> cls) {
		if (String.class.equals(cls))
			return false;
		else if (StringBuffer.class.equals(cls))
			return false;
		else if (BigDecimal.class.equals(cls))
			return false;
		else if (double.class.equals(cls) || Double.class.equals(cls))
			return false;
		else if (float.class.equals(cls) || Float.class.equals(cls))
			return false;
		else if (int.class.equals(cls) || Integer.class.equals(cls))
			return false;
		else if (long.class.equals(cls) || Long.class.equals(cls))
			return false;
		else if (short.class.equals(cls) || Short.class.equals(cls))
			return false;
		else if (boolean.class.equals(cls) || Boolean.class.equals(cls))
			return false;
		else if (byte.class.equals(cls) || Byte.class.equals(cls))
			return false;
		else if (char.class.equals(cls) || Character.class.equals(cls))
			return false;
		else if (Date.class.equals(cls))
			return false;
		else if (Time.class.equals(cls))
			return false;
		else if (Timestamp.class.equals(cls))
			return false;
		else if (java.util.Date.class.equals(cls))
			return false;
		else if (boolean.class.equals(cls) || Boolean.class.equals(cls))
			return false;
		else if (BigInteger.class.equals(cls))
			return false;

		else if (StringBuilder.class.equals(cls))
			return false;
		else
			return true;
	}

	/**
	 * 是否不转换
	 * 
	 * @param instance 实例
	 * @param name 字段
	 * @return
	 */
	private boolean isNoWrite(Object instance, String name) {
		// An exclusion matches either the lower-cased fully qualified class name plus the
		// property, or the bare property. For example, property "name" on class a.B matches
		// "a.b.name" or "name"; only the class part is lower-cased.
		String inName = instance.getClass().getName().toLowerCase() + "." + name;
		if (this.notWrites != null) {
			if (this.notWrites.contains(inName))
				return true;
			else if (this.notWrites.contains(name))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * 转换
	 * 
	 * @param instance 实例
	 * @return 转换流
	 * @throws XmlException
	 */
	public StringBuffer write(Object instance) throws XmlException {
		// The header declares this.encoding, and the stream methods encode the bytes with the same
		// charset, so the two stay in agreement.
		StringBuffer rtn = new StringBuffer("<?xml version=\"").append(this.version).append("\" encoding=\"").append(this.encoding).append("\"?>");
		StringBuffer sb = this.writeNoTitle(instance);
		if (sb != null)
			rtn.append(sb);
		else
			rtn = null;
		return rtn;
	}

	/**
	 * 不生成头标题<?xml version="1.0" encoding="UTF-8"?> 转换
	 * 
	 * @param instance 实例
	 * @return 转换流
	 * @throws XmlException
	 */
	public StringBuffer writeNoTitle(Object instance) throws XmlException {
		StringBuffer rtn = new StringBuffer();
		int startLen = rtn.length();
		try {
			if (this.rootName == null) {
				if (instance instanceof List<?>) {
					// Without a root name, the list element and each of its items are named after
					// the list's runtime class, for example "ArrayList".
					rtn.append("\n<").append(instance.getClass().getSimpleName()).append(">");
					this.writeList((List<?>) instance, rtn, instance.getClass().getSimpleName());
					rtn.append("\n</").append(instance.getClass().getSimpleName()).append(">");
				} else {
					this.writeValue(instance, rtn, instance.getClass().getSimpleName());
				}
			} else {
				if (instance instanceof List<?>) {
					rtn.append("<").append(instance.getClass().getSimpleName()).append(">\n");
					// With a root name, the wrapper keeps the list class name and the items take
					// the root name.
					this.writeList((List<?>) instance, rtn, this.rootName);
					rtn.append("\n</").append(instance.getClass().getSimpleName()).append(">");
				} else {
					this.writeValue(instance, rtn, this.rootName);
				}
			}
		} catch (Exception e) {
			throw new XmlException(e);
		}
		// An empty body yields null, and write() then returns null instead of a bare header.
		if (rtn.length() == startLen)
			rtn = null;
		return rtn;
	}

	public static String TITLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private Map<String, List<ClassMethodDefine>> cmdses = new HashMap<String, List<ClassMethodDefine>>();

	/**
	 * 转换值
	 * 
	 * @param instance 实例
	 * @param sb 转换流
	 * @param rootName 名称
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void writeValue(Object instance, StringBuffer sb, String rootName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// A null instance writes nothing. The element name itself is also checked against the
		// exclusion list.
		if (instance == null)
			return;
		else if (this.isNoWrite(instance, rootName))
			return;
		if (XmlWriter.isCustomClass(instance.getClass())) {
			// The filtered getter list is cached per writer, keyed by class name, so notWrites is
			// applied only once per class and later changes to it are not seen for that class.
			List<ClassMethodDefine> cmds = this.cmdses.get(instance.getClass().getName());
			if (cmds == null) {
				cmds = ClassMethod.getGetMethods(instance.getClass());
				// Walks backwards so removing an excluded getter does not shift entries that have
				// not been visited yet.
				for (int i = cmds.size() - 1; i >= 0; i--) {
					ClassMethodDefine cmd = cmds.get(i);
					if (this.isNoWrite(instance, cmd.getName()))
						cmds.remove(cmd);
				}
				this.cmdses.put(instance.getClass().getName(), cmds);
			}
			int startLen1 = sb.length();
			sb.append("\n<").append(rootName);
			// In attribute mode the start tag stays open so that simple values can be added as
			// attributes. Otherwise it is closed now and each value becomes a child element.
			if (!this.option) {
				sb.append('>');
			}
			int startLen2 = sb.length();
			Object value = null;
			boolean flag = false;
			for (ClassMethodDefine cmd : cmds) {
				value = cmd.getMethod().invoke(instance);
				if (value == null)
					continue;
				else if (!XmlWriter.isCustomClass(value.getClass())) {
					if (this.option) {
						sb.append(' ').append(cmd.getName()).append("=\"").append(format(value, this.unicode)).append('"');
					} else {
						sb.append("\n<").append(cmd.getName()).append('>').append(format(value, this.unicode)).append("</").append(cmd.getName()).append('>');
					}
				} else {
					flag = true;
				}
			}
			// nested objects are written as child elements after the simple values
			if (flag) {
				if (this.option) {
					sb.append('>');
				}
				for (ClassMethodDefine cmd : cmds) {
					value = cmd.getMethod().invoke(instance);
					if (value == null || !XmlWriter.isCustomClass(value.getClass()))
						continue;
					if (value instanceof List<?>)
						this.writeList((List<?>) value, sb, cmd.getName());
					else
						this.writeValue(value, sb, cmd.getName());
				}
			}

			// Nothing was written after "<name" (every getter returned null and there was no
			// nested value), so the partial opening tag is removed and this object writes nothing
			// at all.
			if (sb.length() == startLen2) {
				sb.delete(startLen1, sb.length());
			} else {
				// In attribute mode, an object with only simple values ends as a self-closing tag,
				// for example <User id="1"/>.
				if (this.option) {
					if (flag)
						sb.append("\n</").append(rootName).append('>');
					else
						sb.append("/>");
				} else {
					sb.append("\n</").append(rootName).append('>');
				}
			}
		} else {
			// A value that is not custom is wrapped, giving <name value="..."/> in attribute mode
			// or <name><value>...</value></name> otherwise.
			String value = format(instance, this.unicode);
			if (this.option) {
				sb.append("\n<").append(rootName).append(" value=\"").append(value).append("\"/>");
			} else {
				sb.append("\n<").append(rootName).append(">\n<value>").append(value).append("</value>\n</").append(rootName).append('>');
			}
		}
	}

	/**
	 * 转换列表
	 * 
	 * @param lists 实例列表
	 * @param sb 转换流
	 * @param rootName 名称
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void writeList(List<?> lists, StringBuffer sb, String rootName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Null items are skipped, and nested lists are flattened under the same element name.
		for (Object value : lists) {
			if (value == null)
				continue;
			else if (value instanceof List<?>)
				this.writeList((List<?>) value, sb, rootName);
			else
				this.writeValue(value, sb, rootName);
		}
	}
}
