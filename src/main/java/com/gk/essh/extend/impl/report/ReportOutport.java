/*
 * Builds an Excel workbook of rejected records and saves it to disk. The first sheet gets a header
 * row of column labels, then one row per record map. The second sheet gets one message per row
 * through createLogSheet. The constructor's init creates the workbook, both sheets and the single
 * cell style shared by every cell. setColumns must come before the first createRow, and
 * setFileName before writeFile. columnNo is a cursor that each row method resets and reuses.
 */
package com.gk.essh.extend.impl.report;

import com.gk.essh.extend.impl.batch.Column;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ReportOutport {
    
    public ReportOutport() {
        init();
    }
    /**
     * Both sheets and the style live in this one workbook, so they are only valid for it.
     */
    private HSSFWorkbook wb;
	private Sheet sheet;
	private Sheet sheet2;
	private CellStyle cellStyle;
	/**
	 * Next free row on the first sheet; the header row also uses it, so data starts at 1.
	 */
	private int rowIndex = 0;
	private int rowIndex2 = 0;
	private int columnNo;

	private Column[] columns;
	private boolean hasHead = false;
	private String fileName;
	/**
	 * Counts data rows only; writeFile skips writing while it is 0.
	 */
	private int rowNo= 0;
	
	public void init(){
		wb = new HSSFWorkbook();
		this.cellStyle=wb.createCellStyle();
		String defaultLan = ConfigManager.getConfiguration("sysparam","language.default");
        // For example "en_US" contains "en" and gives English sheet names; an empty or absent
        // setting gives the Chinese names.
        if (StringUtils.isNotEmpty(defaultLan) && defaultLan.contains("en")) {
            sheet = wb.createSheet("Error Record");
            sheet2 = wb.createSheet("Error Reason");
        }else{
            sheet = wb.createSheet("错误记录");
            sheet2 = wb.createSheet("错误原因");
        }
		
		// POI font height is in twentieths of a point, so 200 is a 10-point font.
		Font font = createFonts(wb, Font.BOLDWEIGHT_NORMAL, "宋体", false, (short) 200);
		cellStyle.setAlignment(CellStyle.ALIGN_LEFT);
		cellStyle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
		cellStyle.setFont(font);
	}
	

	/*
	 * 创建数据行
	 */
	public void createRow(Map<String,String> record){
		// The header is built lazily on the first record, from the columns set at that moment.
		if(!hasHead){
			createHeadRow();
			hasHead=true;
		}
		this.columnNo=0;
		// The row is created before the columns check, so with no columns an empty row is added
		// and rowNo stays unchanged.
		Row rowData=sheet.createRow(rowIndex++);
		if(columns == null || columns.length<1){
			return;
		}
		for (int i = 0;i < columns.length; i++) {
			// Values are looked up by column name; a key missing from the map gives a null value.
			createCell(rowData, columnNo++, record.get(columns[i].getName()));
		}
		rowNo++;
	}
	
	public void createHeadRow(){
		Row row=sheet.createRow(rowIndex++);
		// Column widths are counted in characters.
		sheet.setDefaultColumnWidth((short) 20); 
		this.columnNo=0;
		if(columns == null || columns.length<1){
			return;
		}
		for (int i = 0;i < columns.length; i++) {
			createCell(row, columnNo++, columns[i].getLabel());
		}
	}
	
	public void createLogSheet(String errorLog){
		// Each call appends one single-cell row, so every message sits in column 0.
		sheet2.setDefaultColumnWidth((short) 100);
		this.columnNo=0;
		Row rowData=sheet2.createRow(rowIndex2++);
		createCell(rowData, columnNo++, errorLog);
		
	}
	
	public void createCell(Row row,int column,String value){
		Cell cell = row.createCell(column);  
		cell.setCellValue(value);
		cell.setCellStyle(cellStyle);
	}
	
	 /**
	  * 写文件
	  */
	  public void writeFile(){
	     // With only header or log rows there is nothing to save, and no file is created.
	     if(rowNo==0){
	        return;
	     }
	     FileOutputStream   os = null;
	     try{
	         File classFile = null;
	         try {
	             // Resolves the classpath root and URL-decodes it, so an escaped path such as
	             // "%20" becomes a real space.
	             classFile = new File(URLDecoder.decode(ReportOutport.class.getClassLoader().getResource("").getPath(),"utf-8"));
	         } catch (UnsupportedEncodingException e) {
	             
	         }
	         // classFile is still null only when the decoding threw.
	         if(classFile ==null){
	             throw new IOException("create file error,can not find class file path.");
	         }
	         
             // The file goes under the classpath root at excel/error/download/; FileOutputStream
             // overwrites an existing file.
             File file = new File(classFile.getPath(),"excel/error/download/"+fileName) ;
             
	         if(!file.exists()){
	             // Creates any missing parent directories before the file itself.
	             file.getParentFile().mkdirs();
	             boolean createSucc = file.createNewFile();
	             if(!createSucc){
	                 throw new IOException("create file error.file:"+file.getPath());
	             }
	         }
	         os = new FileOutputStream(file);
             wb.write(os); 
        } catch (FileNotFoundException e) {
            e.printStackTrace(); 
        }catch (IOException e) {
            e.printStackTrace();  
        }finally{
            try {
            	if(os != null){
            		os.close();
            	}
            } catch (IOException e) {
                e.printStackTrace(); 
            }
        }
	    
	  }
	/**
	 * 定义字体
	 */
	public  Font createFonts(Workbook wb,short boldWeight, String fontName, boolean isItalic, short size) {
		Font f = wb.createFont();
		f.setFontName(fontName);
		f.setBoldweight(boldWeight);
		f.setItalic(isItalic);
		f.setFontHeight(size);
		return f;
	}
	
	
	public int getColumnNo() {
		return columnNo;
	}

	public void setColumnNo(int columnNo) {
		this.columnNo = columnNo;
	}

	public HSSFWorkbook getWb() {
		return wb;
	}

	public void setWb(HSSFWorkbook wb) {
		this.wb = wb;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Column[] getColumns() {
		return columns;
	}

	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
	
}
