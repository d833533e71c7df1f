/*
 * Base for brokers that read data from a legacy .xls workbook through Apache POI's HSSF classes.
 * invoke() opens the workbook named by getFileName() into the shared book field when none is
 * loaded, runs the subclass's processFunction(), and then clears book so the next call reads the
 * file again. processFunction() is expected to use the cell-lookup and typed-value helpers below,
 * which all read book and so work only while a workbook is loaded. Open failures become
 * ExcelException with BOOK_FILE_ERROR, and processing failures become ExcelException with
 * BOOK_READ_ERROR.
 */
package com.zalroren.ua.adapter.connectors.tech.excel;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ErrorStatus;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.common.AdapterConstants;
import com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public abstract class ExcelBroker extends ObjectInvokingBroker implements AdapterConstants{
	private String EXCEL_ERROR_PREFIX = "EXCEL-";
	protected HSSFWorkbook book;
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalroren.ua.adapter.connectors.tech.ObjectInvokingBroker#checkResponseCodeForErrors(java.lang.String)
	 */
	@Override
	protected void checkResponseCodeForErrors(String returnCode) {
		// A non-numeric or null code makes parseInt throw NumberFormatException before any
		// comparison is made.
		if (Integer.parseInt(returnCode) == SUCCESS_CODE) {

			return;
		}
		// Any other code becomes a keyed error, e.g. code "7" gives the key "EXCEL-7".
		throw createException(new ErrorStatus("Error response from connected server.")
			.asKeyedErrorStatus(EXCEL_ERROR_PREFIX + returnCode));
	}


	@Override
	public String getConnectionType() {
		return ResSystem.getConfig().getProperty("Adapter Environment", "Category");
	}

	public boolean isRetryable() {
		return false;
	}
	public HSSFWorkbook getBook() {
		return book;
	}
	
	protected Object invoke() throws ExcelException {
		String func = "ExcelAdapter::invoke() - ";
		if (DebuggingLog.willPrintDetailedInfo()) {

			DebuggingLog.printDetailedInfo(func + "------------START");
		}

		// The file is opened only when no workbook is loaded; a book already assigned by a
		// subclass is used as is.
		if (book == null) {
			try {
				// With a null or empty file name initBook leaves book null, so the first cell
				// helper throws inside processFunction and this is reported as BOOK_READ_ERROR.
				initBook();
			} catch (IOException e) {
				ResSystem.getLog().reportException(e, e.getLocalizedMessage());
				throw new ExcelException(ExcelException.BOOK_FILE_ERROR,e.getLocalizedMessage());
			}
		}
		Object objReturn = null;
		// process function
		try {
			objReturn = processFunction();
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
			throw new ExcelException(ExcelException.BOOK_READ_ERROR,"Error in process!");
		} finally {
			// This runs on success and on failure alike, so no workbook outlives one invoke()
			// call.
			book = null;			
		}

		if (DebuggingLog.willPrintDetailedInfo()) {

			DebuggingLog.printDetailedInfo(func + "------------END");
		}

		return objReturn;
	}
	private void initBook() throws IOException {
		if(getFileName()!= null && !"".equals(getFileName())){
			book = new HSSFWorkbook(new FileInputStream(getFileName()));	
		}
	}

	protected abstract Object processFunction() throws Exception ;
	protected abstract String getFileName();
	
	protected HSSFCell getCell(int sheet,int row,int col){
		HSSFSheet sheetInBook = book.getSheetAt(sheet);
		// POI returns null for a row that was never written, so the next line then throws; a
		// missing cell comes back as null.
		HSSFRow rowInsheet = sheetInBook.getRow(row);
		return rowInsheet.getCell(col);
	}
	
	protected HSSFCell[] getRowCells(int sheet,int row,int col,int lastCol){
		// Both column bounds are inclusive: col 2 to lastCol 5 gives 5 - 2 + 1 = 4 cells, and a
		// lastCol one below col gives an empty array.
		HSSFCell[] arr = new HSSFCell[lastCol - col + 1];
		HSSFSheet sheetInBook = book.getSheetAt(sheet);
		HSSFRow rowInsheet = sheetInBook.getRow(row);
		int i = 0;
		for ( ;col<=lastCol;col++){
			arr[i++] = rowInsheet.getCell(col);
		}
		return arr;
	}
	
	/**
	 * Reads column col from each row between firstRow and lastRow, both inclusive.
	 */
	protected HSSFCell[] getColumnCells(int sheet,int col,int firstRow,int lastRow){
		HSSFCell[] arr = new HSSFCell[lastRow - firstRow + 1];
		HSSFSheet sheetInBook = book.getSheetAt(sheet);		
		int i = 0;
		for ( ;firstRow<=lastRow;firstRow++){
			// Each row is looked up separately, so any undefined row in the range throws
			// NullPointerException.
			HSSFRow rowInsheet = sheetInBook.getRow(firstRow);
			arr[i++] = rowInsheet.getCell(col);
		}
		return arr;
	}
	
	protected String getStringCellValue(HSSFCell cell){
		// POI's typed getters throw when the cell holds a different type, and a null cell throws
		// NullPointerException.
		return cell.getRichStringCellValue().getString();
	}
	
	   
	protected boolean getBooleanCellValue(HSSFCell cell){
		return cell.getBooleanCellValue();
	}
	
	protected double getNumericCellValue(HSSFCell cell){
		return cell.getNumericCellValue();
	}
	
	protected Date getDateCellValue(HSSFCell cell){
		return cell.getDateCellValue();
	}
	
	protected String[] getStringCellsValue(HSSFCell[] cell){
		// Results keep the input order and length; a single null or wrongly typed cell aborts the
		// whole conversion.
		String[] value = new String[cell.length];
		for(int i = 0 ; i<cell.length;i++){
			value[i] = cell[i].getRichStringCellValue().getString();
		}
		return value;
	}
	
	   
	protected boolean[] getBooleanCellsValue(HSSFCell[] cell){
		boolean[] value = new boolean[cell.length];
		for(int i = 0 ; i<cell.length;i++){
			value[i] = cell[i].getBooleanCellValue();
		}
		return value;
	}
	
	protected double[] getNumericCellsValue(HSSFCell[] cell){
		double[] value = new double[cell.length];
		for(int i = 0 ; i<cell.length;i++){
			value[i] = cell[i].getNumericCellValue();
		}
		return value;
	}
	
	protected Date[] getDateCellsValue(HSSFCell[] cell){
		Date [] value = new Date[cell.length];
		for(int i = 0 ; i<cell.length;i++){
			value[i] = cell[i].getDateCellValue();
		}
		return value;
	}
	
	
}
