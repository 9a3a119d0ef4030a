/*
 * Base for table definitions read from an XML element: subclasses implement init and call
 * initColumn, which turns each child element of the root into a Column in document order.
 * Recognised attributes are copied onto the Column, other attributes go into its params map, and
 * nested elements become a label-to-value mapping. Columns marked auto are also added to
 * autoColumns, so both lists share those Column objects.
 */
package com.gk.essh.extend.impl.batch;

import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Table {

    /**
     * Instance logger named after Table, so subclasses such as HQLTable log under this same name.
     */
    public Logger log = LoggerFactory.getLogger(Table.class);

    public static final String LABEL_TYPE = "type";

    protected String type;

    protected List<Column> columns;

    protected List<Column> autoColumns;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getAutoColumns() {
        return autoColumns;
    }

    public void setAutoColumns(List<Column> autoColumns) {
        this.autoColumns = autoColumns;
    }

    /**
     * Both lists start empty and initColumn only appends to them, so parsing the same root twice
     * duplicates every column.
     */
    public Table() {
        columns = new ArrayList<>();
        autoColumns = new ArrayList<>();
    }

    /**
     * Any of these attribute names on a column puts the default validator in front of its vtype;
     * the attributes themselves still end up in params.
     */
    List<String> DEFAULT_VALIDATOR = Collections.unmodifiableList(Arrays.asList("required", "minLength", "maxLength"));

    protected void initColumn(Element root) throws ConfigurationErrorException {
        Iterator<?> columnIt = root.elementIterator();
        int index = 0;
        while (columnIt != null && columnIt.hasNext()) {
            try {
                Element e = (Element) columnIt.next();
                Column column = new Column();
                List<Attribute> attributes = e.attributes();
                Map<String, Object> params = new HashMap<>();

                boolean isAddDefault = false;

                // Example: name=ip required=true maxLength=15 vtype=ip sets the name, puts
                // required and maxLength into params, and later yields the validator default,ip.
                for (Attribute attr : attributes) {
                    String fieldName = attr.getName();
                    String value = attr.getValue();
                    // 判断是否是默认配置，如果需要默认配置则需要加入默认校验器
                    if (DEFAULT_VALIDATOR.contains(fieldName)) {
                        isAddDefault = true;
                    }
                    // 判断是否是name属性
                    if ("name".equals(fieldName)) {
                        column.setName(value);
                        continue ;
                    }
                    // 判断是否是type属性
                    if ("type".equals(fieldName)) {
                        column.setType(ColumnType.getType(value));
                        continue ;
                    }
                    // 判断是否是自增
                    if ("auto".equals(fieldName)) {
                        if (StringUtils.equals(value, "true")) {
                            // The Column is added before its remaining attributes are read; since
                            // it is the same object, later setters still show through autoColumns.
                            autoColumns.add(column);
                            column.setAuto(true);
                        }
                        continue ;
                    }
                    // 判断是否是自增的配置
                    if ("generator".equals(fieldName)) {
                        column.setGenerator(value);
                        continue ;
                    }
                    
                    if ("value".equals(fieldName)) {
                        column.setDefaultValue(value);
                        continue ;
                    }
                    
                    // 是否需要校验
                    if ("vtype".equals(fieldName)) {
                        continue ;
                    }
                    // 是否唯一
                    if ("unique".equals(fieldName)) {
                        if (StringUtils.equals(value, "true")) {
                            column.setUnique(true);
                        }
                        continue ;
                    }
                    // Excel表头
                    if ("label".equals(fieldName)) {
                        column.setLabel(value);
                        continue ;
                    }
                    // 添加该配置的属性到参数
                    params.put(fieldName, value);
                }
                String vtype = e.attributeValue("vtype");
                // 如果需要默认，则添加默认的配置
                if (isAddDefault) {
                    // A blank vtype gives just default; otherwise default is prepended, as in
                    // default,ip.
                    if (StringUtils.isBlank(vtype)) {
                        vtype = "default";
                    } else {
                        vtype = "default," + vtype;
                    }
                }
                // With neither a default attribute nor a vtype attribute, vtype is still null here
                // and the validator is set to null.
                column.setValidator(vtype);
                column.setParams(params);
                // Every nested element needs a non-empty label and value; if a label repeats, the
                // last value wins.
                List<Element> mappingElements = e.elements();
                if (!CollectionUtils.isEmpty(mappingElements)) {
                    Map<String, String> map = new HashMap<>();
                    for (Element mapping : mappingElements) {
                        String label = mapping.attributeValue("label");
                        String value = mapping.attributeValue("value");
                        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(label)) {
                            throw new ConfigurationErrorException("the mapping for " + e.attributeValue("name") + "is illegal.");
                        }
                        map.put(label, value);
                    }
                    column.setMapping(map);
                }
                // Indexes are zero-based and follow document order; one failing column aborts the
                // whole parse, so the indexes have no gaps.
                column.setIndex(index++);
                this.columns.add(column);
            } catch (Exception e) {
                throw new ConfigurationErrorException("the configuration of row has something wrong.", e);
            }
        }
    }

    /**
     * HQLTable implements this by checking its own root attribute and then calling initColumn.
     */
    public abstract void init(Element root) throws ConfigurationErrorException;
}
