/*
 * Loads one or more XML error-code documents from the classpath and builds ErrorCode objects from
 * them. The paths are read from configuration, and the documents are parsed lazily on first use.
 * Both stay in static fields until clearCache resets them, and every lookup goes through
 * getErrorCodeConfig. getErrorCode resolves a class and method to a method code chained to its
 * module and business parents, then tries service bean names, then a business-only code, and
 * caches hits. The other public methods look up global exceptions and list businesses or methods
 * by code and name keyword.
 */
package com.gk.essh.util.errorcode;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.util.errorcode.ErrorCode.ErrorCodeType;
import com.gk.sys.sws.core.mq.util.ClassLoaderUtil;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.IOUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.XMLUtils;
import com.sys.core.util.cm.ConfigManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCodeUtil {
	private static Logger log = LoggerFactory.getLogger(ErrorCodeUtil.class);
	/**
	 * Cached result of splitting the configured path list; null means configuration has not been
	 * read yet.
	 */
	private static String[] errorCodeFilePath = null;
	/**
	 * Parallel to errorCodeFilePath: slot i holds the parsed document for path i, or null if the
	 * stream was missing or parsing failed.
	 */
	private static Document[] docs = null;

	private static String[] getErrorCodeFilePath() {
		if (errorCodeFilePath != null) {
			return errorCodeFilePath;
		}

		String configStr = ConfigManager.getConfiguration("system-constant",
				"errorcode.path");
		if (StringUtils.isEmpty(configStr)) {
			configStr = "errorcode/errorcode.xml";
		}
		// For example "a.xml,b.xml" gives two paths; entries are not trimmed, so spaces around
		// commas stay in the path.
		errorCodeFilePath = configStr.split(",");
		return errorCodeFilePath;
	}

	/**
	 * 清理全局变量
	 */
	public static void clearCache() {
		// The next lookup re-reads configuration and re-parses every file; errorCodeCache is not
		// touched, so method codes already resolved are still returned from it.
		docs = null;
		errorCodeFilePath = null;
	}

	public static Document[] getErrorCodeConfig() {
		InputStream in = null;
		if (docs == null) {
			String[] path = getErrorCodeFilePath();
			// The array is sized before loading, so a file that cannot be read leaves a null slot
			// that every lookup skips.
			docs = new Document[path.length];
			for (int i = 0; i < path.length; i++) {
				try {
					in = ClassLoaderUtil.getStream(path[i]);
					// A path that is not on the classpath leaves its slot null without any log
					// entry.
					if (in != null) {
						docs[i] = XMLUtils.getXmlDocment(in);
					}
				} catch (Exception e) {
					// Read or parse errors are logged and loading continues with the next path.
					log.warn("find file \"" + path[i] + "\" error.", e);
				} finally {
					IOUtils.closeQuietly(in);
				}
			}
		}
		return docs;
	}

	/**
	 * Keyed by className + "_" + method; only non-null results are stored, so a miss is searched
	 * again on every call.
	 */
	private static Map<String, ErrorCode> errorCodeCache = new HashMap<String, ErrorCode>();

	/**
	 * 查找错误码
	 * 
	 * @param className
	 *            查询错误码对应的类
	 * 
	 * @param method
	 *            查询错误码对应的方法名
	 * @return ErrorCode对象
	 */
	public static ErrorCode getErrorCode(String className, String method) {
		// For example class "com.x.Foo" and method "save" give the key "com.x.Foo_save".
		String key = className + "_" + method;
		if (errorCodeCache.containsKey(key))
			return errorCodeCache.get(key);
		ErrorCode errorCode = findErrorCodeByName(className, method);
		if (errorCode == null) {
			// The class name may not be a business id in the XML; then each service name
			// registered for that class is tried as the id.
			errorCode = findErrorCodeByBeanName(className, method);
		}
		if (errorCode != null) {
			errorCodeCache.put(key, errorCode);
		}
		return errorCode;
	}

	private static ErrorCode findErrorCodeByBeanName(String className,
			String method) {
		try {
			// If the class cannot be loaded, the lookup yields null instead of an exception.
			String[] beanName = ServiceLocator.findServiceName(Class
					.forName(className));
			if (beanName != null && beanName.length > 0) {
				for (String bean : beanName) {
					ErrorCode errorCode = findErrorCodeByName(bean, method);
					if (errorCode != null) {
						return errorCode;
					}
				}
				return null;
			} else {
				return null;
			}
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static ErrorCode findErrorCodeByName(String className, String method) {
		Document[] documents = getErrorCodeConfig();
		ErrorCode errorCode = null;
		if (documents != null) {
			// The first document holding a matching method wins, because the loop breaks once a
			// code is built.
			for (Document document : documents) {
				if (document == null) {
					continue;
				}
				Element methodNode = (Element) document
						.selectSingleNode("/log/business[@id='" + className
								+ "']/module/method[@id='" + method + "']");
				if (methodNode == null) {
					continue;
				}
				errorCode = new ErrorCode();
				errorCode.setId(method);
				errorCode.setName(methodNode.attributeValue("name"));
				errorCode.setCode(methodNode.attributeValue("code"));
				errorCode.setErrorCodeType(ErrorCodeType.METHOD);
				String logLevel = methodNode.attributeValue("logLevel");
				// The value is upper-cased and must name a LogLevelType constant, or valueOf
				// throws IllegalArgumentException; "warn" becomes WARN, and a whitespace-only
				// value becomes DEBUG.
				if (!StringUtils.isEmpty(logLevel)) {
					errorCode.setLogLevelType(LogLevelType.valueOf(StringUtils
							.defaultIfBlank(logLevel, "DEBUG").toUpperCase()));
				}
				String batch = methodNode.attributeValue("isbatch");
				// isbatch is set on the method code only when the attribute is present; otherwise
				// the ErrorCode default stays.
				if (StringUtils.isNotBlank(batch)) {
					errorCode.setIsbatch(BooleanUtils.toBoolean(batch));
				}

				// The XPath guarantees the shape business/module/method, so the parent is the
				// module and the grandparent the business.
				Element moduleNode = methodNode.getParent();
				ErrorCode moduleCode = null;
				moduleCode = new ErrorCode();
				moduleCode.setName(moduleNode.attributeValue("name"));
				moduleCode.setCode(moduleNode.attributeValue("code"));
				moduleCode.setErrorCodeType(ErrorCodeType.MODULE);
				errorCode.setParentCode(moduleCode);

				Element businessNode = moduleNode.getParent();
				ErrorCode businessCode = new ErrorCode();
				businessCode.setId(className);
				businessCode.setName(businessNode.attributeValue("name"));
				businessCode.setCode(businessNode.attributeValue("code"));
				businessCode
						.setLogLevelType(LogLevelType.valueOf(StringUtils
								.defaultIfBlank(
										businessNode
												.attributeValue("logLevel"),
										"DEBUG").toUpperCase()));
				// A method without its own logLevel takes the business level, which falls back to
				// DEBUG when the business has none.
				if (errorCode.getLogLevelType() == null) {
					errorCode.setLogLevelType(businessCode
							.getLogLevelType());
				}
				// A business without an isbatch attribute counts as batch, since the default
				// string is "true".
				businessCode.setIsbatch(BooleanUtils
						.toBoolean(StringUtils.defaultIfBlank(
								businessNode.attributeValue("isbatch"),
								"true")));
				businessCode.setErrorCodeType(ErrorCodeType.BUSINESS);
				moduleCode.setParentCode(businessCode);
				break;
			}
			// No method matched in any document, so a business element with this id is returned
			// alone, typed BUSINESS and without a parent.
			if (errorCode == null) {
				for (Document document : documents) {
					if (document == null) {
						continue;
					}
					Element businessNode = (Element) document
							.selectSingleNode("/log/business[@id='" + className
									+ "']");
					if (businessNode != null) {
						errorCode = new ErrorCode();
						errorCode.setId(className);
						errorCode.setName(businessNode.attributeValue("name"));
						errorCode.setCode(businessNode.attributeValue("code"));
						errorCode
								.setLogLevelType(LogLevelType.valueOf(StringUtils
										.defaultIfBlank(
												businessNode
														.attributeValue("logLevel"),
												"DEBUG").toUpperCase()));
						errorCode.setIsbatch(BooleanUtils
								.toBoolean(StringUtils.defaultIfBlank(
										businessNode.attributeValue("isbatch"),
										"true")));
						errorCode.setErrorCodeType(ErrorCodeType.BUSINESS);
						break;
					}
				}
			}
		}
		return errorCode;
	}

	/**
	 * 查询系统定义的全局错误码
	 * 
	 * @param id
	 *            系统定义的错误码常量
	 * @return ErrorCode 错误码对象
	 */
	public static ErrorCode getGlobalErrorCode(String id) {
		ErrorCode errorCode = null;
		Document[] documents = getErrorCodeConfig();
		if (documents != null) {
			// The loop does not break, so when several documents define the same exception id, the
			// last one read wins.
			for (int i = 0; i < documents.length; i++) {
				Document document = documents[i];
				if (document != null) {
					Element exceptionNode = (Element) document
							.selectSingleNode("/log/global/*/exception[@id='"
									+ id + "']");
					if (exceptionNode != null) {
						errorCode = new ErrorCode();
						errorCode.setId(id);
						errorCode.setCode(exceptionNode.attributeValue("code"));
						errorCode.setName(exceptionNode.attributeValue("name"));
						errorCode.setErrorCodeType(ErrorCodeType.GLOBAL);
					}
				}
			}
		}
		// An unknown id yields a GLOBAL code "-1" instead of null, so callers always receive an
		// object.
		if (errorCode == null) {
			errorCode = new ErrorCode();
			errorCode.setId(id);
			errorCode.setCode("-1");
			errorCode.setName("未知错误");
			errorCode.setErrorCodeType(ErrorCodeType.GLOBAL);
		}
		return errorCode;
	}

	/**
	 * 根据名称获取业务
	 * 
	 * @param name
	 *            业务名称中包含的关键字，为空时返回全部
	 * @return 业务错误码列表
	 */
	public static List<ErrorCode> getBusiness(String name) {
		List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
		Document[] documents = getErrorCodeConfig();
		if (documents != null) {
			for (int i = 0; i < documents.length; i++) {
				Document document = documents[i];
				if (document != null) {
					List<Element> businesses = document
							.selectNodes("/log/business");
					if (CollectionUtils.isNotEmpty(businesses)) {
						for (Element e : businesses) {
							String n = e.attributeValue("name");

							// Businesses without a name are skipped even when no keyword filter is
							// given.
							if (StringUtils.isBlank(n)) {
								continue;
							}
							// && binds tighter than ||: a blank keyword accepts every business;
							// otherwise the name must contain the keyword, case-sensitively.
							// Results from all documents are concatenated, so duplicates are
							// possible.
							if (StringUtils.isBlank(name)
									|| StringUtils.isNotBlank(n)
									&& n.indexOf(name) >= 0) {
								ErrorCode errorCode = new ErrorCode();
								errorCode.setId(e.attributeValue("id"));
								errorCode.setCode(e.attributeValue("code"));
								errorCode.setName(e.attributeValue("name"));
								errorCodes.add(errorCode);
							}
						}
					}
				}
			}
		}
		return errorCodes;
	}

	/**
	 * 根据业务查ACT
	 * 
	 * @param id
	 *            业务代码
	 * @param name
	 *            方法名称中包含的关键字，为空时返回全部
	 * @return 方法错误码列表
	 */
	public static List<ErrorCode> getAct(String id, String name) {
		List<ErrorCode> errorCodes = new ArrayList<ErrorCode>();
		Document[] documents = getErrorCodeConfig();
		if (documents != null) {
			for (int i = 0; i < documents.length; i++) {
				Document document = documents[i];
				if (document != null) {
					List<Element> methods = null;
					// With a blank id, methods stays null and nothing is added; businesses are
					// matched on their code attribute, not their id.
					if (StringUtils.isNotBlank(id))
						methods = document.selectNodes("/log/business[@code='"
								+ id + "']/*/method");
					if (CollectionUtils.isNotEmpty(methods)) {
						for (Element e : methods) {
							String n = e.attributeValue("name");
							if (StringUtils.isBlank(n)) {
								continue;
							}
							// Methods whose own logLevel is exactly "IGNORE" are left out; the
							// comparison is case-sensitive.
							if (StringUtils.equals(LogLevelType.IGNORE.name(),
									e.attributeValue("logLevel"))) {
								continue;
							}
							// A method without its own level follows its business element two
							// levels up: an IGNORE business hides it.
							if (StringUtils.isBlank(e.attributeValue("logLevel"))) {
								Element p = e.getParent().getParent();
								if (p == null
										|| StringUtils.equals(LogLevelType.IGNORE.name(),
												p.attributeValue("logLevel"))) {
									continue;
								}

								if (StringUtils.isBlank(name)
										|| StringUtils.isNotBlank(n)
										&& n.indexOf(name) >= 0) {
									ErrorCode errorCode = new ErrorCode();
									errorCode.setId(e.attributeValue("id"));
									errorCode.setCode(e.attributeValue("code"));
									errorCode.setName(e.attributeValue("name"));
									errorCodes.add(errorCode);

								}

							} else {
								// A method with its own non-IGNORE level is listed whatever level
								// its business has.
								if (StringUtils.isBlank(name)
										|| StringUtils.isNotBlank(n)
										&& n.indexOf(name) >= 0) {
									ErrorCode errorCode = new ErrorCode();
									errorCode.setId(e.attributeValue("id"));
									errorCode.setCode(e.attributeValue("code"));
									errorCode.setName(e.attributeValue("name"));
									errorCodes.add(errorCode);

								}

							}
						}
					}
				}
			}
		}
		return errorCodes;
	}

}
