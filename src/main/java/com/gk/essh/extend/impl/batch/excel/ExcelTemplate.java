/*
 * Reads an XML template that describes a table and turns string records into typed values for that
 * table. Each constructor opens a stream and calls init, which parses the XML, closes the stream
 * and builds an SQLTable or HQLTable from the root element. validateColumn then walks the table's
 * columns in order: it applies defaults, runs the named validators and converts each value by
 * column type. After that, generators fill the auto columns from the values already converted.
 */
package com.gk.essh.extend.impl.batch.excel;

import com.gk.essh.extend.impl.batch.Column;
import com.gk.essh.extend.impl.batch.ConfigurationErrorException;
import com.gk.essh.extend.impl.batch.HQLTable;
import com.gk.essh.extend.impl.batch.ITemplate;
import com.gk.essh.extend.impl.batch.SQLTable;
import com.gk.essh.extend.impl.batch.Table;
import com.gk.essh.extend.impl.batch.field.GeneratorFactory;
import com.gk.essh.extend.impl.batch.field.IFieldGenerator;
import com.gk.essh.util.validator.SysValidator;
import com.gk.essh.util.validator.SysValidatorBuilder;
import com.sys.core.util.ResourceUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelTemplate implements ITemplate {
	private Logger log = LoggerFactory.getLogger(ExcelTemplate.class);
	/**
	 * Only the constructors set this stream, and init always closes it, so with the no-argument
	 * constructor init always throws IOException.
	 */
	private InputStream tempStream;
	private Table table;

	public ExcelTemplate() {

	}

	public ExcelTemplate(String path) throws IOException, ConfigurationErrorException {
		try {
			tempStream = ResourceUtils.getInputStreamForPath(path);
		} catch (IOException e) {
			// The lookup failure is logged, then rethrown as an IOException whose message names
			// the path.
			log.error("can not find the file:" + path, e);
			throw new IOException("Template file [" + path + "] could not be found.");
		}
		init();
	}

	/**
	 * 
	 * @param tempFile
	 * @throws IOException
	 * @throws ConfigurationErrorException
	 */
	public ExcelTemplate(File tempFile) throws IOException, ConfigurationErrorException {
		// A null or missing file fails here; an existing path that is a directory or unreadable
		// fails in the else branch instead.
		if (tempFile == null || tempFile.exists() == false) {
			throw new IOException("Template file could not be found.");
		}

		if (tempFile.isFile() == true && tempFile.canRead() == true) {
			tempStream = new FileInputStream(tempFile);
			init();
		} else {
			throw new IOException("Template file [" + tempFile.getAbsolutePath()
					+ "] is not a file or can not be readed.");
		}
	}

	/**
	 * init table for template
	 * 
	 * @throws IOException
	 * @throws ConfigurationErrorException
	 */
	@Override
	public void init() throws IOException, ConfigurationErrorException {

		if (tempStream == null) {
			throw new IOException("Template file could not be found.");
		}
		Document doc = null;
		try {
			doc = XMLUtils.getXmlDocment(tempStream);
		} finally {
			if (tempStream != null) {
				tempStream.close();
			}
		}
		if (doc == null) {
			throw new IOException("The format of template file is wrong.");
		}
		Element root = doc.getRootElement();
		if (root == null) {
			throw new IOException("The format of template file is wrong. [table element is not exist.]");
		}

		String tableType = root.attributeValue("type");

		// The constant comes first in each comparison, so a missing type attribute (null) reaches
		// the ConfigurationErrorException branch rather than throwing NullPointerException.
		if ("sql".equals(tableType)) {
			table = new SQLTable();
		} else if ("hql".equals(tableType)) {
			table = new HQLTable();
		} else {
			throw new ConfigurationErrorException("[type=" + tableType + "] is illegal");
		}

		table.setType(tableType);

		table.init(root);

	}

	/**
	 * Returns only the non-auto columns, in table order. It gives null when there is no table or
	 * column list, and an empty array when every column is auto.
	 */
	public Column[] getColumns() {
		if (table == null || table.getColumns() == null) {
			return null;
		}
		List<Column> columns = new ArrayList<Column>();
		List<Column> columnList = table.getColumns();
		for (Column col : columnList) {
			if (col.isAuto() == true) {
				continue;
			}
			columns.add(col);
		}

		Column[] result = new Column[columns.size()];
		return columns.toArray(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gk.essh.extend.impl.batch.ITemplate#getColumns(boolean)
	 */
	@Override
	public String[] getColumns(boolean autoColumn) {
		// For columns a, b (auto) and c, passing false gives [a, c] and passing true gives [a, b,
		// c].
		if (table == null || table.getColumns() == null) {
			return null;
		}
		List<String> columnNames = new ArrayList<String>();
		List<Column> columnList = table.getColumns();
		for (Column col : columnList) {
			if (col.isAuto() == true) {
				if (autoColumn == false) {
					continue;
				}
			}
			columnNames.add(col.getName());
		}

		String[] result = new String[columnNames.size()];
		return columnNames.toArray(result);
	}

	public Map<String, Object> validateColumn(Map<String, String> record) throws ConfigurationErrorException,
			DataFormatErrorException {
		// Precondition: init must have set table. Otherwise this call fails before the null check
		// below.
		List<Column> columns = table.getColumns();

		if (record == null || columns == null) {
			throw new ConfigurationErrorException("the input data and the config file are not matched.");
		}

		// 如果整条记录为空，则返回null
		if (isAllNull(record) == true) {
			return null;
		}

		Map<String, Object> resultMap = new HashMap<String, Object>();
		for (int i = 0; i < columns.size(); i++) {

			Column column = columns.get(i);

			// A column name missing from the record yields null here.
			String recordValue = record.get(column.getName());

			// A non-empty default replaces the supplied value outright, not only blanks. With
			// default "1" and record "5", "1" is validated and stored.
			if (StringUtils.isEmpty(column.getDefaultValue()) == false) {
				recordValue = column.getDefaultValue();
			}

			// The first invalid column throws, so later columns are not processed.
			Object objVal = this.validateOne(column, recordValue);

			resultMap.put(column.getName(), objVal);

		}

		// Auto columns run after the loop above, so each generator sees the converted values. A
		// generated value replaces anything the first loop stored under that name; an unknown
		// generator is skipped and the earlier value stays.
		List<Column> autoColumns = table.getAutoColumns();
		for (int i = 0; i < autoColumns.size(); i++) {
			Column col = autoColumns.get(i);
			IFieldGenerator gen = GeneratorFactory.getGenerator(col.getGenerator());
			if (gen == null) {
				log.warn("field generator:" + col.getGenerator() + " is not exist.");
				continue;
			} else {
				resultMap.put(col.getName(), gen.generate(resultMap));
			}
		}

		return resultMap;
	}

	/**
	 * An empty map counts as all null, because the loop never finds a non-empty value.
	 */
	private boolean isAllNull(Map<String, String> record) {
		if (record == null) {
			return true;
		}
		Set<Map.Entry<String, String>> entrySet = record.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			if (StringUtils.isEmpty(entry.getValue()) == false) {
				return false;
			}
		}
		return true;
	}

	private Object validateOne(Column column, String recordValue) throws DataFormatErrorException {
		Object result = null;

		if (StringUtils.isEmpty(recordValue) == false) {
			recordValue = recordValue.trim();
		}
		String validators = column.getValidator();
		if (StringUtils.isEmpty(validators) == false) {
			// Validator names are comma-separated and empty entries are skipped. They run even on
			// empty values, so a validator can reject a blank, and the first one that fails throws
			// with the trimmed value.
			String[] validatorName = validators.split(",");

			for (String valid : validatorName) {
				SysValidator validator;
				if (!StringUtils.isEmpty(valid)) {
					validator = SysValidatorBuilder.getInstance().build(valid, column.getParams());
					if (validator != null && validator.validate(recordValue) == false) {
						throw new DataFormatErrorException("data of column[" + column.getName() + ":" + recordValue
								+ "] is illegal,validator is " + column.getValidator(), column.getName(), recordValue);
					}
				}
			}
		}

		// Empty values become null only after validation, which skips type conversion.
		if (StringUtils.isEmpty(recordValue) == true) {
			return null;
		}

		// Column types without a case here leave result null. A parse failure, such as "abc" for
		// INT, becomes a DataFormatErrorException naming the column.
		String value = column.getValue(recordValue);
		try {
		switch (column.getType()) {
		case INT:
			result = Integer.parseInt(value);break;
		case VARCHAR:
			result = value;break;
		case LONG:
			result = Long.parseLong(value);break;
		case FLOAT:
			result = Float.parseFloat(value);break;
		case DOUBLE:
			result = Double.parseDouble(value);break;
		default:
			break;
		}
		} catch (NumberFormatException e) {
			throw new DataFormatErrorException("data of column[" + column.getName() + ":" + recordValue
					+ "] is illegal,type is " + column.getType(), column.getName(), recordValue);
		}
		return result;
	}

	public Table getTable() {
		return table;
	}

}
