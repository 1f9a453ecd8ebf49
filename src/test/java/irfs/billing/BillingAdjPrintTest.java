/*
 * Runs TC01 once on the seeded financier table and once with financier 1002 renumbered to 9002 and
 * both of its print files set to QSYSPRT.
 */
package irfs.billing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.PreparedStatement;

import org.junit.Test;
import org.junit.runner.Result;

import ibmi.WebConsole;

//the user of login.properties, outside the development environment
public class BillingAdjPrintTest extends TC01Run {

	@Test
	public void everyRowPasses() throws Exception {
		assertEveryRowPasses("str1661047ftd.xlsx");
	}

	@Test
	public void rowFailsAfterBothSpoolsWhenItsReportNeverReachesTheJob() throws Exception {
		PreparedStatement renumber = WebConsole.db.prepareStatement("UPDATE CDPMP01 SET PMGENB = ?, PMBIPR = 'QSYSPRT', PMBIAP = 'QSYSPRT' WHERE PMGENB = ?");
		renumber.setInt(1, 9002);
		renumber.setInt(2, 1002);
		renumber.executeUpdate();
		try {
			Result result = runTC01();
			assertEquals(2, result.getRunCount());
			assertEquals(1, result.getFailureCount());
			assertEquals("str1661047tc[1]", result.getFailures().get(0).getDescription().getMethodName());
			// Splitting with limit -1 keeps a trailing empty piece, so the number of pieces minus
			// one counts the phrase even when the output ends with it; here it must appear exactly
			// twice.
			assertEquals(2, printed.toString().split("FAILED: Invalid Debit/Credit Report", -1).length - 1);
			assertEquals(true, new File("test-output/screenshots/TC01BIADJFB2.png").isFile());
		} finally {
			renumber.setInt(1, 1002);
			renumber.setInt(2, 9002);
			renumber.executeUpdate();
		}
	}
}
