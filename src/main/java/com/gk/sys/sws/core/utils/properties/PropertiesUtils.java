/*
 * Reads and updates Java properties files by path, passing every path through
 * getFileBufferedReader, which URL-decodes it and reads the file as UTF-8. Each reader method
 * loads the whole file into a fresh Properties on every call, with no caching, so edits on disk
 * show up on the next call. The overloads without a path use getProPath. On an IOException the
 * readers return null and writePro returns false.
 */
package com.gk.sys.sws.core.utils.properties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtils {
	public final static Logger log = LoggerFactory.getLogger(PropertiesUtils.class);

	/**
	 * 根据properies文件的某个key的开始字符读取值集合(keyPrefix1, keyPrefix2, ... 直到不存在为止)
	 *
	 * @param keyPrefix
	 * @param filePath
	 *            配置文件路径
	 * @return 值集合,读取失败时返回null
	 */
	public static List<String> getProByKeyPrefix(String keyPrefix, String filePath) {
		BufferedReader brData = null;
		try {
			brData = getFileBufferedReader(filePath);
			Properties pro = new Properties();
			pro.load(brData);
			List<String> list = new ArrayList<String>();
			// Numbering starts at 1 and stops at the first gap: with prefix "url" and keys url1,
			// url2, url4, the list holds only the url1 and url2 values, and if url1 is absent the
			// list is empty.
			int i = 1;
			while (true) {
				String key = keyPrefix + i;
				String value = (String) pro.get(key);
				if (value == null) break;
				list.add(value);
				i++;
			}
			return list;
		} catch (IOException e) {
			return null;
		} finally {
			if (brData != null) {
				try {
					brData.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static String getProPath(){
		// 类路径根即 web 应用的 /WEB-INF/classes/
		String proPath=PropertiesUtils.class.getResource("/").getPath()+"config/sws.properties";
		return proPath;	
	}

	/**
	 * @param key
	 * @param filePath
	 *            配置文件路径
	 * @return
	 */
	public static String getProByKey(String key, String filePath) {
		BufferedReader brData = null;
		try {
			brData = getFileBufferedReader(filePath);
			Properties pro = new Properties();
			pro.load(brData);
			// An absent key also gives null, the same result as a read failure, so callers cannot
			// tell the two apart.
			return pro.getProperty(key);
		} catch (IOException e) {
			return null;
		} finally {
			if (brData != null) {
				try {
					brData.close();
				} catch (IOException e) {
				}
			}
		}
	}
	public static String getProByKey(String key) {
	   return getProByKey(key,getProPath());
	}

	/**
	 * 获取配置文件的全部键值对
	 * @param filePath
	 * @return
	 */
	public static Map<String, String> getProMap(String filePath) {
		BufferedReader brData = null;
		try {
			brData = getFileBufferedReader(filePath);
			Properties pro = new Properties();
			pro.load(brData);

			Map<String, String> map = new HashMap<String, String>();
			for (Enumeration rightNames = pro.propertyNames(); rightNames.hasMoreElements();) {
				String key = (String) rightNames.nextElement();
				String value = pro.getProperty(key);
				map.put(key, value);
			}
			return map;
		} catch (IOException e) {
			return null;
		} finally {
			if (brData != null) {
				try {
					brData.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static Map<String, String> getProMap() {
		return getProMap(getProPath());
	}


	public static boolean writePro(String key, String value, String filePath) {
		BufferedReader brData = null;
		Properties pro = new Properties();
		OutputStream w = null;
		try {
			brData = getFileBufferedReader(filePath);
			// The file is loaded before the FileOutputStream is created because creating it
			// truncates the file, and reversing the order would drop every existing entry.
			pro.load(brData);
			w = new FileOutputStream(new File(URLDecoder.decode(filePath, "utf-8")));
			pro.setProperty(key, value);
			// store rewrites every entry in ISO-8859-1 with escapes, in hashtable order, with the
			// key as the header comment plus a timestamp line, so the file's original comments and
			// layout are lost.
			pro.store(w, key);
		} catch (IOException e) {
			log.error("SVNVersionBuild: writePro failed:\n" + e.getMessage());
			return false;
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					log.error("SVNVersionBuild: close OutputStream failed:\n" + e.getMessage());
				}
			}
			if (brData != null) {
				try {
					brData.close();
				} catch (IOException e) {
					log.error("SVNVersionBuild: close BufferedReader failed:\n" + e.getMessage());
				}
			}
		}
		return true;
	}
	
	public static boolean writePro(String key, String value) {
		return writePro(key, value,getProPath());
	}
	
	public static BufferedReader getFileBufferedReader(String filePath)throws UnsupportedEncodingException, FileNotFoundException{
		// URLDecoder turns %xx sequences into characters and also turns '+' into a space, so a
		// literal plus sign in a path becomes a space.
		filePath = URLDecoder.decode(filePath, "utf-8");
		return new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath)), "UTF-8"));
	}

}
