/*
 * Extends Apache Commons Collections with helpers that join elements into a string, split strings
 * into lists, convert collections to arrays and lists, and cut a collection into fixed-size lists.
 * Joining and splitting default a null separator to a comma. Most list and string helpers return
 * null for null or empty input, while the array converters return empty arrays.
 */
package com.sys.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类名: CollectionUtils
 * 描述: 扩展{@link org.apache.commons.collections.CollectionUtils}
 */
public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
	/**
	 * Default chunk size used by the one-argument convertListToList.
	 */
	private static Integer MAX_SIZE_IN_CLAUSE = 500;
	
	/**
	 * Each element is appended with the separator and the final separator is cut off, so [a, null,
	 * b] gives "a,null,b".
	 */
	public static String merge(Collection<?> collection, String stoken) {
		if (CollectionUtils.isEmpty(collection)) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		stoken = (stoken == null) ? "," : stoken;
		for (Object candidate : collection) {
			sb.append(candidate).append(stoken);
		}
		sb.delete(sb.length() - stoken.length(), sb.length());
		return sb.toString();
	}

	public static String merge(Object[] objs, String stoken) {
		if ((objs == null) || (objs.length < 1)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		stoken = (stoken == null) ? "," : stoken;
		for (Object candidate : objs) {
			sb.append(candidate).append(stoken);
		}
		sb.delete(sb.length() - stoken.length(), sb.length());
		return sb.toString();
	}

	public static String merge(Collection<?> collection) {
		return merge(collection, ",");
	}

	/**
	 * The separator is a regular expression for String.split, and trailing empty pieces are
	 * dropped. Pieces are not trimmed. The result is a fixed-size list backed by the split array.
	 */
	public static List<String> toList(String str, String stoken) {
		if ((str == null) || (str.trim().length() < 1)) {
			return null;
		}
		stoken = (stoken == null) ? "," : stoken;
		String[] array = str.split(stoken);
		return Arrays.asList(array);
	}

	public static List<String> toList(String str) {
		return toList(str, ",");
	}

	/**
	 * Each piece is trimmed and parsed, and an unparseable or empty piece becomes 0. For example,
	 * "1, x,,3" gives [1, 0, 0, 3].
	 */
	public static List<Integer> toIntList(String str, String stoken) {
		if ((str == null) || (str.trim().length() < 1)) {
			return null;
		}
		stoken = (stoken == null) ? "," : stoken;
		String[] array = str.split(stoken);
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < array.length; ++i) {
			try {
				Integer temp = Integer.valueOf(array[i].trim());
				result.add(temp);
			} catch (NumberFormatException e) {
				result.add(Integer.valueOf(0));
			}
		}
		return result;
	}

	public static List<Integer> toIntList(String str) {
		return toIntList(str, ",");
	}

	/**
	 * Same splitting and fallback rules as toIntList, with 0L for pieces that fail to parse.
	 */
	public static List<Long> toLongList(String str, String stoken) {
		if ((str == null) || (str.trim().length() < 1)) {
			return null;
		}
		stoken = (stoken == null) ? "," : stoken;
		String[] array = str.split(stoken);
		List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < array.length; ++i) {
			try {
				Long temp = Long.valueOf(array[i].trim());
				result.add(temp);
			} catch (NumberFormatException e) {
				result.add(Long.valueOf(0L));
			}
		}
		return result;
	}

	public static List<Long> toLongList(String str) {
		return toLongList(str, ",");
	}

	/**
	 * 
	 * 方法名: toStringArray
	 * 描述: 转换为字符串数组,null元素转换为空字符串
	 * 输入: @param col
	 * 输入: @return
	 */
	public static String[] toStringArray(Collection<?> col) {
		if (isEmpty(col)) {
			return new String[0];
		}
		String[] result = new String[col.size()];
		int i = 0;
		for (Object o : col) {
			if (o == null) {
				result[(i++)] = "";
			} else {
				result[(i++)] = o.toString();
			}
		}
		return result;
	}

	/**
	 * Null elements become 0L, and null or empty input gives an empty array.
	 */
	public static long[] toLongArray(Collection<Long> col) {
		if (isEmpty(col)) {
			return new long[0];
		}
		long[] result = new long[col.size()];
		int i = 0;
		for (Long o : col) {
			if (o == null) {
				result[(i++)] = 0L;
			} else {
				result[(i++)] = o.longValue();
			}
		}
		return result;
	}

	/**
	 * Null elements are kept as null in the array.
	 */
	public static Long[] toLongObjArray(Collection<Long> col) {
		if (isEmpty(col)) {
			return new Long[0];
		}
		Long[] result = new Long[col.size()];
		int i = 0;
		for (Long o : col) {
			result[(i++)] = o;
		}
		return result;
	}

	/**
	 * Null gives null, and an empty array gives the immutable Collections.emptyList(). Only
	 * non-empty input yields a list the caller can modify.
	 */
	public static List<Object> toList(Object[] col) {
		if (col == null) {
			return null;
		}
		if (col.length == 0) {
			return Collections.emptyList();
		}

		List<Object> l = new ArrayList<Object>();
		for (Object o : col) {
			l.add(o);
		}
		return l;
	}

	public static boolean isEmpty(Map<?, ?> m) {
		if ((m == null) || (m.isEmpty())) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 方法名: convertListToList
	 * 描述: 按默认大小MAX_SIZE_IN_CLAUSE分成多个子list
	 * 输入: @param list
	 * 输入: @return
	 */
	public static <T> List<List<T>> convertListToList(Collection<T> list) {
		return convertListToList(list, MAX_SIZE_IN_CLAUSE);
	}
	
	/**
	 * 转换容器大小,将所有list按每个子list大小为size分成多个子list
	 * @param list
	 * @param size
	 * @return
	 */
	public static <T> List<List<T>> convertListToList(Collection<T> list, int size) {
		if(list == null || list.size() == 0) {
			return null;
		}
		
		List<List<T>> result = new ArrayList<List<T>>();
		List<T> ids = null;
		int index =0;
		for(T id : list) {
			// A new chunk starts whenever the running index is a multiple of size. For example,
			// 1201 items with size 500 give chunks of 500, 500 and 201. size must be positive,
			// because zero makes the modulo throw ArithmeticException. Null or empty input gives
			// null.
			if(index++ % size == 0) {
				ids = new ArrayList<T>();
				result.add(ids);
			}
			ids.add(id);
		}
		return result;
	}
}
