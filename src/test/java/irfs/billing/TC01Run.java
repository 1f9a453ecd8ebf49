/*
 * Each test class starts the web console on port 2004 before its tests and stops it after them.
 * runTC01 clears earlier screenshots, runs BillingAdjPrint through JUnitCore and keeps a copy of
 * its console output in printed. assertEveryRowPasses builds on runTC01, checking two screenshots
 * and the CDPMP01 print files for each workbook row.
 */
package irfs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import com.sun.net.httpserver.HttpServer;

import ibmi.WebConsole;
import utility.SpreadsheetData;

//runs TC01 as JUnit runs it, against the console stand-in started in this JVM
public abstract class TC01Run {

	static HttpServer console;
	/**
	 * Replaced on every runTC01, so it holds only the latest run's output.
	 */
	static ByteArrayOutputStream printed;

	@BeforeClass
	public static void startConsole() throws Exception {
		console = WebConsole.start(2004);
	}

	@AfterClass
	public static void stopConsole() {
		console.stop(0);
	}

	static Result runTC01() throws Exception {
		// Cleared first so that the file checks afterwards see only this run's screenshots.
		FileUtils.deleteDirectory(new File("test-output/screenshots"));
		PrintStream out = System.out;
		printed = new ByteArrayOutputStream();
		// The tee keeps echoing to the real console while it captures, and autoflush makes each
		// println reach printed at once.
		System.setOut(new PrintStream(new TeeOutputStream(out, printed), true));
		try {
			return JUnitCore.runClasses(BillingAdjPrint.class);
		} finally {
			// Restored in finally so a run that throws does not leave System.out pointing at the
			// capture.
			System.setOut(out);
		}
	}

	static void assertEveryRowPasses(String workbook) throws Exception {
		Result result = runTC01();
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertEquals(2, result.getRunCount());
		PreparedStatement names = WebConsole.db.prepareStatement("SELECT PMBIPR || '/' || PMBIAP FROM CDPMP01 WHERE PMGENB = ?");
		for (Object[] row : new SpreadsheetData(new FileInputStream("src/testData/" + workbook)).getData()) {
			assertTrue(new File("test-output/screenshots/TC01" + row[2] + "1.png").isFile());
			assertTrue(new File("test-output/screenshots/TC01" + row[2] + "2.png").isFile());
			// Column 0 carries one leading character before the number, e.g. '1001 becomes 1001,
			// the PMGENB key.
			names.setString(1, ((String) row[0]).substring(1));
			ResultSet financier = names.executeQuery();
			assertTrue(financier.next());
			// Both print files must equal the row's third column, e.g. BIADJFA/BIADJFA.
			assertEquals(row[2] + "/" + row[2], financier.getString(1));
		}
	}
}
