/*
 * Reads rows from a spreadsheet workbook with Apache POI in batches. Each row comes back as a
 * string array or, when a header mapping is set, as a map from mapping names to cell text. The
 * workbook is loaded lazily from a set workbook, a set input stream or a file, and the chosen
 * sheet is cached until the sheet index changes. Callers set start row, step, sheet and mapping
 * through chained setters, then loop on hasNext and next. Each next call reads up to step rows
 * from the current row index and advances that index.
 */
package com.gk.essh.extend.impl.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReportImport
 */
public class ReportImport  implements Iterator<List<?>>{
    /**
     * log
     */
    private static final Logger log = LoggerFactory.getLogger(ReportImport.class);
    
    /**
     * start rowIndex
     */
    private int start = 0;
    
    /**
     * steprows
     */
    private int step = 21474836;
    
    /**
     * current rowIndex
     */
    private int currentRowIndex = start;
    
    /**
     * inputStream
     */
    private InputStream inputStream;
    
    /**
     *current file
     */
    private File file;
    
    /**
     *current WorkBook
     */
	private Workbook workBook;
    
    /**
     * startsheet
     */
    private int sheetIndex = 0;
    /**
     * pre sheetIndex
     */
    private int currentSheetIndex = -1;
    
    /**
     * mapping header
     */
    private String[] mapping;
    
    /**
     * sheet
     */
    private Sheet sheet ;
    
    /**
     * Returns null when no workbook can be loaded, since getSheet then yields no sheet.
     */
    public String getSheetName(){
        Sheet sheet = getSheet();
        if(sheet == null){
            return null;
        }
        return sheet.getSheetName();
    }
    
    /**
     * Reloads the sheet when none is cached or when setSheetIndex chose a different index, so
     * switching sheets takes effect on the next call; returns null when no workbook is available.
     */
    public Sheet getSheet() {
        if(sheet == null  || currentSheetIndex != sheetIndex){
            Workbook book = getWorkBook();
            if(book == null){
                return null;
            }
            sheet = book.getSheetAt(sheetIndex);
            currentSheetIndex = sheetIndex;
        }
        return sheet;
    }
    /**
     * hasNext
     * 
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        // This call is what fills the sheet field that nextToString and nextToMap read, so hasNext
        // must run before next. getLastRowNum is zero-based: with last row 9, index 9 still
        // returns true and index 10 returns false.
        Sheet sheet = getSheet();
        if(sheet == null){
            return false;
        }
        currentSheetIndex = sheetIndex;
        if(currentRowIndex < sheet.getLastRowNum()+1){
            return true;
        }
        return false;
    }
    
    /**
     * 
     * @see java.util.Iterator#next()
     */
    @Override
    public  List<?> next() {
       // Without a mapping, rows come back as string arrays; with one, they come back as maps
       // keyed by the mapping names.
       if(mapping == null){
        return nextToString(null);
       }
       return nextToMap(null); 
    }
    
    /**
     * Appends rows to the given list, or to a new list when it is null, starting at the current
     * row index. Rows POI reports as null are skipped but still advance the index, so a batch can
     * hold fewer than step entries.
     */
    public List<String[]> nextToString(List<String[]> list) {
        if(list == null){
            list = new ArrayList<String[]>();
        }
        // Only the cached sheet field is read here, so the list stays as passed unless getSheet or
        // hasNext ran first.
        if(sheet == null ){
            return list;
        }
        int lastRowNum = sheet.getLastRowNum();
        // With start 0 and step 100, the first call reads rows 0 to 99 and the next call reads
        // rows 100 to 199.
        int endRow = currentRowIndex+step;
        while(currentRowIndex < lastRowNum+1 && currentRowIndex< endRow){
            Row row = sheet.getRow(currentRowIndex++);
            if(row == null){
                continue;
            }
            int lastCellNum  = row.getLastCellNum();
            // getLastCellNum is one past the last cell index. A row whose last cell sits at index
            // 2 gives 3 and an array of 4, whose final element stays null; cells absent inside the
            // row also stay null.
            String[] cellResult = new String[lastCellNum+1];
            for(int cellNum = 0 ; cellNum <lastCellNum ; cellNum++){
                Cell cell = row.getCell(cellNum);
                if(cell == null){
                    cellResult[cellNum]=null;
                }else{
                    // Forcing the string type changes the cell in the loaded workbook and lets
                    // getStringCellValue read numeric or formula cells as text.
                    cell.setCellType(cell.CELL_TYPE_STRING);
                    cellResult[cellNum]=cell.getStringCellValue();
                }
            }
            list.add(cellResult);
        }
        return list;
    }
    /**
     * Uses the same batching as nextToString, but turns each row into a map from mapping names to
     * cell text. setMapping must have been called first, because the mapping length bounds the
     * columns read.
     */
    public List<Map<String,String>> nextToMap(List<Map<String,String>> listMapping) {
        if(listMapping == null){
            listMapping = new ArrayList<Map<String,String>>();
        }
        if(sheet == null ){
            return listMapping;
        }
        int lastRowNum = sheet.getLastRowNum();
        int endRow = currentRowIndex+step;
        while(currentRowIndex < lastRowNum+1 && currentRowIndex< endRow){
            Row row = sheet.getRow(currentRowIndex++);
            if(row == null){
                continue;
            }
            int lastCellNum  = row.getLastCellNum();
            Map<String,String> map = new HashMap<String,String>();
            // Columns beyond the mapping or the row are ignored: mapping a, b, c with a two-cell
            // row gives keys a and b only. A null cell leaves its key out, and a row with no
            // mapped cells still adds an empty map.
            for( int cellNum = 0 ; cellNum< Math.min(mapping.length,lastCellNum);cellNum++){
                Cell cell = row.getCell(cellNum);
                if(cell != null){
                    cell.setCellType(cell.CELL_TYPE_STRING);
                    map.put(mapping[cellNum],cell.getStringCellValue());
                }
            }
            listMapping.add(map);
        }
        return listMapping;
    }
    @Deprecated
    @Override
    public void remove() {
    }
    public int getStart() {
        return start;
    }
    /**
     * Also moves the current row index, so the next batch starts at the new row.
     */
    public ReportImport setStart(int start) {
        this.start = start;
        currentRowIndex = start;
        return this;
    }
    public int getStep() {
        return step;
    }
    /**
     * Bounds how many row indexes one next call walks through, skipped null rows included.
     */
    public ReportImport setStep(int step) {
        this.step = step;
        return this;
    }
    public int getCurrentRowIndex() {
        return currentRowIndex;
    }
    public File getFile() {
        return file;
    }
    public ReportImport setFile(File file) {
        this.file = file;
        return this;
    }
    /**
     * Opens the file once and keeps the stream. A missing file is logged and leaves the stream
     * null, so getWorkBook then loads nothing.
     */
    public InputStream getInputStream() {
        File file = getFile();
        try {
            if(inputStream == null && file != null){
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            log.error("file not found :"+ e.getMessage());
        }
        return inputStream;
    }
    
    public ReportImport setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        return this;
    }
    /**
     * Builds the workbook once from the input stream and caches it. The stream is closed in every
     * call where it is non-null, whether or not creation succeeded; creation errors are only
     * logged, leaving the workbook null.
     */
    public Workbook getWorkBook(){
        InputStream inputStream = null ;
        try {
            inputStream = getInputStream();
            if(workBook == null && inputStream != null){
                workBook = WorkbookFactory.create(inputStream);
            }
        } catch (Exception e) {
            log.error("WorkbookFactory create unsuccess :"+e.getMessage());
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("inputStream close unsuccess :"+e.getMessage());
                }
            }
        }
        return workBook;
    }
    public ReportImport setWorkBook(Workbook workBook) {
        this.workBook = workBook;
        return this;
    }
    public int getSheetIndex() {
        return sheetIndex;
    }
   
    /**
     * Choosing a sheet resets the row index to start, and getSheet loads the new sheet on its next
     * call.
     */
    public ReportImport setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
        currentRowIndex = start;
        return this;
    }

    /**
     * With the flag false, the sheet changes but reading continues from the current row index.
     */
    public ReportImport setSheetIndex(int sheetIndex,boolean resetCurrentRowIndex) {
        this.sheetIndex = sheetIndex;
        if(resetCurrentRowIndex){
            currentRowIndex = start;
        }
        return this;
    }
    public String[] getMapping() {
        return mapping;
    }
    public ReportImport setMapping(String[] mapping) {
        this.mapping = mapping;
        return this;
    }

   
}
