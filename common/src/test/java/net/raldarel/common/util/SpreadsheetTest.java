/*
 * Round-trips spreadsheets through the library. ExcelGenerator writes a two-sheet workbook from
 * lists of rows, which is read back with POI and with GenericExcelReader and then reformatted in
 * place by ExcelUtility; a separate test checks the CSV writer's quoting. workbook() is the shared
 * fixture, and each test parses fresh bytes from it, so the in-place formatting in one test never
 * reaches the other.
 */
package net.raldarel.common.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.junit.Test;

public class SpreadsheetTest {

	private static byte[] workbook() {
		Map<String, List<List<String>>> sheets = new LinkedHashMap<String, List<List<String>>>();
		// Totals holds a number, a date with a two-digit year and plain text in one row, for
		// formatIntegerCells to convert.
		sheets.put("Totals", asList(asList("Amount", "Paid", "Note"), asList("12.5", "01/02/20", "n/a")));
		// Parts has a title row, a header with padded spaces, a short row, then a blank row before
		// Washer.
		sheets.put("Parts", asList(asList("Parts list"), asList(" name ", "Qty"), asList("Bolt", "12"),
				asList("Nut"), asList("", ""), asList("Washer", "3")));
		return ExcelGenerator.generateBAOS(sheets).toByteArray();
	}

	@Test
	public void generatedWorkbookReadsBackAsRowMaps() throws Exception {
		byte[] xls = workbook();
		// Each sheet is put in front, so the last one in the map is the first sheet.
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls));
		assertEquals("Parts", book.getSheetName(0));
		assertEquals("Totals", book.getSheetName(1));

		GenericExcelReader reader = new GenericExcelReader();
		Map<String, String> bolt = new LinkedHashMap<String, String>();
		bolt.put("NAME", "Bolt");
		bolt.put("QTY", "12");
		Map<String, String> nut = new LinkedHashMap<String, String>();
		nut.put("NAME", "Nut");
		nut.put("QTY", "");
		// The second argument picks the header row on the first sheet: row 1 gives the keys NAME
		// and QTY, trimmed and upper-cased. The short Nut row gets an empty QTY, and reading stops
		// at the blank row, so Washer is left out.
		assertEquals(asList(bolt, nut), reader.getRowMaps(xls, 1));
		// Without a row number the first row is the header, so the only key is PARTS LIST, and row
		// 1's " name " comes back trimmed.
		assertEquals("name", reader.getRowMaps(new ByteArrayInputStream(xls)).get(0).get("PARTS LIST"));
	}

	@Test
	public void formatIntegerCellsMakesNumbersAndDates() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(workbook()));
		// Converts string cells in place: "12.5" becomes numeric, "01/02/20" becomes a date shown
		// with a four-digit year, and "n/a" stays text.
		ExcelUtility.formatIntegerCells(book);
		HSSFRow row = book.getSheet("Totals").getRow(1);
		assertEquals(CellType.NUMERIC, row.getCell(0).getCellType());
		assertEquals(12.5, row.getCell(0).getNumericCellValue(), 0);
		assertTrue(DateUtil.isCellDateFormatted(row.getCell(1)));
		assertEquals("01/02/2020", new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(row.getCell(1)));
		assertEquals(CellType.STRING, row.getCell(2).getCellType());

		// A blank row between filled rows is skipped, and the rows after it are still converted.
		HSSFWorkbook gapBook = new HSSFWorkbook();
		HSSFSheet gaps = gapBook.createSheet("Gaps");
		gaps.createRow(0).createCell(0).setCellValue("Amount");
		gaps.createRow(1).createCell(0).setCellValue("1.5");
		// Row 2 is never created, so between rows 1 and 3 the sheet has a null row that the
		// formatter must step over.
		gaps.createRow(3).createCell(0).setCellValue("2.5");
		ExcelUtility.formatIntegerCells(gapBook);
		assertEquals(2.5, gaps.getRow(3).getCell(0).getNumericCellValue(), 0);
	}

	@Test
	public void csvQuotesEveryFieldAndEscapesWithBackslash() throws Exception {
		String csv = CSVGenerator.generateBAOS(asList(asList("a", "say \"hi\"", "x,y"), asList("b\\c"))).toString();
		// Every field is quoted, an inner quote becomes \" and a backslash is doubled; CRLF is
		// turned into LF before comparing, so either line ending passes.
		assertEquals("\"a\",\"say \\\"hi\\\"\",\"x,y\"\n\"b\\\\c\"\n", csv.replace("\r\n", "\n"));
	}
}
