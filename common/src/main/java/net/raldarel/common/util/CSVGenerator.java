/*
 * Builds CSV bytes in memory, one record per inner list. Every field is quoted, backslashes escape
 * special characters, and the platform default charset is used. An empty row list yields an empty
 * stream.
 */
package net.raldarel.common.util;

import com.csvreader.CsvWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.log4j.Logger;

public class CSVGenerator {

	private static Logger log = Logger.getLogger(CSVGenerator.class);

	
	public static ByteArrayOutputStream generateBAOS(List<List<String>> rows) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			CsvWriter csvWriter = new CsvWriter(outputStream, ',', Charset.defaultCharset());
			csvWriter.setEscapeMode(CsvWriter.ESCAPE_MODE_BACKSLASH);
			csvWriter.setForceQualifier(true);
			for (List<String> row : rows) {
				try {
					csvWriter.writeRecord(row.toArray(new String[row.size()]));
				} catch (IOException e) {
					log.error(e, e);
				}
			}
			csvWriter.flush();
			csvWriter.close();

		} catch (Exception e) {
			log.error(e);
			// Any other failure is logged and rethrown wrapped in a generic Exception.
			throw new Exception(e);
		}
		return outputStream;
	}
}
