package irfs.billing;

import org.junit.Test;

//a user with MS in the name, on the development system; Surefire gives this class a JVM of its own
public class DevelopmentBillingAdjPrintTest extends TC01Run {

	@Test
	public void everyRowPasses() throws Exception {
		System.setProperty("user", "BILLMSUSR");
		System.setProperty("password", "billing1");
		assertEveryRowPasses("str1661047utd.xlsx");
	}
}
