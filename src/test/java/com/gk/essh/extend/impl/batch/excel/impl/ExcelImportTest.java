/*
 * Drives ExcelImport against the PostgreSQL table t_batch_device, which is recreated before each
 * test. Each test builds an .xlsx sheet in a temporary folder with workbook() and imports it
 * through the XML template. The main test checks the count of imported rows, the stored columns
 * including the generated uuid and timestamp, the ErrorInfo list, and the progress record kept
 * under the id given to setStatuId. It also writes the error workbook from getReportOutport and
 * reads it back row by row with ReportImport. Further tests cover shortcut mode, a header that
 * does not match the template, and a file that is not a workbook.
 */
package com.gk.essh.extend.impl.batch.excel.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.extend.impl.batch.ConfigurationErrorException;
import com.gk.essh.extend.impl.batch.TemplateErrorException;
import com.gk.essh.extend.impl.report.ReportImport;
import com.gk.essh.extend.impl.report.ReportOutport;
import com.gk.extend.hibernate.dao.IGeneralDao;
import com.gk.sys.sws.core.test.SpringContextTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.context.ContextConfiguration;

/**
 * 批量导入: Excel 经 XML 模板 (src/test/resources/batch/device-import.xml) 由 generalDao 写入 PostgreSQL 表,
 * 不合规、重复的行列入错误信息和错误工作簿, 进度经 setStatuId/getStatus 查询.
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class ExcelImportTest extends SpringContextTestCase {

	/**
	 * This is the classpath location of the template that maps sheet columns to table columns.
	 */
	private static final String TEMPLATE = "batch/device-import.xml";

	/**
	 * Each test gets a fresh directory that is removed afterwards, so the fixed file name
	 * devices.xlsx never collides between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IGeneralDao<?> generalDao;

	@Before
	public void createTable() {
		generalDao = applicationContext.getBean("generalDao", IGeneralDao.class);
		// Dropping and recreating the table gives every test an empty table whatever earlier runs
		// left, and excuteInsert is used here to run the DDL.
		generalDao.excuteInsert("drop table if exists t_batch_device", null);
		generalDao.excuteInsert("create table t_batch_device (i_id bigserial primary key, c_code varchar(32), "
				+ "c_name varchar(64), i_port integer, i_kind integer, c_remark varchar(128), c_uuid varchar(64), "
				+ "c_import_time timestamp)", null);
	}

	/**
	 * Row 0 is the header, and a null entry creates no cell, so the importer meets a missing cell
	 * rather than an empty string.
	 */
	private File workbook(String[]... rows) throws Exception {
		File file = folder.newFile("devices.xlsx");
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("devices");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				if (rows[r][c] != null) {
					row.createCell(c).setCellValue(rows[r][c]);
				}
			}
		}
		OutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	@Test
	public void importsGoodRowsAndReportsTheOthers() throws Exception {
		File input = workbook(new String[] { "编码", "名称", "端口", "类型", "备注" },
				new String[] { "C001", "cam1", "8000", "摄像机", "gate" },
				// 空单元格: 端口 (integer 列) 与备注
				new String[] { "C002", "alarm1", null, "报警器", null },
				// 端口不是数字
				new String[] { "C003", "cam3", "abc", "摄像机", "x" },
				// 编码与第2行重复
				new String[] { "C001", "cam4", "8004", "摄像机", "y" });

		ExcelImport excelImport = new ExcelImport();
		excelImport.setStatuId("ExcelImportTest");
		// Of the four data rows, C001 and C002 import, C003 fails to parse its port, and the
		// second C001 is a duplicate, which gives 2.
		assertEquals(2, excelImport.imports(input, TEMPLATE));

		List<Object[]> rows = generalDao.queryListBySql("select c_code, c_name, i_port, i_kind, c_remark, c_uuid, "
				+ "c_import_time from t_batch_device order by c_code");
		assertEquals(2, rows.size());
		// The 类型 text is stored as an i_kind code: 摄像机 becomes 1 and 报警器 becomes 2.
		assertEquals(Arrays.asList("C001", "cam1", 8000, 1, "gate"), Arrays.asList(rows.get(0)).subList(0, 5));
		// The empty port and remark cells are stored as null.
		assertEquals(Arrays.asList("C002", "alarm1", null, 2, null), Arrays.asList(rows.get(1)).subList(0, 5));
		// 自动生成的列: [field-generator] 的 uuid 与 datetime
		assertEquals(32, String.valueOf(rows.get(0)[5]).replace("-", "").length());
		// The generated datetime column is filled for every imported row, including the one with
		// empty cells.
		assertTrue(rows.get(1)[6] instanceof java.util.Date);

		List<ErrorInfo> errors = excelImport.getErrors();
		assertEquals(2, errors.size());
		// Row numbers count the header as row 1, so C003 is row 4 and the duplicate C001 is row 5.
		assertEquals(4, errors.get(0).getRowNo());
		assertEquals(ErrorInfo.ErrorType.ILLEGAL, errors.get(0).getType());
		assertEquals("i_port", errors.get(0).getField());
		assertEquals("abc", errors.get(0).getValue());
		assertEquals(5, errors.get(1).getRowNo());
		// A duplicate is reported against its column name with ".duplicate" appended.
		assertEquals("c_code.duplicate", errors.get(1).getField());
		assertEquals("C001", errors.get(1).getValue());

		ProcessStatus status = ExcelImport.getStatus("ExcelImportTest");
		assertEquals(status.getTotal(), status.getCurrent());
		// toString gives current_total, and all five rows of the sheet have been processed.
		assertEquals("5_5", status.toString());
		// 完成后的进度只能取一次
		try {
			// Asking again for a finished id throws a ConfigurationErrorException.
			ExcelImport.getStatus("ExcelImportTest");
			fail();
		} catch (ConfigurationErrorException expected) {
		}

		// 错误工作簿: 表头为模板的 label, 错误行保留 Excel 中的原值; 逐行读回
		ReportOutport report = excelImport.getReportOutport();
		// writeFile places the file under excel/error/download in the classpath root, which is
		// where the reader below looks for it.
		report.setFileName("ExcelImportTest-errors.xls");
		report.writeFile();
		// The resource URL path is percent-encoded, so it is decoded before use as a file path,
		// which matters when it contains spaces or non-ASCII characters.
		File classes = new File(URLDecoder.decode(ReportOutport.class.getClassLoader().getResource("").getPath(), "utf-8"));
		ReportImport reader = new ReportImport().setFile(new File(classes, "excel/error/download/ExcelImportTest-errors.xls"))
				.setStep(1);
		assertEquals("错误记录", reader.getSheetName());
		List<String[]> read = new ArrayList<String[]>();
		while (reader.hasNext()) {
			List<String[]> one = reader.nextToString(null);
			assertEquals(1, one.size());
			// copyOf to 5 trims or null-pads each row to the five template columns, so extra cells
			// do not affect the comparisons.
			read.add(Arrays.copyOf(one.get(0), 5));
		}
		// The file holds the header plus the two rows that failed.
		assertEquals(3, read.size());
		assertArrayEquals(new String[] { "编码", "名称", "端口", "类型", "备注" }, read.get(0));
		assertArrayEquals(new String[] { "C003", "cam3", "abc", "摄像机", "x" }, read.get(1));
		assertArrayEquals(new String[] { "C001", "cam4", "8004", "摄像机", "y" }, read.get(2));
	}

	@Test
	public void refusesASheetWhoseHeadDoesNotMatchTheTemplate() throws Exception {
		// The header has only three of the five template labels.
		File input = workbook(new String[] { "编码", "名称", "端口" }, new String[] { "C009", "cam9", "9000" });
		try {
			new ExcelImport().imports(input, TEMPLATE);
			fail();
		} catch (TemplateErrorException expected) {
		}
		// The ternary turns an empty result into null, so assertNull passes only when the refused
		// import inserted nothing.
		assertNull(generalDao.queryListBySql("select c_code from t_batch_device").isEmpty() ? null : "rows");
	}

	/** 快捷模式: 出错的行之后的行不再导入 */
	@Test
	public void shortcutStopsAtTheFirstFailingRow() throws Exception {
		File input = workbook(new String[] { "编码", "名称", "端口", "类型", "备注" },
				new String[] { "C001", "cam1", "8000", "摄像机", "a" },
				new String[] { "C002", "cam2", "abc", "摄像机", "b" },
				new String[] { "C003", "cam3", "8003", "摄像机", "c" });
		// Passing true turns on shortcut mode.
		ExcelImport excelImport = new ExcelImport(true);
		// C001 is imported, C002 fails on its port, and C003 is never tried.
		assertEquals(1, excelImport.imports(input, TEMPLATE));
		assertEquals(1, excelImport.getErrors().size());
		assertEquals(1, generalDao.queryListBySql("select c_code from t_batch_device").size());
	}

	/** 不是工作簿的文件 (纯文本): hasNext 为 false */
	@Test
	public void aFileThatIsNotAWorkbookHasNoNext() throws Exception {
		File text = folder.newFile("devices.txt");
		OutputStream out = new FileOutputStream(text);
		out.write("编码,名称\nC001,cam1\n".getBytes("UTF-8"));
		out.close();
		// Plain text bytes make ReportImport report no rows rather than throw.
		assertFalse(new ReportImport().setFile(text).hasNext());
	}
}
