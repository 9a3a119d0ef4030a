/*
 * Converts a bean to one self-closing XML element and back again. serialize reads the bean's
 * properties and keeps only non-null values of string, wrapper, Date and Calendar types. It writes
 * each as an escaped attribute after a class attribute that names the concrete class. unSerialize
 * reverses this: parseXml scans the attributes into a name-to-string map, the class attribute
 * picks the class to instantiate, and putPropertyValue converts each string back to its property
 * type through the setter. quoteCharCode and charToQuote hold mirrored entity tables, so a change
 * to one must be made in the other.
 */
package com.gk.sws.cache.manager.serialize;

import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.PropertyUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.exception.DateFormatErrorException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Description: 将对象序列化成 xml(tag-attribute style)</p >
 */
public class XmlSerializer {

    
	/**
	 * Only putPropertyValue writes to it, to log conversion failures.
	 */
	private static Logger log = LoggerFactory.getLogger(XmlSerializer.class);
    
    /**
     * Value classes that serialize writes out; values of any other class are dropped without
     * notice.
     */
    private static final String[] SIMPLE_TYPE_NAMES = {"java.lang.String", "java.lang.Integer", "java.lang.Long",
        "java.lang.Boolean", "java.util.Date", "java.lang.Double", "java.lang.Short", "java.lang.Float",
        "java.lang.Byte", "java.util.Calendar", "java.lang.Character"};
    
    /**
     * Primitive type names that putPropertyValue builds through their wrapper class's String
     * constructor.
     */
    private static final String[] SIMPLE_TYPES ={"int", "char","long","float","boolean","byte","double","short"};

    /**
     * Returns null for a null bean or one with no properties. A bean with name "a<b" and a null
     * age gives <row class="pkg.Bean" name="a&lt;b"/>, and the null property is left out.
     */
    public String serialize(Object o) {
        if (o == null) {
            return null;
        }
        //row begin
        StringBuilder sb = new StringBuilder();
        sb.append("<row class=\"");
        Class<? extends Object> clazz = o.getClass();
        String className = clazz.getName();
        sb.append(className).append("\"");
        Map<String, Object> map = PropertyUtils.getPropertiesMap(o);
        // The builder is discarded here, so callers get null rather than an element that carries
        // only the class.
        if (CollectionUtils.isEmpty(map)) {
            return null;
        }
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // instanceof lets subclasses such as GregorianCalendar or java.sql.Timestamp count as
            // Calendar or Date, so they pass the simple-type check and get date formatting.
            String propertyClass = value instanceof Calendar ? "java.util.Calendar" : value instanceof Date ? "java.util.Date" : value.getClass().getName();
            if (!isSimpleProperty(propertyClass)) {
                continue;
            }
            appendProperty(sb, key, propertyClass, value);
        }
        //row end
        sb.append("/>");
        return sb.toString();
    }

    /**
     * Linear match against SIMPLE_TYPE_NAMES; an empty name never matches.
     */
    private static boolean isSimpleProperty(String clazzName) {
        if (StringUtils.isEmpty(clazzName)) {
            return false;
        }
        for (int i = 0; i < SIMPLE_TYPE_NAMES.length; i++) {
            if (SIMPLE_TYPE_NAMES[i].equals(clazzName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Linear match against SIMPLE_TYPES, so only primitive names such as "int" qualify, never
     * their wrappers.
     */
    private static boolean isSimpleType(String type) {
        if (StringUtils.isEmpty(type)) {
            return false;
        }
        for (int i = 0; i < SIMPLE_TYPES.length; i++) {
            if (SIMPLE_TYPES[i].equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dates and calendars go through DateFormatUtils so that putPropertyValue can parse them back
     * with toDate and toCalendar. Everything else uses toString, which the target type's String
     * constructor must accept.
     */
    private void appendProperty(StringBuilder sb, String name, String propertyClass, Object value) {
        String strValue = "";
        if ("java.util.Calendar".equals(propertyClass)) {
            strValue = DateFormatUtils.defaultFormat((Calendar) value);
        } else if ("java.util.Date".equals(propertyClass)) {
            strValue = DateFormatUtils.defaultFormat((Date) value);
        } else {
            strValue = value.toString();
        }
        sb.append(" ").append(name).append("=\"");
        // Each character is escaped on its own, so 5"x becomes 5&quot;x and the closing quote
        // stays unambiguous for parseXml.
        for (int i = 0; i < strValue.length(); i++) {
            String quote = quoteCharCode(strValue.charAt(i));
            if (quote == null) {
                sb.append(strValue.charAt(i));
            } else {
                sb.append(quote);
            }
        }
        sb.append("\"");
    }

    /**
     * Maps the quote, ampersand, apostrophe, less-than, greater-than and carriage-return codes to
     * entities; null means the character is copied as it is.
     */
    private String quoteCharCode(int code) {
        switch (code) {
            case 34:
                return "&quot;";
            case 38:
                return "&amp;";
            case 39:
                return "&apos;";
            case 60:
                return "&lt;";
            case 62:
                return "&gt;";
            case 13:
                return "&#13;";
            default:
                return null;
        }
    }

    /**
     * Returns null when the text is empty, does not start with <row, lacks a class attribute, or
     * names a class that cannot be loaded or instantiated with a no-argument constructor.
     */
    public Object unSerialize(String xml) {
        if (StringUtils.isEmpty(xml)) {
            return null;
        }
        Map<String, String> propertyMap = parseXml(xml);
        if (propertyMap == null) {
            return null;
        }
        String className = propertyMap.get("class");
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        Object bean = null;
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
            bean = clazz.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
        
        // Properties missing from the map, or whose conversion fails, keep the value the
        // constructor gave them.
        PropertyDescriptor[] descs = PropertyUtils.getPropertyDescriptors(clazz);
        for (PropertyDescriptor desc : descs) {
            putPropertyValue(propertyMap, bean, desc);
        }
        return bean;
    }

    private void putPropertyValue(Map<String, String> propertyMap, Object bean, PropertyDescriptor desc) {
        // Skips the read-only class property from getClass, whose map entry holds the class name
        // rather than a value to set.
        if (desc.getName().equals("class")) {
            return;
        }
        Object param = null;
        String value = propertyMap.get(desc.getName());
        if (value == null) {
            return;
        }
        try {
            String type = desc.getPropertyType().getName();
            if (type.equals("java.util.Calendar")) {
                param = DateFormatUtils.toCalendar(value);
            } else if (type.equals("java.util.Date")) {
                param = DateFormatUtils.toDate(value);
            } else if (type.equals("char") || type.equals("java.lang.Character")) {
                // Only the first character is used, so "xy" comes back as 'x'.
                param = Character.valueOf(value.charAt(0));
            }else if(isSimpleType(type)){
                // For a primitive such as long, a Long is built from the string and invoke unboxes
                // it for the setter.
                param = Class.forName(findSimpleClassName(type)).getConstructor(String.class).newInstance(value);
            } 
            else {
                // Remaining types, mainly String and the wrappers, need a public constructor that
                // takes a String.
                param = desc.getPropertyType().getConstructor(String.class)
                        .newInstance(value);
            }
            Method writer = desc.getWriteMethod();
            if (writer != null) {
                writer.invoke(bean, param);
            }
        } catch (DateFormatErrorException e) {
            // Each failure is logged and swallowed, so one bad attribute does not stop the
            // remaining properties from being set.
            log.error("put Property error,", e);
        } catch (IllegalArgumentException e) {
        	log.error("put Property error,", e);
        } catch (SecurityException e) {
        	log.error("put Property error,", e);
        } catch (InstantiationException e) {
        	log.error("put Property error,", e);
        } catch (IllegalAccessException e) {
        	log.error("put Property error,", e);
        } catch (InvocationTargetException e) {
        	log.error("put Property error,", e);
        } catch (NoSuchMethodException e) {
        	log.error("put Property error,", e);
        } catch (ClassNotFoundException e) {
        	log.error("put Property error,", e);
        } catch (Exception e) {
        	log.error("put Property error,", e);
		}
    }

    /**
     * A hand-written scanner, not a general XML parser. sb gathers the current name or value and
     * quoteSb gathers an entity, while fieldStart and valueStart track whether a name or a quoted
     * value is being read.
     */
    private Map<String, String> parseXml(String xml) {
        if (!xml.startsWith("<row")) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        StringBuilder quoteSb = new StringBuilder();
        boolean fieldStart = true;
        boolean valueStart = false;
        boolean quoteStart = false;
        String field = "";
        // Starts after "<row" and stops before the final two characters, which serialize writes as
        // "/>". Tracing <row class="a.B" id="7"/>: "class" is gathered and '=' stores it as the
        // field. The first quote opens the value, a.B is gathered, and the second quote puts class
        // to a.B. The space then begins the name id.
        for (int index = 4; index < xml.length() - 2; index++) {
            char nextChar = xml.charAt(index);
            switch (nextChar) {
                case '"':
                    // A closing quote stores the pair and clears sb; the field name is reused
                    // until the next '=' replaces it.
                    if (valueStart) {
                        result.put(field, sb.toString());
                        sb.delete(0, sb.length());
                        valueStart = false;
                    } else {
                        valueStart = true;
                    }
                    break;
                case ' ':
                	// Outside a value, spaces only separate attributes and are dropped; inside a
                	// value they are kept.
                	if(!fieldStart){
                		if(valueStart){
                			sb.append(nextChar);
                		}else{
                			fieldStart = true;
                		}
                	}
                    break;
                case '&':
                    quoteStart = true;
                    quoteSb.append(nextChar);
                    break;
                case ';':
                    if (quoteStart) {
                        quoteSb.append(nextChar);
                        // The gathered text, such as &lt;, is decoded to one character; an entity
                        // not in the table becomes a space.
                        nextChar = charToQuote(quoteSb.toString());
                        quoteSb.delete(0, quoteSb.length());
                        quoteStart = false;
                    }
                    sb.append(nextChar);
                    break;
                case '=':
                    // An '=' inside a quoted value is data, not a separator.
                    if (!valueStart) {
                        fieldStart = false;
                        field = sb.toString();
                        sb.delete(0, sb.length());
                    } else {
                        sb.append(nextChar);
                    }
                    break;
                default: {
                    if (quoteStart) {
                        quoteSb.append(nextChar);
                    } else {
                        sb.append(nextChar);
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reverses quoteCharCode's table and returns a space for any other text.
     */
    private char charToQuote(String str) {
        if ("&amp;".equals(str)) {
            return '&';
        }
        if ("&lt;".equals(str)) {
            return '<';
        }
        if ("&gt;".equals(str)) {
            return '>';
        }
        if ("&quot;".equals(str)) {
            return '"';
        }
        if ("&apos;".equals(str)) {
            return '\'';
        }
        if ("&#13;".equals(str)) {
            return '\r';
        }
        return ' ';
    }

	/**
	 * Reached only for primitives other than char, which putPropertyValue handles earlier. For
	 * example, boolean gives java.lang.Boolean by capitalising the first letter.
	 */
	private String findSimpleClassName(String type) {
		// the wrapper of int is Integer, not "Int"
		if ("int".equals(type)) {
			return "java.lang.Integer";
		}
		return new StringBuilder("java.lang.").append(Character.toUpperCase(type.charAt(0))).append(type.substring(1)).toString();
	}

}
