package com.gk.sys.sws.core.db;

import com.sys.core.util.IOUtils;
import com.sys.core.util.XMLUtils;
import com.sys.core.util.cm.ConfigManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class SqlBuilder {

	private static final Logger log = LoggerFactory.getLogger(SqlBuilder.class);

	private static Map<String, String> sentenceMap = new HashMap<String, String>();

	static private void loadSentenceMap() {
		try {
			String dbType = ConfigManager.getConfiguration("database", "jdbc.db.type");
			String sqltempPattern = "classpath*:/sqltemp/*-sql.xml";
			PathMatchingResourcePatternResolver loader = new PathMatchingResourcePatternResolver();
			for (Resource res : loader.getResources(sqltempPattern)) {
				loadXmlSQL(res.getInputStream());
			}
			// A blank type keeps the common sentences and skips only the dialect ones.
			if (StringUtils.isBlank(dbType)) {
				log.error("Can not get config info : [database] jdbc.db.type ");
				return;
			} else {
				String dialectPattern = new StringBuilder("classpath*:/sqltemp/dialect/").append(dbType).append("/*-sql.xml").toString();
				for (Resource res : loader.getResources(dialectPattern)) {
					loadXmlSQL(res.getInputStream());
				}
			}
			log.debug("loadSentenceMap success");
		} catch (Exception e) {
			log.error("loadSentenceMap Exception:", e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void loadSql(Document doc) {
		List<Node> nodes = doc.selectNodes("sqltemp/sentence");
		for (Node n : nodes) {
			Element e = (Element) n;
			String sentence = e.getStringValue();
			String sentenceName = e.attributeValue("name");
			// Blank names or bodies are skipped; names and bodies are stored trimmed.
			if (StringUtils.isNotBlank(sentenceName) && StringUtils.isNotBlank(sentence)) {
				if (StringUtils.isNotBlank(sentenceMap.get(sentenceName.trim()))) {
					log.warn(new StringBuilder("sentence name:").append(sentenceName).append("has existed").toString());
				}
				sentenceMap.put(sentenceName.trim(), sentence.trim());
			}
		}
	}

	/**
	 * Null for an unknown name; the argument itself is not trimmed.
	 */
	public static String getSql(String sentenceName) {
		return sentenceMap.get(sentenceName);
	}

	static {
		// Must stay below the sentenceMap declaration: static initialisers run in text order.
		loadSentenceMap();
	}

	private static void loadXmlSQL(InputStream is) {
		try {
			Document doc = XMLUtils.getXmlDocment(is);
			loadSql(doc);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
}
