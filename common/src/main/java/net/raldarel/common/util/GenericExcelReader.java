/*
 * Reads the first sheet of an Excel workbook through jxl into a list of maps, one per data row,
 * keyed by the upper-cased, trimmed text of a chosen header row. The byte-array and stream
 * overloads open the workbook and pass it to the Workbook overload, which collects the headings
 * and then reads rows below the header until the sheet ends or a blank row appears. Each map keeps
 * column order. The error field is only set and read through its accessors; the reading methods
 * never touch it.
 */
package net.raldarel.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

public class GenericExcelReader {

    private static Logger log = Logger.getLogger( GenericExcelReader.class );
    private String error = null;

    public List<Map<String, String>> getRowMaps( byte[] file ) throws BiffException, IOException {
        return getRowMaps( file, 0 ); // Default to use first row as headings.
    }

    public List<Map<String, String>> getRowMaps( byte[] file, int header ) throws BiffException, IOException {
        Workbook workbook = Workbook.getWorkbook( new ByteArrayInputStream( file ) );
        return getRowMaps( workbook, header );
    }

    public List<Map<String, String>> getRowMaps( InputStream inputStream ) throws BiffException, IOException {
        Workbook workbook = Workbook.getWorkbook( inputStream );
        return getRowMaps( workbook );
    }

    public List<Map<String, String>> getRowMaps( Workbook workbook ) {
        return getRowMaps( workbook, 0 ); // Default to use first row as headings.
    }

    public List<Map<String, String>> getRowMaps( Workbook workbook, int header ) {
        List<Map<String, String>> rowMaps = new ArrayList<Map<String, String>>();
        Sheet sheet = workbook.getSheet( 0 );
        List<String> headings = getHeadings( sheet, header );

        // Data starts on the row after the header; with header 0, rows 1, 2 and 3 filled, row 4
        // blank and row 5 filled, three maps come back and row 5 is dropped.
        int row = header + 1;
        while ( row < sheet.getRows() && !isBlankRow( sheet, row ) ) {
            rowMaps.add( getRow( sheet, sheet.getRow( row ), headings ) );
            row++;
        }

        return rowMaps;
    }

    private List<String> getHeadings( Sheet sheet, int headerRow ) {
        List<String> headings = new ArrayList<String>();
        Cell cell;
        for ( int i = 0; i < sheet.getColumns(); i++ ) {
            cell = sheet.getCell( i, headerRow );
            // Headings are normalised so keys match regardless of case or padding; two columns
            // with the same normalised heading share one key.
            String contents = cell.getContents().toUpperCase().trim();
            headings.add( contents );
        }
        return headings;
    }

    private Map<String, String> getRow( Sheet sheet, Cell[] rowCells, List<String> headings ) {
        Map<String, String> rowMap = new LinkedHashMap<String, String>();
        for ( int column = 0; column < headings.size(); column++ ) {
            String heading = headings.get( column );
            // A row may hold fewer cells than there are headings, so missing trailing columns are
            // stored as "" to keep every key present.
            if ( rowCells.length > column ) {
                String value = rowCells[column].getContents().trim();

                // Because put replaces an existing key, a repeated heading keeps the value from
                // its rightmost column.
                rowMap.put( heading, value );
            } else {
                rowMap.put( heading, "" );
            }
        }

        return rowMap;
    }

    private boolean isBlankRow( Sheet sheet, int row ) {
        // Rows past the sheet's end count as blank.
        if ( sheet.getRows() <= row ) {
            return true;
        }
        boolean isBlankRow = true;
        Cell[] cells = sheet.getRow( row );
        Cell cell;
        // A row with zero cells stays blank, and the first cell with non-whitespace content ends
        // the scan.
        for ( int i = 0; cells.length >= i + 1; i++ ) {
            cell = cells[i];
            if ( cell.getContents() != null && cell.getContents().trim().length() > 0 ) {
                isBlankRow = false;
                break;
            }

        }
        return isBlankRow;
    }

    public void setError( String error ) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
    
}
