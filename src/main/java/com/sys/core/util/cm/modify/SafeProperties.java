/*
 * Properties variant that keeps an INI file's exact line layout so that a load, edit and store
 * cycle changes only values. load records every line in order, and for key=value lines it stores a
 * property named by joining section and key with SECTION_SEPARATOR. store replays those lines,
 * writing other lines unchanged and each entry line as its saved text up to the value plus the
 * current value. Properties with no recorded line are never written, and calling load twice
 * appends the second file's lines after the first.
 */
package com.sys.core.util.cm.modify;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * 类名:  SafeProperties
 * 描述:  读写INI格式配置文件的Properties: 加载时把 [section] 下的 key=value 存为名为 section#-%key 的属性,
 *        保存时按原文件的节、注释和顺序写回, 只替换各项的值
 */
public class SafeProperties extends java.util.Properties {

	private static final long serialVersionUID = -2813367264393837613L;

	/** 节名与键名之间的分隔符 */
	public static final String SECTION_SEPARATOR = "#-%";

	/**
	 * Platform-dependent, so a stored file uses the running system's line ending whatever the
	 * source file used.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** 保存时是否把非ASCII字符写成\\uXXXX */
	private final boolean escUnicode;

	/** 文件的各行, 保持原来的顺序 */
	private final List<Line> lines = new ArrayList<Line>();

	/**
	 * @param escUnicode 保存时是否把非ASCII字符写成\\uXXXX
	 */
	public SafeProperties(boolean escUnicode) {
		this.escUnicode = escUnicode;
	}

	/**
	 * Reads UTF-8 and sorts each line as header, passthrough or entry; the raw text before the
	 * value is saved as prefix so spacing around '=' survives a store.
	 */
	@Override
	public synchronized void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String section = null;
		String text;
		while ((text = reader.readLine()) != null) {
			String trimmed = text.trim();
			int index = text.indexOf('=');
			// Header test comes first, so "[a=b]" is a section line even though it contains '='.
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				section = trimmed.substring(1, trimmed.length() - 1).trim();
				lines.add(new Line(text, null, null));
			} else if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith(";") || index < 0) {
				lines.add(new Line(text, null, null));
			} else {
				String key = text.substring(0, index).trim();
				// Example: "url = x" under "[db]" becomes property "db#-%url" with value "x";
				// before any header the bare key is used.
				String name = (section == null) ? key : section + SECTION_SEPARATOR + key;
				int start = index + 1;
				while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
					start++;
				}
				lines.add(new Line(null, name, text.substring(0, start)));
				// A repeated name keeps the later value, and store writes it only at the first
				// line with that name.
				put(name, text.substring(start).trim());
			}
		}
	}

	@Override
	public synchronized void store(OutputStream out, String comments) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
		if (comments != null) {
			writer.write("#" + comments + LINE_SEPARATOR);
		}
		Set<String> written = new HashSet<String>();
		for (Line line : lines) {
			if (line.name == null) {
				writer.write(line.text + LINE_SEPARATOR);
				continue;
			}
			Object value = get(line.name);
			// A removed property drops its line from the output, and add() returning false skips
			// duplicate names.
			if (value == null || !written.add(line.name)) {
				continue;
			}
			writer.write(line.prefix + escape(value.toString()) + LINE_SEPARATOR);
		}
		// Flushes but does not close, so the caller keeps ownership of the stream.
		writer.flush();
	}

	private String escape(String value) {
		if (!escUnicode) {
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 文件中的一行: 配置项的行记下属性名和值前面的部分, 其它行原样保存
	 */
	private static class Line {
		private final String text;
		private final String name;
		/**
		 * Text up to and including the whitespace after '=', written back in front of the new
		 * value.
		 */
		private final String prefix;

		Line(String text, String name, String prefix) {
			this.text = text;
			this.name = name;
			this.prefix = prefix;
		}
	}
}
