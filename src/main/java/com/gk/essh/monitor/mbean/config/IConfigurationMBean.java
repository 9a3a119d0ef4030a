/*
 * Management interface for reading, writing and reloading configuration values grouped by section
 * name. It can also list every section name and dump all sections with their properties.
 */
package com.gk.essh.monitor.mbean.config;

import java.util.Map;
import java.util.Set;

public interface IConfigurationMBean {
    public abstract String getConfiguration(String section, String propertyName);

    public abstract Map<String, String> getSection(String section);

    public abstract void setConfiguration(String section, String propertyName,
        String value);

    public abstract void reload();

    public abstract Set<String> getAllSectionNames();

    public abstract Map<String, Map<String, String>> getAllConfigInfo();
}
