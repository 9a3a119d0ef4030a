package com.gk.sys.sws.core.utils.convertor;

/**
 * ASCII转换工具<br>
 * 把native2ascii形式的\\uXXXX转义还原为字符
 */
public class AsciiUtil {

	/**
	 * 将字符串中的\\uXXXX转义还原为对应的字符, 其它内容不变
	 */
	public static String ascii2Native(String str) {
		if (str == null || str.indexOf("\\u") < 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char ch = str.charAt(i);
			if (ch == '\\' && i + 1 < str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(ch);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String str, int start) {
		if (start + 4 > str.length()) {
			return false;
		}
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(str.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
