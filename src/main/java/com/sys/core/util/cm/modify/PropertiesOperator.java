/*
 * Rewrites the values of existing entries in a sectioned properties file, where each stored name
 * joins a section and a key with "#-%". Both update paths load the whole file into a
 * SafeProperties, replace the values of names already present, and then store everything back over
 * the same file. Names not already in the file are never added, and I/O errors are logged rather
 * than thrown.
 */
package com.sys.core.util.cm.modify;

import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesOperator {

	protected static final Logger log = LoggerFactory.getLogger(PropertiesOperator.class);

	public void updateProperty(File file, String sectionName, String key, Object value) {
		if (file == null) {
			log.warn("file is null!");
			return;
		}
		SafeProperties sp = new SafeProperties(false);
		InputStream is = null;
		OutputStream os = null;
		Enumeration<String> allValues = null;
		// SectionName#-%Key
		String name = "";
		// For example, section "db" and key "url" give the stored name "db#-%url".
		key = sectionName + "#-%" + key;
		try {
			is = new FileInputStream(file);
			sp.load(is);
			allValues = (Enumeration<String>) sp.propertyNames();
			if (allValues != null) {
				while (allValues.hasMoreElements()) {
					name = allValues.nextElement();
					// Only an exact match of the whole composed name is updated.
					if (name.equals(key)) {
						sp.put(name, value);
						log.info("update [{}] {}={}", sectionName, key, value);
					}
				}
			}
			// Opening the output stream truncates the file, so the file is rewritten even when no
			// name matched. If the load failed, execution never reaches here and the file stays
			// untouched.
			os = new FileOutputStream(file);
			sp.store(os, null);
		} catch (FileNotFoundException e) {
			log.error("file" + file.getName() + " not exist");
		} catch (IOException e) {
			log.error("read or write file error", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				log.error("close inputstream error", e);
			} finally {
				// This nested finally still closes the output stream when closing the input stream
				// throws.
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					log.error("close outputstream error", e);
				}
			}
		}
	}

	public void updateProperty(File file, PropertyItem item) {
		if(item==null){
			return;
		}
		// A null item is ignored. Each call loads and stores the file once.
		updateProperty(file, item.getSection(), item.getKey(), item.getValue());
	}

	
	/**
	 * Applies every item with one load and one store of the file.
	 */
	public void updateProperty(File file, Collection<PropertyItem> items) {
		if (CollectionUtils.isEmpty(items)) {
			log.info("update items is empty.");
			return;
		}
		if(items==null){
			return;
		}
		if (file == null) {
			log.warn("file is null!");
			return;
		}
		SafeProperties sp = new SafeProperties(false);
		InputStream is = null;
		OutputStream os = null;
		Enumeration<String> allValues = null;
		// SectionName#-%Key
		String name = "";
		String sectionName;
		String key;
		String value;
		try {
			is = new FileInputStream(file);
			sp.load(is);
			for (Iterator<PropertyItem> iterator = items.iterator(); iterator.hasNext();) {
				PropertyItem item = iterator.next();
				sectionName = item.getSection();
				// Items with an empty section are skipped, though the single-entry method does not
				// check the section.
				if(StringUtils.isEmpty(sectionName)){
					log.info("section name is empty.");
					continue;
				}
				key = item.getKey();
				value = item.getValue();
				key = sectionName + "#-%" + key;
				// The names are enumerated again for each item, so the work grows as items times
				// entries.
				allValues = (Enumeration<String>) sp.propertyNames();
				if (allValues != null) {
					while (allValues.hasMoreElements()) {
						name = allValues.nextElement();
						if (name.equals(key)) {
							sp.put(name, value);
							log.info("ready to update [{}] {}={}",sectionName, key, value);
						}
					}
				}
			}
			os = new FileOutputStream(file);
			sp.store(os, null);
		} catch (FileNotFoundException e) {
			log.error("file" + file.getName() + " not exist");
		} catch (IOException e) {
			log.error("read or write file error", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				log.error("close inputstream error", e);
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					log.error("close outputstream error", e);
				}
			}
		}
	}
}
