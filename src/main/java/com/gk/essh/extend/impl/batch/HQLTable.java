/*
 * Table definition bound to an entity class: init reads the class name from the root element's
 * class attribute, loads that class, then parses the child column elements through initColumn.
 */
package com.gk.essh.extend.impl.batch;

import com.sys.core.util.StringUtils;

import org.dom4j.Element;

public class HQLTable extends Table {

    public static final String LABEL_ENTITY_CLASS = "class";

    private Class<?> entityClass;

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    @Override
    public void init(Element root) throws ConfigurationErrorException {
        String clazz = root.attributeValue(LABEL_ENTITY_CLASS);
        // An empty class attribute stops parsing before any class is loaded and before any column
        // is read.
        if (StringUtils.isEmpty(clazz)) {
            throw new ConfigurationErrorException("the attribute of entity class ('" + LABEL_ENTITY_CLASS +"') must be not empty. ");
        }
        Class<?> c = null;
        try {
            c = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded is only logged; the entity class stays null and column
            // parsing still runs.
            log.error("class [" + clazz + "] is not found.", e);
        }
        setEntityClass(c);
        initColumn(root);
    }
}
