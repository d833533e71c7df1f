/*
 * Writes a small .xls workbook with POI into a class-wide temporary folder, then runs a
 * synchronous broker subclass whose processFunction reads single cells and row and column ranges
 * back and joins them into one line of text. doProcess hands the request to invokeBusinessLogic,
 * which calls invoke() and stores its result as the response that the test compares. A second test
 * points the broker at a file that does not exist and expects an ExcelException whose prefix and
 * code read EXCEL-101.
 */
package com.zalroren.ua.adapter.connectors.tech.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalroren.soa.message.castormodels.base.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExcelBroker reading an .xls written here by POI: row 0 holds a string, a number, a boolean and
 * a date; rows 1-3 hold the number 10 * row + column in columns 0-2.
 */
public class ExcelBrokerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Reads the cells and row/column ranges named in the request and answers them as text. */
	static class CellBroker extends ExcelBroker {
		private String fileName;

		/**
		 * The path is stored first so getFileName can return it; the broker is made synchronous
		 * because the test expects doProcess to hand back the response text.
		 */
		CellBroker(String fileName) {
			this.fileName = fileName;
			setPayloadType("XML,N");
			setSynchronous(true);
		}
		protected String getFileName() {
			return fileName;
		}
		/**
		 * Row 2 holds 20, 21, 22 and column 1 holds 11, 21, 31 in rows 1 to 3, so the expected
		 * text shows both ends of each range are included. Numbers print as doubles, so 20 shows
		 * as 20.0.
		 */
		protected Object processFunction() {
			return getStringCellValue(getCell(0, 0, 0)) + " " + getNumericCellValue(getCell(0, 0, 1)) + " "
				+ getBooleanCellValue(getCell(0, 0, 2)) + " "
				+ new SimpleDateFormat("yyyy-MM-dd").format(getDateCellValue(getCell(0, 0, 3))) + " "
				+ Arrays.toString(getNumericCellsValue(getRowCells(0, 2, 0, 2))) + " "
				+ Arrays.toString(getNumericCellsValue(getColumnCells(0, 1, 1, 3)));
		}
		public void invokeBusinessLogic() throws Exception {
			setResponseMessage(String.valueOf(invoke()));
		}
		protected Record createRequestRecord(String documentName) { return null; }
		protected Record createResponseRecord(Object object) { return null; }
		protected void setFields() {}
		protected void processFields(Object responseObject) {}
	}

	@Test
	public void readsCellsAndRanges() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		HSSFRow row = sheet.createRow(0);
		row.createCell(0).setCellValue("total");
		row.createCell(1).setCellValue(12.5);
		row.createCell(2).setCellValue(true);
		row.createCell(3).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29"));
		// Each cell holds 10 * row + column, so row 2, column 1 holds 21.
		for (int i = 1; i <= 3; i++) {
			row = sheet.createRow(i);
			for (int j = 0; j <= 2; j++) {
				row.createCell(j).setCellValue(10 * i + j);
			}
		}
		File file = tmp.newFile("book.xls");
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();
		assertEquals("total 12.5 true 2024-02-29 [20.0, 21.0, 22.0] [11.0, 21.0, 31.0]",
			new CellBroker(file.getPath()).doProcess("read"));
	}

	@Test
	public void missingFileGivesBookFileError() throws Exception {
		try {
			new CellBroker(new File(tmp.getRoot(), "none.xls").getPath()).doProcess("read");
			fail("no ExcelException");
		} catch (ExcelException e) {
			assertEquals("EXCEL-101", e.EXCEL_ERROR_PREFIX + e.getErrorCode());
		}
	}
}
