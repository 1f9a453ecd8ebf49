/*
 * Checks SpreadsheetData on str1661047ftd.xlsx and MiscHelper.between on two console messages.
 */
package utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UtilityTest {

	@Test
	public void workbookGivesItsRowsAsText() throws Exception {
		// Copied into a list because getData only promises a Collection, which has no get by
		// index.
		List<Object[]> rows = new ArrayList<>(new SpreadsheetData(new FileInputStream("src/testData/str1661047ftd.xlsx")).getData());
		assertEquals(2, rows.size());
		assertArrayEquals(new Object[] {"'1001", "ACME FINANCE", "BIADJFA", "'20261130"}, rows.get(0));
	}

	@Test
	public void betweenTakesTheTextInsideTheFirstDelimiters() {
		assertEquals("123456/QUSER/BJBIAD", MiscHelper.between("Job 123456/QUSER/BJBIAD has been submitted.", "Job ", " has been submitted"));
		// Only the first opening parenthesis and the next closing one count, so the later (X) is
		// ignored.
		assertEquals("DEBIT ADJUSTMENT", MiscHelper.between("BILLING ADJUSTMENT PRINT (DEBIT ADJUSTMENT) (X)", "(", ")"));
	}
}
