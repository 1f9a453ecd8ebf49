/*
 * The constructor reads and closes the whole workbook at once, and getData then returns that same
 * list each time, so a caller's changes to it are seen by later callers.
 */
package utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

//rows of the first sheet, title row skipped, each cell as its text
public class SpreadsheetData {

	private List<Object[]> data = new ArrayList<>();

	public SpreadsheetData(InputStream excelInputStream) throws Exception {
		try (Workbook workbook = new XSSFWorkbook(excelInputStream)) {
			Sheet sheet = workbook.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			// getLastCellNum is one past the title row's last cell index, so every data array has
			// the title's width and cells further right are dropped.
			int columns = sheet.getRow(0).getLastCellNum();
			for (Row row : sheet) {
				if (row.getRowNum() == 0) {
					continue;
				}
				Object[] cells = new Object[columns];
				for (int c = 0; c < columns; c++) {
					// A cell missing from a short row comes back from DataFormatter as an empty
					// string.
					cells[c] = formatter.formatCellValue(row.getCell(c));
				}
				data.add(cells);
			}
		}
	}

	public Collection<Object[]> getData() {
		return data;
	}
}
