package irfs.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.TimeoutException;

//a log-on without password, which the console refuses; Surefire gives this class a JVM of its own
public class RefusedLogonBillingAdjPrintTest extends TC01Run {

	@Test
	public void loginStopsAtTheFrameWaitAndTheBrowserQuits() throws Exception {
		System.setProperty("password", "");
		assertEquals(TimeoutException.class, runTC01().getFailures().get(0).getException().getClass());
		assertEquals(0, ProcessHandle.current().children().filter(ProcessHandle::isAlive).count());
	}
}
