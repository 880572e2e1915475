/*
 * Builds Java objects from XML by reflection: readFile and readString turn their input into bytes
 * for readStream, which parses a DOM with external entities disabled. readStream hands the root
 * element to readListValue when the root type is a List, and to readValue otherwise. readValue
 * creates a bean and, for each setter found by ClassMethod, reads one of three things: a nested
 * bean from a direct child tag, a list from repeated direct child tags, or a simple value that
 * convertValue parses from an attribute or child-tag text, as option selects. Interfaces and list
 * item types get their concrete class from the classDefines map through getClassDefine.
 */
package open.xml;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import open.intern.International;
import open.tools.classmethod.ClassMethod;
import open.tools.classmethod.ClassMethodDefine;
import open.tools.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLファイルからオブジェクトに変換します。 <br>
 */
public class XmlReader {

	/**
	 * プロパティ名を属性とするかどうか(true=属性、false=タグ)
	 */
	private boolean option = true;

	/**
	 * プロパティ名を属性とするかどうかを設定する。
	 * 
	 * @param option
	 *            true=属性、false=タグ
	 */
	public void setOption(boolean option) {
		// Takes effect on the next read; true reads simple values from attributes of the element,
		// false from the text of same-named child tags.
		this.option = option;
	}

	/**
	 * 文字列データコンバートをユニコードからテキストにするかどうか
	 */
	private boolean unicode = false;

	/**
	 * 文字列データコンバート方式を設定する。 <br>
	 * 
	 * @param unicode
	 *            true=ユニコード、false=テキスト
	 */
	public void setUnicode(boolean unicode) {
		// When true, only String, StringBuffer and StringBuilder values pass through
		// StringUtil.decodeUnicode; numbers, dates and booleans are parsed from the raw text
		// either way.
		this.unicode = unicode;
	}

	public XmlReader() throws XmlException {
		// Defaults: simple values come from attributes, with no unicode decoding.
		this(true, false);
	}

	public XmlReader(boolean option) throws XmlException {
		this(option, false);
	}

	/**
	 * XMLファイルからオブジェクトに変換します。
	 * 
	 * @param option
	 *            true=属性、false=タグ
	 * @throws XmlException
	 */
	public XmlReader(boolean option, boolean unicode) throws XmlException {
		this.option = option;
		this.unicode = unicode;
		// One factory serves every read on this reader; each readStream call builds its own
		// DocumentBuilder from it.
		dbf = DocumentBuilderFactory.newInstance();
		// 外部エンティティを無効化
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// A parser that rejects either feature makes construction fail, so no reader exists
			// without these settings.
			throw new XmlException(e);
		}
	}

	/**
	 * XMLファイルをオブジェクトに変換します。
	 * 
	 * @param xmlFile
	 *            XMLファイル
	 * @param rootClass
	 *            ルートクラス
	 * @return オブジェクト
	 * @throws XmlException
	 */
	public Object readFile(String xmlFile, Class<?> rootClass)
			throws XmlException {
		return readFile(xmlFile, rootClass, null);
	}

	/**
	 * XMLファイルをオブジェクトに変換します。
	 * 
	 * @param xmlFile
	 *            デシリアライズファイル
	 * @param rootClass
	 *            ルートクラス
	 * @param classDefines
	 *            クラス定義マップ null可能
	 * @return XMLオブジェクト
	 */
	public Object readFile(String xmlFile, Class<?> rootClass,
			Map<String, Class<?>> classDefines) throws XmlException {

		Object rtn = null;

		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(xmlFile);
			rtn = readStream(fileStream, rootClass, classDefines);

		} catch (Exception e) {
			// Every failure, including an XmlException already thrown by readStream, is wrapped in
			// a new XmlException.
			throw new XmlException(e);
		} finally {
			if (fileStream != null) {
				try {
					// A failed close is swallowed, so a successfully parsed result is still
					// returned.
					fileStream.close();
					fileStream = null;
				} catch (IOException e) {
				}
			}
		}
		return rtn;
	}

	/**
	 * XMLファイルからオブジェクトに変換します。
	 * 
	 * @param xmlStream
	 *            XMLストリーム
	 * @param rootClass
	 *            ルートクラス定義
	 * @return XMLオブジェクト
	 * @throws XmlException
	 */
	public Object readStream(InputStream xmlStream, Class<?> rootClass)
			throws XmlException {

		return readStream(xmlStream, rootClass, null);
	}

	/**
	 * ドキュメントファクトリ
	 */
	private DocumentBuilderFactory dbf = null;

	/**
	 * XMLファイルからオブジェクトに変換します。
	 * 
	 * @param xmlStream
	 *            XMLストリーム
	 * @param rootClass
	 *            ルートクラス定義
	 * @param classDefines
	 *            クラス定義マップ null可
	 * @return XMLオブジェクト
	 */
	public Object readStream(InputStream xmlStream, Class<?> rootClass,
			Map<String, Class<?>> classDefines) throws XmlException {

		Object rtn = null;
		try {

			// For a List root, the root element is the container: its direct children named after
			// the root type's simple name become the items, e.g. rootClass ArrayList reads
			// <ArrayList> children, typed by classDefines under that same name.
			if (List.class.isAssignableFrom(rootClass)) {
				// リスト
				rtn = readListValue(dbf.newDocumentBuilder()
						.parse(xmlStream).getDocumentElement(), rootClass,
						rootClass.getSimpleName(), classDefines, null);
			} else {
				// カスタムクラス
				rtn = readValue(dbf.newDocumentBuilder().parse(xmlStream)
						.getDocumentElement(), rootClass, "", classDefines,
						rootClass);
			}

			return rtn;

		} catch (Throwable e) {
			// Parse errors, I/O errors, reflection failures and runtime errors during mapping all
			// surface as XmlException.
			throw new XmlException(e);
		}
	}

	/**
	 * 文字列をXMLオブジェクトに変換します。
	 * 
	 * @param xmlStr
	 *            XML文字列
	 * @param rootClass
	 *            ルートクラス
	 * @return XMLオブジェクト
	 */
	public Object readString(String xmlStr, Class<?> rootClass)
			throws XmlException {
		return readString(xmlStr, rootClass, null);
	}

	/**
	 * 文字列をXMLオブジェクトに変換します。
	 * 
	 * @param xmlStr
	 *            XML文字列
	 * @param classDefines
	 *            クラス定義マップ
	 * @return XMLオブジェクト
	 */
	public Object readString(String xmlStr, Class<?> rootClass,
			Map<String, Class<?>> classDefines) throws XmlException {
		// The string is encoded in the charset that its declaration names, UTF-8 when it names
		// none, so the parser decodes the characters as written.
		Matcher declared = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)").matcher(xmlStr);
		try {
			// For a string starting <?xml version="1.0" encoding="ISO-8859-1"?> the match gives
			// ISO-8859-1; the pattern is anchored at the start, so a declaration after leading
			// whitespace is not seen and UTF-8 is used.
			return readStream(new ByteArrayInputStream(xmlStr.getBytes(declared.find() ? declared.group(1) : "UTF-8")),
					rootClass, classDefines);
		} catch (UnsupportedEncodingException e) {
			// A charset name the JVM does not know ends the read here.
			throw new XmlException(e);
		}
	}

	/**
	 * Setter lists per concrete class name, filled on first use in readValue and reused by later
	 * reads on this reader.
	 */
	private Map<String, List<ClassMethodDefine>> methodses = new HashMap<String, List<ClassMethodDefine>>();

	/**
	 * Looks up a concrete class by property name; with a parent, the key qualified by the parent's
	 * lower-cased class name wins, e.g. parent app.Order and name items try app.order.items, then
	 * items. classDefines must be non-null; null comes back when neither key is present.
	 */
	private static Class<?> getClassDefine(Map<String, Class<?>> classDefines,
			Class<?> parent, String name) {

		Class<?> newClass = null;
		if (parent == null) {
			newClass = classDefines.get(name);
		} else {
			newClass = classDefines.get(parent.getName().toLowerCase() + "."
					+ name);

			if (newClass == null) {
				newClass = classDefines.get(name);
			}
		}
		return newClass;
	}

	/**
	 * 値を読み込む
	 * 
	 * @param element
	 *            エレメント
	 * @param classDefine
	 *            値型
	 * @param name
	 *            プロパティ名
	 * @param classDefines
	 *            クラス定義マップ
	 */
	private Object readValue(Element element,
			Class<?> classDefine, String name,
			Map<String, Class<?>> classDefines,
			Class<?> parent)
			throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			ClassNotFoundException, ParseException {

		Object rtn = null;

		if (classDefine == null) {
			return null;
		}

		if (element != null) {

			try {
				// An interface property gets its concrete type from classDefines by property name
				// and parent class; a bean type is created with its no-argument constructor.
				if (classDefine.isInterface()) {
					Class<?> newClass = getClassDefine(classDefines, parent,
							name);

					rtn = newClass.newInstance();
				} else if (isCustomClass(classDefine)) {
					// A simple type gets its value from convertValue below.
					rtn = classDefine.newInstance();
				}
			} catch (InstantiationException e) {
				// Each rethrow puts the declared type's name in front of the message, which for an
				// interface is the interface rather than the class looked up.
				throw new InstantiationException(classDefine.getName()
						+ e.getMessage());
			} catch (IllegalAccessException e) {
				throw new IllegalAccessException(classDefine.getName()
						+ e.getMessage());
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException(classDefine.getName(), e);
			}

			if (isCustomClass(classDefine)) {
				// カスタムクラス
				List<ClassMethodDefine> methods = methodses.get(rtn.getClass()
						.getName());

				if (methods == null) {
					methods = ClassMethod.getSetMethods(rtn.getClass());
					methodses.put(rtn.getClass().getName(), methods);
				}

				// setMethod.getName() serves as the attribute name, the child tag name and the
				// list item tag name.
				for (ClassMethodDefine setMethod : methods) {

					Method m = setMethod.getMethod();
					Object value = null;
					boolean isList = false;
					// Only the first parameter's type decides how the property is read.
					if (List.class.isAssignableFrom(m.getParameterTypes()[0])) {
						// クラス型がリストの場合
						isList = true;
					}

					if (isList) {
						// List items are direct children of this bean's element named after the
						// property, with no wrapper tag; e.g. <order><items/><items/></order>
						// gives two entries, their type coming from classDefines.
						value = readListValue(element,
								m.getParameterTypes()[0],
								setMethod.getName(), classDefines, rtn
										.getClass());
					} else if (isCustomClass(m.getParameterTypes()[0])) {
						NodeList nodes = element.getElementsByTagName(setMethod
								.getName());
						for (int i = 0; i < nodes.getLength(); i++) {
							Element e = (Element) nodes.item(i);
							// getElementsByTagName returns descendants at any depth in document
							// order, so this check keeps only the first direct child; a deeper tag
							// of the same name belongs to a nested object.
							if (e.getParentNode() == element) {
								value = readValue(e,
										m.getParameterTypes()[0],
										setMethod.getName(), classDefines, rtn
												.getClass());
								break;
							}
						}
					} else {
						if (option) {
							value = convertValue(m.getParameterTypes()[0],
									getAttr(element, setMethod.getName()));
						} else {
							value = convertValue(m.getParameterTypes()[0],
									getValue(element, setMethod.getName()));
						}
					}

					// A missing or empty value, or a type convertValue does not handle, leaves the
					// field as the constructor set it, since the setter is never called with null.
					if (value != null) {
						m.invoke(rtn, value);
					}
				}
			} else {
				// Only a simple root type reaches here; it is read from the root's value attribute
				// or value child tag, e.g. <n value="abc"/> as String gives abc.
				if (option) {
					rtn = convertValue(classDefine, getAttr(element, "value"));

				} else {
					rtn = convertValue(classDefine, getValue(element, "value"));
				}
			}
		}

		return rtn;
	}

	/**
	 * 属性値取得
	 * 
	 * @param element
	 *            エレメント
	 * @param name
	 *            属性名
	 * @return 属性値
	 */
	private String getAttr(Element element, String name) {

		String value = null;

		if (element != null) {
			value = element.getAttribute(name);
			// DOM returns an empty string for an absent attribute, so absent and empty both become
			// null and the property is skipped.
			if ("".equals(value)) {
				value = null;
			}
		}

		return value;
	}

	/**
	 * 値取得
	 * 
	 * @param element
	 *            エレメント
	 * @param name
	 *            タグ名
	 * @return 値
	 */
	public String getValue(Element element, String name) {

		String value = null;

		// The first matching direct child is taken; same-named tags nested deeper belong to other
		// objects. Only its first child node's value is read, so an element whose first child is
		// not text yields null.
		NodeList nodes = element.getElementsByTagName(name);
		for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
			Element ele = (Element) nodes.item(i);
			if (ele.getParentNode() != element) {
				continue;
			}
			// A tag with no child nodes, such as <name/>, yields null.
			if (ele.getChildNodes() != null
					&& ele.getChildNodes().getLength() > 0) {
				Node node = ele.getChildNodes().item(0);
				value = node.getNodeValue();
				if ("".equals(value)) {
					value = null;
				}
			}
			break;
		}

		return value;
	}

	/**
	 * 値を変換する。
	 * 
	 * @param cls
	 *            クラス
	 * @param value
	 *            値
	 * @return 値
	 * @throws ParseException
	 */
	private Object convertValue(Class<?> cls, String value) throws ParseException {

		// Null input, and any type outside the list below, gives null. Empty text never arrives
		// here because getAttr and getValue turn it into null, so charAt(0) below has a character
		// to read.
		if (value != null) {
			// The parser has already decoded the entities, so only unicode escapes are decoded here.
			String text = unicode ? StringUtil.decodeUnicode(value) : value;
			if (String.class.equals(cls)) {
				return text;
			} else if (StringBuffer.class.equals(cls)) {
				return new StringBuffer(text);
			} else if (StringBuilder.class.equals(cls)) {
				return new StringBuilder(text);
			} else if (BigDecimal.class.equals(cls)) {
				try {
					// Commas are stripped only after a plain parse fails, e.g. 1,234.50 becomes
					// 1234.50.
					return new BigDecimal(value);
				} catch (Exception e) {
					return new BigDecimal(value.replaceAll(",", ""));
				}
			} else if (double.class.equals(cls) || Double.class.equals(cls)) {
				// The number patterns come from International; parse reads the leading number the
				// pattern accepts and throws ParseException when the text does not start with one.
				DecimalFormat decParser = new DecimalFormat(
						International.INP_DECIMAL);

				return decParser.parse(value).doubleValue();
			} else if (float.class.equals(cls) || Float.class.equals(cls)) {
				DecimalFormat decParser = new DecimalFormat(
						International.INP_DECIMAL);
				return decParser.parse(value).floatValue();
			} else if (int.class.equals(cls) || Integer.class.equals(cls)) {
				DecimalFormat decParser = new DecimalFormat(
						International.INP_INTEGER);
				// intValue narrows the parsed Number, so a value beyond the int range is not
				// rejected; long and short below narrow the same way.
				return decParser.parse(value).intValue();
			} else if (long.class.equals(cls) || Long.class.equals(cls)) {
				DecimalFormat decParser = new DecimalFormat(
						International.INP_INTEGER);
				return decParser.parse(value).longValue();
			} else if (short.class.equals(cls) || Short.class.equals(cls)) {
				DecimalFormat decParser = new DecimalFormat(
						International.INP_INTEGER);
				return decParser.parse(value).shortValue();
			} else if (byte.class.equals(cls) || Byte.class.equals(cls)) {
				// Byte uses Byte.valueOf instead, so commas or values outside -128..127 throw
				// NumberFormatException.
				return Byte.valueOf(value);
			} else if (char.class.equals(cls) || Character.class.equals(cls)) {
				// Only the first character is kept; xyz gives x.
				return value.charAt(0);
			} else if (java.sql.Date.class.equals(cls)) {
				// java.sql.Date and java.util.Date share the INP_DATETIME pattern; Time uses
				// INP_TIME and Timestamp INP_DATETIMEMSEL.
				SimpleDateFormat sdf = new SimpleDateFormat(
						International.INP_DATETIME);

				return new java.sql.Date(sdf.parse(value).getTime());
			} else if (java.sql.Time.class.equals(cls)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						International.INP_TIME);

				return new java.sql.Time(sdf.parse(value).getTime());
			} else if (java.sql.Timestamp.class.equals(cls)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						International.INP_DATETIMEMSEL);

				return new java.sql.Timestamp(sdf.parse(value).getTime());
			} else if (java.util.Date.class.equals(cls)) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						International.INP_DATETIME);

				return sdf.parse(value);
			} else if (boolean.class.equals(cls) || Boolean.class.equals(cls)) {
				// true in any letter case gives true; any other text gives false.
				return new Boolean(value);
			} else if (BigInteger.class.equals(cls)) {
				try {
					return new BigInteger(value);
				} catch (Exception e) {
					return new BigInteger(value.replaceAll(",", ""));
				}
			}
		}

		return null;
	}

	/**
	 * カスタムクラス定義かどうか
	 * 
	 * @param cls
	 *            クラス
	 * @return true カスタムクラス
	 */
	private static boolean isCustomClass(Class<?> cls) {

		// Returns false only for the simple types convertValue parses; every other class,
		// including any collection that is not a List, is treated as a bean.
		if (String.class.equals(cls)) {
			return false;
		} else if (StringBuffer.class.equals(cls)) {
			return false;
		} else if (BigDecimal.class.equals(cls)) {
			return false;
		} else if (double.class.equals(cls) || Double.class.equals(cls)) {
			return false;
		} else if (float.class.equals(cls) || Float.class.equals(cls)) {
			return false;
		} else if (int.class.equals(cls) || Integer.class.equals(cls)) {
			return false;
		} else if (long.class.equals(cls) || Long.class.equals(cls)) {
			return false;
		} else if (short.class.equals(cls) || Short.class.equals(cls)) {
			return false;
		} else if (byte.class.equals(cls) || Byte.class.equals(cls)) {
			return false;
		} else if (char.class.equals(cls) || Character.class.equals(cls)) {
			return false;
		} else if (java.sql.Date.class.equals(cls)) {
			return false;
		} else if (java.sql.Time.class.equals(cls)) {
			return false;
		} else if (java.sql.Timestamp.class.equals(cls)) {
			return false;
		} else if (java.util.Date.class.equals(cls)) {
			return false;
		} else if (boolean.class.equals(cls) || Boolean.class.equals(cls)) {
			return false;
		} else if (BigInteger.class.equals(cls)) {
			return false;
		} else if (StringBuilder.class.equals(cls)) {
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	private List<Object> readListValue(Element element,
			Class<?> classDefine, String name,
			Map<String, Class<?>> classDefines,
			Class<?> parent)
			throws IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException,
			ClassNotFoundException, ParseException {

		List<Object> rtn = null;
		List<Object> list = null;

		// A List interface is filled as an ArrayList; a concrete list type is created through its
		// no-argument constructor.
		if (classDefine.isInterface()) {
			list = new ArrayList<Object>();
		} else {
			list = (List<Object>) classDefine.newInstance();
		}

		// The item type comes only from classDefines, not from generics; without a map or a
		// matching key the list stays empty.
		if (classDefines != null) {

			Class<?> newClass = getClassDefine(classDefines, parent, name);
			if (newClass != null) {

				if (isCustomClass(newClass)) {
					// カスタムクラス
					NodeList nodes = element.getElementsByTagName(name);
					for (int i = 0; i < nodes.getLength(); i++) {
						Element n = (Element) nodes.item(i);
						if (element == n.getParentNode()) {
							// Items keep the list owner's class as parent for their own nested
							// lookups.
							Object value = readValue(n, newClass, null,
									classDefines, parent);
							if (value != null) {
								list.add(value);
							}
						}
					}
				} else {
					NodeList nodes = element.getElementsByTagName(name);
					for (int i = 0; i < nodes.getLength(); i++) {
						Element n = (Element) nodes.item(i);
						// Simple items use the same parent check as beans, then read each child's
						// value attribute or value child tag; e.g. with option true, <items
						// value="a"/><items value="b"/> as String gives [a, b].
						if (element != n.getParentNode()) {
							continue;
						}

						Object value = null;

						if (option) {
							value = convertValue(newClass, getAttr(n, "value"));
						} else {
							value = convertValue(newClass, getValue(n, "value"));
						}
						if (value != null) {
							list.add(value);
						}
					}
				}
			}
		}

		// An empty list becomes null, so the owning setter is not called and a List root yields
		// null.
		if (!list.isEmpty()) {
			rtn = list;
		}

		return rtn;
	}

	/**
	 * Decodes the seven entities below with replaceAll; none of the patterns holds a regex
	 * metacharacter, so each matches literally, and any other entity such as &#65; stays as
	 * written.
	 */
	public final static String convertToValue(String xml) {
		// &amp; is replaced last, so each entity is decoded once: "&amp;lt;" gives "&lt;".
		return xml.replaceAll("&#39;", "'").replaceAll("&quot;", "\"")
				.replaceAll("&gt;", ">").replaceAll("&lt;", "<")
				.replaceAll("&#10;", "\n").replaceAll("&#13;", "\r")
				.replaceAll("&#9;", "\t").replaceAll("&amp;", "&");
	}

	/**
	 * Null in gives null out; unicode selects decodeUnicode, otherwise entity decoding, never
	 * both.
	 */
	public final static String format(String xml, boolean unicode) {
		if (xml == null) {
			return null;
		}

		if (unicode) {
			return StringUtil.decodeUnicode(xml);
		} else {
			return convertToValue(xml);
		}
	}

}
