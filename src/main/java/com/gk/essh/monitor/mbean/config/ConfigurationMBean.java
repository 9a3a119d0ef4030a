/*
 * Management bean over the static ConfigManager: it reads one property, a whole section or every
 * section, writes a property and reloads. The read methods copy the returned data into new
 * HashMaps and HashSets, so a caller holds a snapshot detached from the live configuration and
 * cannot change it through the result.
 */
package com.gk.essh.monitor.mbean.config;

import com.sys.core.util.CollectionUtils;
import com.sys.core.util.cm.ConfigManager;
import com.sys.core.util.cm.Configuration;
import com.sys.core.util.cm.Section;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationMBean implements IConfigurationMBean {
    public String getConfiguration(String section, String propertyName) {
        String value = ConfigManager.getConfiguration(section, propertyName);

        return value;
    }

    public Map<String, String> getSection(String section) {
        Map<String, String> result = new HashMap<String, String>();
        Map<String, String> value = ConfigManager.getSection(section);

        // A missing section (a null map) yields an empty map rather than null.
        if (value != null) {
            for (Map.Entry<String, String> entry : value.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }

            return result;
        }

        return result;
    }

    public void setConfiguration(String section, String propertyName,
        String value) {
        ConfigManager.setConfiguration(section, propertyName, value);
    }

    public void reload() {
        ConfigManager.reload();
    }

    public Set<String> getAllSectionNames() {
        Configuration config = ConfigManager.getConfig();
        Set<String> result = new HashSet<String>();

        result.addAll(config.getSectionNames());

        return result;
    }

    public Map<String, Map<String, String>> getAllConfigInfo() {
        Collection<Section> sections = ConfigManager.getConfig().getSections();
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

        // A section with no entries still appears, mapped to an empty map; with no sections at all
        // the result is empty.
        if (!CollectionUtils.isEmpty(sections)) {
            for (Section section : sections) {
                String key = section.getName();
                Map<String, String> hashMap = new HashMap<String, String>();

                if (!CollectionUtils.isEmpty(section.entrySet())) {
                    for (Map.Entry<String, String> entry : section.entrySet()) {
                        hashMap.put(entry.getKey(), entry.getValue());
                    }
                }

                // Sections that share a name overwrite each other, and the later one in iteration
                // order wins.
                result.put(key, hashMap);
            }

            return result;
        }

        return result;
    }
}
