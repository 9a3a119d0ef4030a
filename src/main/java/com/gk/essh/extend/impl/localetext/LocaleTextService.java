/*
 * Returns localized text for a code, taken from the DAO by code and language, optionally filling
 * numbered placeholders with arguments. The two overloads without an explicit language look up the
 * default language from configuration and fall back to zh_CN.
 */
package com.gk.essh.extend.impl.localetext;

import com.gk.essh.core.localejs.ILocaleTextService;
import com.gk.essh.extend.impl.localetext.dao.ILocaleTextDao;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.text.MessageFormat;

/**
 * 国际化文本服务, 文本取自数据库(LocaleText, 按代码和语言)
 */
public class LocaleTextService implements ILocaleTextService {

	private static final String DEFAULT_LANGUAGE = "zh_CN";

	private ILocaleTextDao localeTextDao;

	/**
	 * @return system.properties 中 [sysparam] language.default 配置的语言, 未配置时为 zh_CN
	 */
	private String getDefaultLanguage() {
		// The setting is read on every call rather than cached, and surrounding whitespace is
		// trimmed before use.
		String language = ConfigManager.getConfiguration("sysparam", "language.default");
		if (StringUtils.isBlank(language)) {
			return DEFAULT_LANGUAGE;
		}
		return language.trim();
	}

	/**
	 * @param code 代码
	 * @param language 语言, 如 zh_CN
	 * @return 文本, 没有时为null
	 */
	@Override
	public String getLocalText(String code, String language) {
		return localeTextDao.getLocalText(code, language);
	}

	/**
	 * 默认语言的文本, 以参数填充其中的 {0}、{1}...
	 */
	@Override
	public String getLocalText(String code, Object[] params) {
		return getLocalText(code, getDefaultLanguage(), params);
	}

	/**
	 * 指定语言的文本, 以参数填充其中的 {0}、{1}...
	 */
	@Override
	public String getLocalText(String code, String language, Object[] params) {
		String text = getLocalText(code, language);
		// Formatting is skipped when there is no text or no arguments, so such text comes back
		// untouched. Otherwise MessageFormat rules apply, including single quotes acting as
		// escapes. Example: "Hello {0}" with ["admin"] gives "Hello admin".
		if (text == null || params == null || params.length == 0) {
			return text;
		}
		return MessageFormat.format(text, params);
	}

	public void setLocaleTextDao(ILocaleTextDao localeTextDao) {
		this.localeTextDao = localeTextDao;
	}
}
