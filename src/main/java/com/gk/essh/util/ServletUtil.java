package com.gk.essh.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Servlet 响应辅助类
 */
public class ServletUtil {

	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * 按指定内容类型(UTF-8)将文本写回客户端
	 * 
	 * @param response 响应
	 * @param content 写回的文本
	 * @param contentType 内容类型
	 * @throws IOException
	 */
	public static void writeResponse(HttpServletResponse response, String content, ContentType contentType)
			throws IOException {
		response.setCharacterEncoding(DEFAULT_ENCODING);
		response.setContentType(contentType.getValue() + ";charset=" + DEFAULT_ENCODING);
		PrintWriter writer = response.getWriter();
		writer.write(content);
		writer.flush();
	}
}
