/*
 * Builds XML request text for a table of rows from annotated beans. The public convertToXml and
 * convertToQueryXml methods write the document header, a table element and a rows element. They
 * hand each bean to a private row builder, which emits one self-closing row element whose
 * attributes come from getters that carry FieldMapping. The row builders take the table name from
 * the argument or from TableMapping, read each property through JavaBeans introspection, turn
 * values to text with convertObjToStr and escape them with toXml. Query rows differ: they drop
 * empty values, prefix names by interval type and write each type attribute once.
 */
package com.gk.essh.util;

import com.gk.essh.annotation.DataType;
import com.gk.essh.annotation.FieldMapping;
import com.gk.essh.annotation.IntervalType;
import com.gk.essh.annotation.NotifyMapping;
import com.gk.essh.annotation.TableMapping;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.StringUtils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 将指定对象转化成XML字符串 DTO对象的注解请参见 @link FieldMapping
 * 、@link TableMapping 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化
 */
public class XmlRequestUtil {
	/** XML文档开头 */
	public static final String XML_DOC_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	/** XML文档TABLE开头 */
	public static final String XML_TABLE_START = "<table>";

	/** XML文档TABLE结尾 */
	public static final String XML_TABLE_END = "</table>";

	/** XML文档 头信息开始 */
	public static final String XML_HEAD_START = "<head>";

	/** XML文档 头信息结尾 */
	public static final String XML_HEAD_END = "</head>";

	/** XML文档 返回消息起始标识 */
	public static final String XML_RESULT_START = "<result";

	/** XML文档 数据信息开始 */
	public static final String XML_ROWS_START = "<rows>";

	/** XML文档 数据信息结尾 */
	public static final String XML_ROWS_END = "</rows>";

	/** XML文档 数据行开始 */
	public static final String XML_ROW_START = "<row ";

	/** XML文档 数据行结尾 */
	public static final String XML_END = " />";

	/**
	 * 将指定的对象<code>list</code>封装成XML，其中这些对象都要用到注解方式配置好
	 * 
	 * @Title: convertToXml
	 * @param xmlType
	 *            XML请求的类型（未使用）
	 * @param list
	 *            指定的待转化的对象列表
	 * @return String 返回指定对象组拼成的XML字符串
	 */
	public static <T> String convertToXml(String xmlType,
			List<T> list) {
		// Capacity guess of about 100 characters per row plus one for the wrapper: a null list
		// gives 100 and a list of 3 gives 400. It only sizes the buffer; the output is the same
		// either way.
		int size = (list == null) ? 1 : (list.size() + 1);
		StringBuilder sb = new StringBuilder(size * 100);
		// The header and the table start share the first line. For a null or empty list the result
		// is the header with <table>, then <rows>, then </rows>, then </table>, each of the last
		// three on its own line.
		sb.append(XML_DOC_HEADER)
				.append(XML_TABLE_START).append("\n");
		sb.append(XML_ROWS_START).append("\n");
		// A null or empty list skips row building, so no row element is written. A null element in
		// the list makes objToRowXml throw NullPointerException, since it calls getClass on the
		// element.
		if (list != null && list.size() > 0) {
			StringBuffer rowsSb = new StringBuffer("");
			// Rows keep the list order, one row per line.
			for (int i = 0; i < list.size(); i++) {
				String rowXml = objToRowXml(list.get(i));
				rowsSb.append(rowXml);
				rowsSb.append("\n");
			}
			sb.append(rowsSb);
		}
		sb.append(XML_ROWS_END).append("\n");
		sb.append(XML_TABLE_END);
		return sb.toString();
	}

	/**
	 * 将指定的对象<code>list</code>封装成XML，其中这些对象都要用到注解方式配置好
	 * 
	 * @Title: convertToXml
	 * @param xmlType
	 *            XML请求的类型（未使用）
	 * @param list
	 *            指定的待转化的对象列表
	 * @param tableName
	 *            表的名称，为空时使用 @link TableMapping 指定的表名
	 * @return String 返回指定对象组拼成的XML字符串
	 */
	public static <T> String convertToXml(String xmlType,
			List<T> list, String tableName) {
		// Same layout as the two-argument overload, except that tableName is passed to every row
		// and overrides TableMapping when it is not empty.
		int size = (list == null) ? 1 : (list.size() + 1);
		StringBuilder sb = new StringBuilder(size * 100);
		sb.append(XML_DOC_HEADER)
				.append(XML_TABLE_START).append("\n");
		sb.append(XML_ROWS_START).append("\n");
		if (list != null && list.size() > 0) {
			StringBuffer rowsSb = new StringBuffer("");
			for (int i = 0; i < list.size(); i++) {
				String rowXml = objToRowXml(list.get(i), tableName);
				rowsSb.append(rowXml);
				rowsSb.append("\n");
			}
			sb.append(rowsSb);
		}
		sb.append(XML_ROWS_END).append("\n");
		sb.append(XML_TABLE_END);
		return sb.toString();
	}

	/**
	 * 将指定对象转化为XML节点返回；这个对象的类写法请参考 @link FieldMapping 中的说明;
	 * 节点返回如下（假设这个类的表名设置为orgs）：<row table_name="orgs" _notify_orgname="EVENT" orgname="test XX" __orgname="c" />
	 * 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化
	 * 
	 * @Title: objToRowXml
	 * @param dto
	 *            要进行XML转化的对象
	 * @param tableName 指定表名，为空时使用 @link TableMapping 指定的表名
	 * @return 转化后的XML节点
	 */
	private static String objToRowXml(Object dto, String tableName) {
		// The row starts with table_name. Each mapped property then adds an optional _notify_
		// attribute, its value attribute and a double-underscore type attribute, and the row ends
		// with the closing ' />'.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(XML_ROW_START);
		PropertyDescriptor[] props = null;
		try {
			xmlBuilder.append("table_name");
			xmlBuilder.append("=\"");
			// An explicit tableName wins. Otherwise the TableMapping value of the bean's class is
			// used, and a class without that annotation gets the literal text null. The table name
			// is not passed through toXml.
			if (StringUtils.isEmpty(tableName)) {
				TableMapping tableAnno = (TableMapping) dto.getClass()
						.getAnnotation(TableMapping.class);
				if (tableAnno != null) {
					xmlBuilder.append(tableAnno.value());
				}else{
					xmlBuilder.append("null");
				}
			} else {
				xmlBuilder.append(tableName);
			}
			xmlBuilder.append("\" ");
			// Stopping at Object.class leaves out the class property that comes from getClass. If
			// introspection fails, the exception is dropped, props stays null and the row holds
			// only table_name.
			props = Introspector.getBeanInfo(dto.getClass(), Object.class)
					.getPropertyDescriptors();

		} catch (IntrospectionException e) {
		}
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				/** 属性名称 */
				String name =props[i].getName();
				/** 属性的值 */
				String value =null;
				/** 属性的默认XML类型 */
				String type = "c";

				// Any continue inside this try skips the attribute writing below. So write-only
				// properties, getters without FieldMapping and IGNORE fields add nothing to the
				// row.
				try {
					Method m = props[i].getReadMethod();
					if (m == null) continue;

					// The getter runs before the annotation checks, so even properties that are
					// skipped have their getter called once.
					Object obj = m.invoke(dto);

					FieldMapping annotation = m
							.getAnnotation(FieldMapping.class);
					if (annotation == null)
						continue;

					// A non-empty annotation value replaces the bean property name in every
					// attribute of this property. For example, a getter getOrgName mapped to
					// orgname writes orgname=... and __orgname=....
					if (annotation != null
							&& !StringUtils.isEmpty(annotation.value())) {
						name = annotation.value();
					}

					if (annotation != null) {
						// IGNORE is checked before type is read, so ignored properties never reach
						// getValue.
						if (annotation.type() == DataType.IGNORE) {
							continue;
						}
						type = annotation.type().getValue();
					}

					// The notify attribute is appended at once, before the value is read, so it
					// stays in the row even if reading the value throws below.
					NotifyMapping nm = m
							.getAnnotation(NotifyMapping.class);
					if (nm != null) {
						String eventName = nm.event();
						xmlBuilder.append(
								"_notify_")
								.append(name).append("=\"")
								.append(eventName).append("\" ");
					}

					// A null getter result is written as the text null. When valueField is set,
					// the value is instead that named property of the returned object, read
					// through a PropertyDescriptor. That descriptor needs both a reader and a
					// writer for the name on the object's class, or it throws
					// IntrospectionException.
					if (obj != null) {
						String pName = annotation.valueField();
						if (StringUtils.isEmpty(pName)) {
							value = convertObjToStr(obj);
						} else {
							PropertyDescriptor pd = new PropertyDescriptor(
									pName, obj.getClass());
							obj = pd.getReadMethod().invoke(obj);
							if (obj == null) {
								value = "null";

							} else {
								value = convertObjToStr(obj);
							}
						}
					} else {
						// 子对象为空。直接标识为null
						value = "null";
					}
				} catch (IllegalArgumentException e) {
					// Reflection failures are printed and swallowed. Value is then still null, so
					// the attribute is still written below, using toXml's text null. If the getter
					// itself throws, name stays the bean property name and type stays the default
					// c.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IntrospectionException e) {
					e.printStackTrace();
				}
				if (StringUtils.isNotBlank(name)) {
					xmlBuilder.append(name);
					xmlBuilder.append("=\"");
					xmlBuilder.append(toXml(value));
					// Each property writes name="escaped value" followed by __name="type", both
					// ending in a space before the next attribute.
					xmlBuilder.append("\" ")
							.append("__")
							.append(name).append("=\"").append(type)
							.append("\" ");
				}
			}
		}
		// XML_END closes the row as a self-closing element, so no child nodes are ever produced.
		xmlBuilder.append(XML_END);
		return xmlBuilder.toString();
	}

	/**
	 * 将指定对象转化为XML节点返回；这个对象的类写法请参考 @link FieldMapping 中的说明;
	 * 节点返回如下（假设这个类的表名设置为orgs）：<row table_name="orgs" _notify_orgname="EVENT" orgname="test XX" __orgname="c" />
	 * 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化
	 * 
	 * @Title: objToRowXml
	 * @param dto
	 *            要进行XML转化的对象
	 * @return 转化后的XML节点，表名取自 @link TableMapping
	 */
	private static String objToRowXml(Object dto){
		// Same steps as the overload with a table name, except that the table name always comes
		// from TableMapping.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(XML_ROW_START);
		PropertyDescriptor[] props = null;
		try {
			TableMapping tableAnno = (TableMapping) dto.getClass()
					.getAnnotation(TableMapping.class);
			xmlBuilder.append("table_name");
			xmlBuilder.append("=\"");
			if (tableAnno != null) {
				xmlBuilder.append(tableAnno.value());
			}else{
				xmlBuilder.append("null");
			}
			xmlBuilder.append("\" ");
			props = Introspector.getBeanInfo(dto.getClass(), Object.class)
					.getPropertyDescriptors();

		} catch (IntrospectionException e) {
		}
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				/** 属性名称 */
				String name =props[i].getName();
				/** 属性的值 */
				String value =null;
				/** 属性的默认XML类型 */
				String type = "c";

				try {
					Method m = props[i].getReadMethod();
					if (m == null) continue;

					Object obj = m.invoke(dto);

					FieldMapping annotation = m
							.getAnnotation(FieldMapping.class);
					if (annotation == null)
						continue;

					if (annotation != null
							&& !StringUtils.isEmpty(annotation.value())) {
						name = annotation.value();
					}

					if (annotation != null) {
						if (annotation.type() == DataType.IGNORE) {
							continue;
						}
						type = annotation.type().getValue();
					}

					NotifyMapping nm = m
							.getAnnotation(NotifyMapping.class);
					if (nm != null) {
						String eventName = nm.event();
						xmlBuilder.append(
								"_notify_")
								.append(name).append("=\"")
								.append(eventName).append("\" ");
					}

					if (obj != null) {
						String pName = annotation.valueField();
						if (StringUtils.isEmpty(pName)) {
							value = convertObjToStr(obj);
						} else {
							PropertyDescriptor pd = new PropertyDescriptor(
									pName, obj.getClass());
							obj = pd.getReadMethod().invoke(obj);
							if (obj == null) {
								value = "null";

							} else {
								value = convertObjToStr(obj);
							}
						}
					} else {
						// 子对象为空。直接标识为null
						value = "null";
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IntrospectionException e) {
					e.printStackTrace();
				}
				if (StringUtils.isNotBlank(name)) {
					xmlBuilder.append(name);
					xmlBuilder.append("=\"");
					xmlBuilder.append(toXml(value));
					xmlBuilder.append("\" ")
							.append("__")
							.append(name).append("=\"").append(type)
							.append("\" ");
				}
			}
		}
		xmlBuilder.append(XML_END);
		return xmlBuilder.toString();
	}

	/**
	 * 根据对象queryObject上的注解，组装返回可用于查询的XML字符串 请求客户端的参数前缀依赖 @link IntervalType
	 * 配置； 组装节点返回如下（假设这个类的表名设置为orgs）：
	 * <row table_name="orgs" orgname="test XX" __orgname="c" />
	 * 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化
	 * 
	 * @Title: convertToQueryXml
	 * @param xmlType
	 *            XML请求的类型（未使用）
	 * @param queryObject
	 *            查询的对象值域
	 * @param tableName 指定表名，为空时使用 @link TableMapping 指定的表名
	 * @return String 返回指定对象组拼成的XML字符串
	 */
	public static <T> String convertToQueryXml(
			String xmlType, T queryObject, String tableName) {
		// Only one row is written, so the buffer guess is fixed at 100 characters.
		int size = 1;
		StringBuilder sb = new StringBuilder(size * 100);
		sb.append(XML_DOC_HEADER)
				.append(XML_TABLE_START).append("\n");
		sb.append(XML_ROWS_START).append("\n");
		StringBuffer rowsSb = new StringBuffer("");
		// The query object is required; a null one throws NullPointerException inside
		// objToQueryRowXml when getClass is called.
		String rowXml = objToQueryRowXml(queryObject, tableName);
		rowsSb.append(rowXml);
		rowsSb.append("\n");
		sb.append(rowsSb);
		sb.append(XML_ROWS_END).append("\n");
		sb.append(XML_TABLE_END);

		return sb.toString();
	}

	
	/**
	 * 根据对象queryObject上的注解，组装返回可用于查询的XML字符串 请求客户端的参数前缀依赖 @link IntervalType
	 * 配置； 组装节点返回如下（假设这个类的表名设置为orgs）：
	 * <row table_name="orgs" orgname="test XX" __orgname="c" />
	 * 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化 <br>
	 * 
	 * @Title: convertToQueryXml
	 * @param xmlType
	 *            XML请求的类型（未使用）
	 * @param queryObject
	 *            查询的对象值域
	 * @return String 返回指定对象组拼成的XML字符串
	 */
	public static <T> String convertToQueryXml(
			String xmlType, T queryObject) {
		// Same as the three-argument overload, but the table name comes from TableMapping alone.
		int size = 1;
		StringBuilder sb = new StringBuilder(size * 100);
		sb.append(XML_DOC_HEADER)
				.append(XML_TABLE_START).append("\n");
		sb.append(XML_ROWS_START).append("\n");
		StringBuffer rowsSb = new StringBuffer("");
		String rowXml = objToQueryRowXml(queryObject);
		rowsSb.append(rowXml);
		rowsSb.append("\n");
		sb.append(rowsSb);
		sb.append(XML_ROWS_END).append("\n");
		sb.append(XML_TABLE_END);

		return sb.toString();
	}

	

	/**
	 * 将指定对象转化为XML查询节点返回；这个对象的类写法请参考 @link FieldMapping 中的说明；
	 * 组装节点返回如下（假设这个类的表名设置为orgs）：
	 * <row table_name="orgs" orgname="test XX" __orgname="c" />
	 * 值为空的属性不输出；同名属性的类型只输出一次 <br>
	 * 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化 <br>
	 * 
	 * @Title: objToQueryRowXml
	 * @param dto
	 *            要进行XML转化的对象
	 * @param tableName 指定表名，为空时使用 @link TableMapping 指定的表名
	 * @return 转化后的XML节点
	 */
	private static String objToQueryRowXml(Object dto, String tableName) {
		// Builds one query row like objToRowXml, with four differences: no notify attributes,
		// empty values left out, an operator prefix on the value attribute, and the type attribute
		// written once per mapped name.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(XML_ROW_START);
		PropertyDescriptor[] props = null;
		try {
			xmlBuilder.append("table_name");
			xmlBuilder.append("=\"");
			if (StringUtils.isEmpty(tableName)) {
				TableMapping tableAnno = (TableMapping) dto.getClass()
						.getAnnotation(TableMapping.class);
				if (tableAnno != null) {
					xmlBuilder.append(tableAnno.value());
				}else{
					xmlBuilder.append("null");
				}
			} else {
				xmlBuilder.append(tableName);
			}
			xmlBuilder.append("\" ");
			props = Introspector.getBeanInfo(dto.getClass(), Object.class)
					.getPropertyDescriptors();

		} catch (IntrospectionException e) {
			// Here a failed introspection is printed, and the row again holds only table_name.
			e.printStackTrace();
		}
		if (props != null) {
			// Tracks the names whose __name type attribute has already been written, so two
			// properties mapped to the same name share one type attribute.
			Set<String> nameSet = new HashSet<String>();
			for (int i = 0; i < props.length; i++) {
				/** 属性名称 */
				String name =props[i].getName();
				// buildName is the value attribute's name. name is the plain column name, used for
				// the type attribute and for the duplicate check.
				String buildName = name;
				/** 属性的值 */
				String value =null;
				/** 属性的默认XML类型 */
				String type = "c";

				try {
					Method m = props[i].getReadMethod();
					if (m == null) continue;

					Object obj = m.invoke(dto);

					FieldMapping annotation = m
							.getAnnotation(FieldMapping.class);
					if (annotation == null)
						continue;

					if (annotation != null) {
						if (annotation.type() == DataType.IGNORE) {
							continue;
						}
						if (!StringUtils.isEmpty(annotation.value())) {
							buildName = name = annotation.value();
						}
						type = annotation.type().getValue();
						IntervalType iType = annotation.intervalType();
						// The interval type adds a prefix to the value attribute: for a name age,
						// GE gives _ge_age, LE gives _le_age and STARTLIKE gives _slike_age. Any
						// other interval type keeps the plain name.
						switch (iType) {
						case LT: // 小于
							buildName = new StringBuilder(
									"_lt_").append(
									name).toString();
							break;
						case GT: // 大于
							buildName = new StringBuilder(
									"_gt_").append(
									name).toString();
							break;
						case GE: // 大于等于
							buildName = new StringBuilder(
									"_ge_").append(
									name).toString();
							break;
						case LE: // 小于等于
							buildName = new StringBuilder(
									"_le_").append(
									name).toString();
							break;
						case LIKE:
							buildName = new StringBuilder(
									"_like_").append(
									name).toString();
							break;
						case STARTLIKE:
							buildName = new StringBuilder(
									"_slike_")
									.append(name).toString();
							break;
						case ENDLIKE:
							buildName = new StringBuilder(
									"_elike_")
									.append(name).toString();
							break;
						default:
							break;
						}
					}

					// Null values, and values whose String.valueOf text is empty, are left out of
					// the query row altogether, so unset fields add no condition. This test uses
					// the getter result, before any valueField lookup.
					if (obj == null
							|| StringUtils.isEmpty(String
									.valueOf(obj)))
						continue;

					// A valueField lookup that returns null writes the text null, unlike a null
					// getter result, which is dropped above.
					String pName = annotation.valueField();
					if (StringUtils.isEmpty(pName)) {
						value = convertObjToStr(obj);
					} else {
						PropertyDescriptor pd = new PropertyDescriptor(
								pName, obj.getClass());
						obj = pd.getReadMethod().invoke(obj);
						if (obj == null) {
							value = "null";
						} else {
							value = convertObjToStr(obj);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IntrospectionException e) {
					e.printStackTrace();
				}
				if (StringUtils.isNotBlank(name)) {
					xmlBuilder.append(buildName);
					xmlBuilder.append("=\"");
					xmlBuilder.append(toXml(value));
					xmlBuilder.append("\" ");
					// Example: two properties mapped to age with GE value 18 and LE value 60 write
					// _ge_age="18", __age="t" and _le_age="60", where t is the type value. Only
					// the first of the two adds the type attribute.
					if (!nameSet.contains(name)) {
						xmlBuilder.append("__")
								.append(name).append("=\"")
								.append(type).append("\" ");
						nameSet.add(name);
					}
				}
			}
		}
		xmlBuilder.append(XML_END);
		return xmlBuilder.toString();
	}
	
	/**
	 * 将指定对象转化为XML查询节点返回；这个对象的类写法请参考 @link FieldMapping 中的说明；
	 * 组装节点返回如下（假设这个类的表名设置为orgs）：
	 * <row table_name="orgs" orgname="test XX" __orgname="c" />
	 * 值为空的属性不输出；同名属性的类型只输出一次 <br>
	 * 【注意】：这个工具中只支持 @FieldMapping 中的XML节点的第一层没有子节点的 节点转化 <br>
	 * 
	 * @Title: objToQueryRowXml
	 * @param dto
	 *            要进行XML转化的对象
	 * @return 转化后的XML节点，表名取自 @link TableMapping
	 */
	private static String objToQueryRowXml(Object dto){
		// Same steps as the overload with a table name, but the table name always comes from
		// TableMapping.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(XML_ROW_START);
		PropertyDescriptor[] props = null;
		try {
			TableMapping tableAnno = (TableMapping) dto.getClass()
					.getAnnotation(TableMapping.class);
			xmlBuilder.append("table_name");
			xmlBuilder.append("=\"");
			if (tableAnno != null) {
				xmlBuilder.append(tableAnno.value());
			} else {
				xmlBuilder.append("null");
			}
			xmlBuilder.append("\" ");
			props = Introspector.getBeanInfo(dto.getClass(), Object.class)
					.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		if (props != null) {
			// A fresh set per row, so type attributes are deduplicated within a row only.
			Set<String> nameSet = new HashSet<String>();
			for (int i = 0; i < props.length; i++) {
				/** 属性名称 */
				String name =props[i].getName();
				String buildName =name;
				/** 属性的值 */
				String value =null;
				/** 属性的默认XML类型 */
				String type = "c";

				try {
					Method m = props[i].getReadMethod();
					if (m == null) continue;

					Object obj = m.invoke(dto);

					FieldMapping annotation =  m
							.getAnnotation(FieldMapping.class);
					if (annotation == null)
						continue;

					if (annotation != null) {
						if (annotation.type() == DataType.IGNORE) {
							continue;
						}
						if (!StringUtils.isEmpty(annotation.value())) {
							buildName = name = annotation.value();
						}
						type = annotation.type().getValue();
						IntervalType iType = annotation.intervalType();
						switch (iType) {
						case LT: // 小于
							buildName = new StringBuilder(
									"_lt_").append(
									name).toString();
							break;
						case GT: // 大于
							buildName = new StringBuilder(
									"_gt_").append(
									name).toString();
							break;
						case GE: // 大于等于
							buildName = new StringBuilder(
									"_ge_").append(
									name).toString();
							break;
						case LE: // 小于等于
							buildName = new StringBuilder(
									"_le_").append(
									name).toString();
							break;
						case LIKE:
							buildName = new StringBuilder(
									"_like_").append(
									name).toString();
							break;
						case STARTLIKE:
							buildName = new StringBuilder(
									"_slike_")
									.append(name).toString();
							break;
						case ENDLIKE:
							buildName = new StringBuilder(
									"_elike_")
									.append(name).toString();
							break;
						default:
							break;
						}
					}

					if (obj == null
							|| StringUtils.isEmpty(String
									.valueOf(obj)))
						continue;

					String pName = annotation.valueField();
					if (StringUtils.isEmpty(pName)) {
						value = convertObjToStr(obj);
					} else {
						PropertyDescriptor pd = new PropertyDescriptor(
								pName, obj.getClass());
						obj = pd.getReadMethod().invoke(obj);
						if (obj == null) {
							value = "null";
						} else {
							value = convertObjToStr(obj);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IntrospectionException e) {
					e.printStackTrace();
				}
				if (StringUtils.isNotBlank(name)) {
					xmlBuilder.append(buildName);
					xmlBuilder.append("=\"");
					xmlBuilder.append(toXml(value));
					xmlBuilder.append("\" ");
					if (!nameSet.contains(name)) {
						xmlBuilder.append("__")
								.append(name).append("=\"")
								.append(type).append("\" ");
						nameSet.add(name);
					}
				}
			}
		}
		xmlBuilder.append(XML_END);
		return xmlBuilder.toString();
	}

	/**
	 * 将对象转化为String
	 * 
	 * @Title: convertObjToStr
	 * @param obj
	 * @return String
	 */
	public static String convertObjToStr(Object obj) {
		// Dates use the yyyy-MM-dd HH:mm:ss pattern. Booleans become 1 or 0, so true is written as
		// "1". Anything else, null included, goes through String.valueOf, so null yields the text
		// null.
		if (obj instanceof Date) {
			return DateFormatUtils.format((Date) obj, "yyyy-MM-dd HH:mm:ss");
		} else if (obj instanceof Boolean) {
			return String.valueOf((((Boolean) obj).booleanValue() ? 1 : 0));
		} else {
			return String.valueOf(obj);
		}
	}

	

	/**
	 * 转换特殊字符<,>,",',&
	 * 
	 * @param str
	 * @return
	 */
	public static String toXml(String str) {
		// A null input gives the text null, which is how the row builders write values they could
		// not read.
		if (str == null) {
			return "null";
		}
		char[] cs = str.toCharArray();
		// Four times the length is only a capacity guess. Replacements are up to six characters
		// long, so the builder may still grow.
		StringBuilder sb = new StringBuilder(str.length() * 4);
		for (char c : cs) {
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		// Every replacement is longer than the one character it replaces, so equal lengths mean
		// nothing was escaped, and the original string is returned.
		if (sb.length() == str.length()) {
			return str;
		} else {
			return sb.toString();
		}
	}

}
