/*
 * Builds an Excel workbook in memory from a map of sheet name to rows, where each inner list is
 * one row of cells. generateBAOS creates one sheet per map entry, fills it through writeToSheet,
 * then writes and closes the workbook into the returned byte stream.
 */
package net.raldarel.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.log4j.Logger;

public class ExcelGenerator
{
	private static Logger log = Logger.getLogger(ExcelGenerator.class);
	
	public static ByteArrayOutputStream generateBAOS(Map<String, List<List<String>>> sheets)
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		WritableWorkbook workBook = null;

		try 
		{
			workBook = Workbook.createWorkbook(outputStream);

			for (Map.Entry<String, List<List<String>>> sheet : sheets.entrySet()) 
			{
				log.info("Creating Work Sheet " + sheet.getKey());

				// Each sheet is created at index 0, pushing earlier ones right. As a result, the
				// map's last entry ends up as the first sheet.
				writeToSheet(workBook.createSheet(sheet.getKey(), 0),
					         sheet.getValue());
			}
			
			workBook.write();
			workBook.close();
		} 
		catch (RowsExceededException e) {
			log.error(e, e);
		} catch (WriteException e) {
			log.error(e, e);
		} catch (IOException e) {
			log.error(e, e);
		}
		
		// The stream is returned even after an error, holding whatever was written before it,
		// which may be nothing.
		return outputStream;
	}

	private static void writeToSheet(WritableSheet sheet,
                                     List<List<String>> rows)
	throws RowsExceededException,
	       WriteException
	{
		WritableCellFormat format = new WritableCellFormat(NumberFormats.INTEGER);
		CellView cellView = new CellView();

		int rowCount = 0;
		
		cellView.setAutosize(true);
		
		// The number of autosized columns comes from the first row alone, so an empty row list
		// throws IndexOutOfBoundsException here.
		for (int i = 0; i < rows.get(0).size(); i++)
		{
			sheet.setColumnView(i, cellView);
		}

		for (List<String> row : rows) 
		{
			int columnCount = 0;
			for (String cell : row) 
			{
				// Each value is written as a text label cell carrying the integer format, placed
				// by its position in the row and the row's position in the list.
				sheet.addCell(new Label(columnCount, rowCount, cell, format));
				columnCount++;
			}

			rowCount++;
		}
	}
}
