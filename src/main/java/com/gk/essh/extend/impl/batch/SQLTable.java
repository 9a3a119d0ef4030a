/*
 * Table configuration built from an XML element: init reads the required name attribute as the SQL
 * table name, then passes the same element to initColumn for the columns.
 */
package com.gk.essh.extend.impl.batch;

import com.sys.core.util.StringUtils;

import org.dom4j.Element;

public class SQLTable extends Table {

    public static final String LABEL_TABLE_NAME = "name";

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void init(Element root) throws ConfigurationErrorException {
        String name = root.attributeValue(LABEL_TABLE_NAME);
        // A name that StringUtils.isBlank rejects fails configuration before setTableName or
        // initColumn runs.
        if (StringUtils.isBlank(name)) {
            throw new ConfigurationErrorException("the attribute of table name ('" + LABEL_TABLE_NAME +"') must be not empty. ");
        }
        setTableName(name);
        initColumn(root);
    }
}
