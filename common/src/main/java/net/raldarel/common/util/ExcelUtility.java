/*
 * Converts text cells in each sheet into typed values: text passing the currency check becomes a
 * number, and text passing the date check becomes an mm/dd/yyyy date. Row 0 is a header whose
 * physical cell count sets the columns scanned and auto-sized.
 */
package net.raldarel.common.util;

import java.util.Date;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.ValidationUtility;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;

public class ExcelUtility {
	public static void formatIntegerCells(HSSFWorkbook book){
		int numSheets = book.getNumberOfSheets();
		// One date style is created once and shared by every converted date cell.
		CellStyle cellDateStyle = book.createCellStyle();
		CreationHelper createHelper = book.getCreationHelper();
		cellDateStyle.setDataFormat(createHelper.createDataFormat().getFormat("mm/dd/yyyy"));
		for(int sheetIndex = 0; sheetIndex < numSheets; sheetIndex++){
			HSSFSheet sheet = book.getSheetAt(sheetIndex);
			HSSFRow header = sheet.getRow(0);
			// Only existing cells count, so a header with cells at 0 and 2 gives 2, scanning
			// columns 0 and 1.
			int colCount = header.getPhysicalNumberOfCells();
			// Rows run to the last one filled; blank rows between them have no row object.
			int rowCount = sheet.getLastRowNum() + 1;
			for(int rowInd = 1; rowInd < rowCount; rowInd++){
				HSSFRow row = sheet.getRow(rowInd);
				if(row == null) continue;
				for(int cellInd = 0; cellInd < colCount; cellInd++){
					HSSFCell cell = row.getCell(cellInd);
					String val = (cell != null) ? cell.getStringCellValue() : "";
					// Currency is checked first, so text passing both checks becomes a number.
					if(ValidationUtility.isValidCurrency(val)){
						cell.setCellValue(Double.parseDouble(val));
					} else if(ValidationUtility.isValidDate(val)){
						Date date = FormatUtility.getDateFromField(val);
						cell.setCellValue(date);
						cell.setCellStyle(cellDateStyle);
					}
				}
			}
			// Sizing runs after conversion so widths fit the converted values.
			for(int cellInd = 0; cellInd < colCount; cellInd++){
				sheet.autoSizeColumn(cellInd);
			}
			
		} 
	}
}
