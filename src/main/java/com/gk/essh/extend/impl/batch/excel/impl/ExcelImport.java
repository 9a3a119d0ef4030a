/*
 * Imports the rows of a spreadsheet file into storage according to an ExcelTemplate loaded from
 * the classpath, collects an error entry for each failed row, and tracks progress under a status
 * id. imports reads the sheet into column-mapped records and checks the size of the header rows.
 * It then validates each remaining record and passes it to the processor, which is SQLProcessor
 * unless one was supplied. Each failure adds an ErrorInfo and a row in reportOutport, and with
 * shortcut set the first failure ends the import. Progress lives either in a static synchronized
 * map or, when the third-party cache store is configured, in the DataManager. For progress to be
 * recorded, setStatuId must be called before imports.
 */
package com.gk.essh.extend.impl.batch.excel.impl;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.exception.ExpectedException;
import com.gk.essh.extend.impl.batch.Column;
import com.gk.essh.extend.impl.batch.ConfigurationErrorException;
import com.gk.essh.extend.impl.batch.DeviceImportIpExistException;
import com.gk.essh.extend.impl.batch.DeviceImportNameExistException;
import com.gk.essh.extend.impl.batch.NetDomainIdNotExistException;
import com.gk.essh.extend.impl.batch.OutOfLicenseRangeException;
import com.gk.essh.extend.impl.batch.TemplateErrorException;
import com.gk.essh.extend.impl.batch.excel.DataDuplicateErrorException;
import com.gk.essh.extend.impl.batch.excel.DataFormatErrorException;
import com.gk.essh.extend.impl.batch.excel.ExcelTemplate;
import com.gk.essh.extend.impl.batch.excel.IRelatedProcessor;
import com.gk.essh.extend.impl.batch.excel.impl.ErrorInfo.ErrorType;
import com.gk.essh.extend.impl.report.ReportImport;
import com.gk.essh.extend.impl.report.ReportOutport;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.UnexpectedRollbackException;

public class ExcelImport {
	private final static Logger log = LoggerFactory.getLogger(ExcelImport.class);
	private IRelatedProcessor processor;
	/**
	 * Static, so a single DataManager is looked up lazily and then shared by all instances.
	 */
	private static DataManager dataManager;
	private ReportOutport reportOutport = new ReportOutport();
	/**
	 * Cleared at the start of each imports call, then filled with one entry per failed row that
	 * gets reported.
	 */
	private List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
	/**
	 * When true, the import stops after the first failed row.
	 */
	private boolean shortcut = false;
	/**
	 * While this stays empty, setStatus does nothing, so no progress is recorded.
	 */
	private String statusId="";
	/**
	 * Number of leading records treated as header rows, which are only size-checked and never
	 * imported.
	 */
	private int head = 1;
	/**
	 * Shared by all instances and keyed by status id; it is used only when the third-party store
	 * is off.
	 */
	private static Map<String, ProcessStatus> statusMap= Collections.synchronizedMap(new HashMap<String, ProcessStatus>());
	private ExcelTemplate template = null;
	
	/**
	 * Caches the cache.thirdpart setting after the first lookup.
	 */
	private static String config = null;
	private static final String PROCCESS_VALUE_PRE = "process_value_";

	public ExcelImport() {
	}
	
	/**
	 * Only the exact string "true" selects the DataManager store; any other value selects the
	 * in-memory statusMap.
	 */
	private static boolean isThirdStore(){
		if(config == null){
			config = ConfigManager.getConfiguration("cache-store", "cache.thirdpart");
		}
		
		if("true".equals(config)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Fails with ConfigurationErrorException if no service is registered as "dataManager", so
	 * callers never receive null.
	 */
	private static DataManager getDataManager() throws ConfigurationErrorException{
		if(dataManager  == null){
			dataManager = (DataManager)ServiceLocator.findService("dataManager");
			if(dataManager == null){
				log.error("dataManager is not exist.");
				throw new ConfigurationErrorException("dataManager has not inited.");
			}
		}
		
		return dataManager;
	}
	
	/**
	 * In memory mode this seeds the entry with total 100 and current 0, so getStatus sees an
	 * unfinished import before the first row is processed; in third-store mode nothing is written
	 * until setStatus runs.
	 */
	public void setStatuId(String statuId) throws ConfigurationErrorException{
		if(StringUtils.isEmpty(statuId)){
			throw new ConfigurationErrorException("status id should be not null.");
		}
		if(!isThirdStore()){
			statusMap.put(statuId, new ProcessStatus(100L, 0L));
		}
		this.statusId = statuId;
	}
	
	/**
	 * If a store read fails, or no entry exists, status stays null and ConfigurationErrorException
	 * is thrown. Once current equals total, the entry is deleted, so after a finished import the
	 * first call returns the final status and a second call throws.
	 */
	public static ProcessStatus getStatus(String statusId) throws ConfigurationErrorException{
		ProcessStatus status = null;
		if(isThirdStore()){
			log.info("find process status from third store.");
			
			  try {
				String statusValue = getDataManager().get(PROCCESS_VALUE_PRE + statusId);
				status = new ProcessStatus();
				// The stored value has the form "total_index" written by setStatus, and it is
				// parsed back here.
				status.fromString(statusValue);
			} catch (DataLoadException e) {
				log.error("load status data error.", e);
			}
		}else{
			status = statusMap.get(statusId);
		}
		
		if(status == null){
			throw new ConfigurationErrorException("status id should be not null.");
		}
		
		if(status.getCurrent() == status.getTotal()){
			log.info("import complete.");
			if(isThirdStore()){
				try {
					getDataManager().remove(PROCCESS_VALUE_PRE + statusId);
				} catch (DataLoadException e) {
					log.error("load status data error.", e);
				}
			}else{
				statusMap.remove(statusId);
			}
		}
		
		return status;
	}
	
	public ExcelImport(boolean shortcut) {
		super();
		this.shortcut = shortcut;
	}

	public ExcelImport(IRelatedProcessor processor) {
		super();
		this.processor = processor;
	}
	
	public ExcelImport(IRelatedProcessor processor, boolean shortcut) {
		super();
		this.processor = processor;
		this.shortcut = shortcut;
	}

	/**
	 * Creates the default SQLProcessor on first use when no processor was given.
	 */
	public IRelatedProcessor getProcessor() {
		if(processor == null){
			processor = new SQLProcessor();
		}
		return processor;
	}

	public void setProcessor(IRelatedProcessor processor) {
		this.processor = processor;
	}
	
	public void setHeadRows(int headRows){
		this.head = headRows;
	}

	/**
	 * In third-store mode the value is written as total, underscore, index; for example total 50
	 * and index 12 store "50_12". Store failures are logged and not thrown, so an import keeps
	 * going even when progress cannot be saved.
	 */
	private void setStatus(long index, long total){
		if(StringUtils.isEmpty(statusId)){
			return;
		}
		if(isThirdStore()){
			try {
				getDataManager().set(PROCCESS_VALUE_PRE + statusId, total + "_" + index);
			} catch (DataLoadException e) {
				log.error("load status data error.", e);
			} catch (ConfigurationErrorException e) {
				log.error("load status data error.", e);
			}
		}else{
			ProcessStatus status = statusMap.get(statusId);
			if(status == null){
				status = new ProcessStatus();
				statusMap.put(statusId, status);
			}
			status.setCurrent(index);
			status.setTotal(total);
		}
	}
	
	/**
	 * Returns the number of rows the processor accepted. The template is read from "classpath:"
	 * plus config, and a missing resource becomes ConfigurationErrorException.
	 */
	public int imports(File input, String config) throws ConfigurationErrorException, DataFormatErrorException, TemplateErrorException {
		errors.clear();
		int index = 0, successRows = 0, total = 0;
		try {
			template = new ExcelTemplate("classpath:" + config);
		} catch (IOException e) {
			throw new ConfigurationErrorException("the config file is not exist.", e);
		}
		
		reportOutport.setColumns(template.getColumns());
		
		ReportImport excelReader = new ReportImport();
		String[] mapping = template.getColumns(false);
		excelReader.setFile(input).setMapping(mapping);
		// Counts every sheet row including headers; a lastRowNum of 10 gives a total of 11.
		total = excelReader.getSheet().getLastRowNum() + 1;
		boolean isBreak = false;
		while (excelReader.hasNext() && !isBreak) {
			List<Map<String, String>> recordList = excelReader.nextToMap(null);
			if(CollectionUtils.isEmpty(recordList)){
				continue;
			}

			for (Map<String, String> record : recordList) {
				if(isBreak){
					break;
				}
				if(record == null){
					continue;
				}
				
				// index counts every non-null record across all batches, so it serves as both the
				// row number in errors and the progress value.
				index++;
				if(index <= head){
					// A header row whose size differs from the template mapping aborts the whole
					// import instead of being reported as a row error.
					if(mapping.length != record.size()) throw new TemplateErrorException("templateErrorException");
					continue;
				}
				// An empty record counts toward progress but is neither processed nor reported.
				if(record.size() < 1){
					setStatus(index, total);
					continue;
				}
				boolean success = true;
				Exception ex = null;
				Map<String, Object> params = new HashMap<String, Object>();
				// Prefilled with the raw record so that, if validateColumn throws, the error
				// report still has the row's values.
				params.putAll(record);
				try {
					try {
						params = template.validateColumn(record);
						// A null result from validation skips the row quietly, so it counts as
						// neither a success nor an error.
						if(params != null){
							getProcessor().process(template.getTable(), params);
							successRows++;
						}
					} catch (Exception e) {
						// Before rethrowing, params may be replaced with the raw record, so that
						// the report shows what the user entered instead of converted values.
						params = prepareParam(template, params, record);
						throw e;
					}
				} catch (ConfigurationErrorException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.CONFIGERROR, index, null, null);
					success = false;
					ex = e;
				} catch (DeviceImportNameExistException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.ILLEGAL, index, e.getField(), e.getValue());
					success = false;
					ex = e;
				} catch (DeviceImportIpExistException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.ILLEGAL, index, e.getField(), e.getValue());
					success = false;
					ex = e;
				} catch (NetDomainIdNotExistException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.ILLEGAL, index, e.getField(), e.getValue());
					success = false;
					ex = e;
				}  catch (OutOfLicenseRangeException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.ILLEGAL, index, e.getField(), e.getValue());
					success = false;
					ex = e;
				}catch (DataFormatErrorException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.ILLEGAL, index, e.getField(), e.getValue());
					success = false;
					ex = e;
				} catch (DataDuplicateErrorException e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.ILLEGAL, index, e.getField(), e.getValue());
					success = false;
					ex = e;
				}  catch (UnexpectedRollbackException e) {
					appendErrorInfo(findoutErrorRecord(params), "dataduplicate", ErrorType.ILLEGAL, index, "dataduplicate", "dataduplicate");
					success = false;
					ex = e;
				} catch (ExpectedException e) {
					if("addDeviceLockErrorException".equals(e.getCode())){
						appendErrorInfo(findoutErrorRecord(params), "lockerror", ErrorType.ILLEGAL, index, "lockerror", "lockerror");
					}else if("outofLicenseRange".equals(e.getCode())){
						appendErrorInfo(findoutErrorRecord(params), "outofLicenseRange", ErrorType.ILLEGAL, index, "outofLicenseRange", "outofLicenseRange");
					}else if("orgnamenotexist".equals(e.getCode())){ //组织节点不存在异常
						appendErrorInfo(record, "orgnamenotexist", ErrorType.ILLEGAL, index, "orgnamenotexist", "orgnamenotexist");
					}
					success = false;
					ex = e;
				} catch (Exception e) {
					appendErrorInfo(findoutErrorRecord(params), e.getMessage(), ErrorType.EXCEPTION, index, null, null);
					success = false;
					ex = e;
				} finally{
					// Runs for every processed row, successful or not, so progress advances one
					// row at a time.
					setStatus(index, total);
					if(!success){
						log.error("save record[" + mapToString(record) + "] is failed.", ex);
						
						if(shortcut){
							// Setting this flag stops both the inner loop over records and the
							// outer loop over batches.
							isBreak = true;
						}
					}
				}
			}
		}
		// Marks the import complete even after a shortcut stop or trailing empty rows, so
		// getStatus will return and clear the final state.
		setStatus(total, total);
		return successRows;
	}
	
	/**
	 * If any column of the table has a mapping, rebuilds the params from the raw record
	 * so the error report shows the original values.
	 * @param template
	 * @param params
	 * @param record
	 * @return
	 */
	private Map<String, Object> prepareParam(ExcelTemplate template, Map<String, Object> params, Map<String, String> record){
		// params is returned unchanged when the table has no columns or when none of them has a
		// mapping.
		List<Column> columns = template.getTable().getColumns();
		if(CollectionUtils.isEmpty(columns)){
			return params;
		}
		
		for(Column col : columns){
			if(!CollectionUtils.isEmpty(col.getMapping())){
				params = new HashMap<String, Object>();
				params.putAll(record);
				break;
			}
		}
		
		return params;
	}
	
	/**
	 * Converts values to strings and turns null values into "". Empty input returns an immutable
	 * empty map, so the error entry then carries no fields.
	 */
	private Map<String, String> findoutErrorRecord(Map<String, Object> record){
		Map<String, String> result = new HashMap<String, String>();
		if(CollectionUtils.isEmpty(record)){
			return Collections.emptyMap();
		}
		Set<Entry<String, Object>> entrySet = record.entrySet();
		for(Entry<String, Object> entry : entrySet){
			if(entry.getValue() == null){
				result.put(entry.getKey(), "");
			}else{
				result.put(entry.getKey(), entry.getValue().toString());
			}
		}
		
		return result;
	}
	
	/**
	 * Copies each entry of the record into the ErrorInfo and adds the same record as a row in
	 * reportOutport, which keeps error entries and report rows in step.
	 */
	private void appendErrorInfo(Map<String, String> record, String message, ErrorInfo.ErrorType type, int rowNo, String field, Object value){
		ErrorInfo info = new ErrorInfo();
		info.setErrorInfo(message);
		info.setType(type);
		info.setRowNo(rowNo);
		Set<Entry<String, String>> entrySet = record.entrySet();
		for(Entry<String, String> entry : entrySet){
			info.addField(entry.getKey(), entry.getValue());
		}
		info.setField(field);
		info.setValue(value);
		errors.add(info);
		reportOutport.createRow(record);
	}
	
	/**
	 * Renders each entry as "key:value" followed by a space, which leaves a trailing space; empty
	 * input gives "".
	 */
	private String mapToString(Map<String, String> map){
		if(CollectionUtils.isEmpty(map)){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Set<Entry<String, String>> entrySet = map.entrySet();
		for(Entry<String, String> entry : entrySet){
			sb.append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
		}
		
		return sb.toString();
	}

	/**
	 * Returns the live list, which the next imports call clears.
	 */
	public List<ErrorInfo> getErrors() {
		return errors;
	}

	public void setErrors(List<ErrorInfo> errors) {
		this.errors = errors;
	}

	public ReportOutport getReportOutport() {
		return reportOutport;
	}

	public void setReportOutport(ReportOutport reportOutport) {
		this.reportOutport = reportOutport;
	}
}
