/*
 * Runs one spreadsheet-driven check per data row against a billing job reached through a
 * browser-hosted 5250 terminal session. Class setup signs on once, and every test reuses the
 * shared static driver and session, so each test must leave the terminal on a screen the next one
 * can work from. Each test first uses SQL to set the report name for one financial id, then
 * submits BJBIAD through the XBIGA menu and captures its job name from the confirmation message.
 * It then opens spool files 1 and 2 of that job and checks that each is labelled as a debit
 * adjustment or a credit note. Usernames containing the dev marker take a different data file,
 * different command-line fields and a different sign-off.
 */
package irfs.billing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.NoSuchFrameException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.firefox.FirefoxBinary;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxProfile;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import utility.FileHelper;
import utility.MiscHelper;
import utility.SpreadsheetData;

//Test name: TC01
//Project name: IRFS

@RunWith(Parameterized.class)
public class BillingAdjPrint {

	private static WebDriver driver;
	/**
	 * Overridable with the baseURL system property, and so are the driver and binary paths in
	 * openBrowser.
	 */
	private static String baseURL = System.getProperty("baseURL", "http://console.example:2004/ibm/console/logon.jsp");
	private static String Username = FileHelper.getUser();
	private static String Password = FileHelper.getPass();
	private static String Path = FileHelper.getMainPath();
	/**
	 * Usernames containing this marker switch the spreadsheet, how the command line is reached,
	 * which input field takes commands, and how the session signs off.
	 */
	private static CharSequence dev = "MS";

	/**
	 * Set from one spreadsheet row, whose column order must match the constructor's parameter
	 * order. The test drops the first character of sFinID and of sDate before use.
	 */
	private String sFinID;
	private String sFinName;
	private String sReport;
	private String sDate;

	//construct variables
	public BillingAdjPrint(String sFinID, String sFinName, String sReport, String sDate) {

		this.sFinID = sFinID;
		this.sFinName = sFinName;
		this.sReport = sReport;
		this.sDate = sDate;
	}

	//collection of test data
	@Parameterized.Parameters
	public static Collection str1661047td() throws Exception {
		// The dev data file replaces this one when the username contains the marker, so both files
		// need the same column layout.
		String tdfile = "str1661047ftd.xlsx";

		if(Username.contains(dev)) {
			tdfile = "str1661047utd.xlsx";
		}
		String sheetLoc = Path + "//src//testData//" + tdfile;

		// Each row returned by getData becomes one test instance through the four-string
		// constructor.
		InputStream spreadsheet = new FileInputStream(sheetLoc);
		return new SpreadsheetData(spreadsheet).getData();
	}

	//initialize test environments
	@BeforeClass
	public static void openBrowser() throws Exception {

		// Firefox
		System.setProperty("webdriver.gecko.driver", System.getProperty("webdriver.gecko.driver", "C:\\IGF\\Tools\\Selenium\\geckodriver.exe"));

		// specify the path to the FF executable
		File pathToBinary = new File(System.getProperty("webdriver.firefox.bin", "C:\\Program Files\\Mozilla Firefox\\Firefox.exe"));

		// use the defined binary
		FirefoxBinary ffBinary = new FirefoxBinary(pathToBinary);

		// set the firefox profile
		FirefoxProfile ffProfile = new FirefoxProfile();

		driver = new FirefoxDriver(ffBinary, ffProfile);
		// Every findElement below waits up to 30 seconds for an element that is absent, including
		// the probes in isElementPresent.
		driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
		driver.get(baseURL);		
		driver.findElement(By.id("j_username")).click();
		driver.findElement(By.id("j_username")).clear();
		driver.findElement(By.id("j_username")).sendKeys(Username);

		driver.findElement(By.id("j_password")).click();
		driver.findElement(By.id("j_password")).clear();
		driver.findElement(By.id("j_password")).sendKeys(Password);

		driver.findElement(By.id("other")).click();

		System.out.println("Login to IBM i Navigator successfully.");

		
		// Frame-wait failures are printed and stop the login.
		try{
			// Waits up to 120 seconds, then switches into the navigation frame. Any failure is
			// logged and rethrown, so class setup fails and no test runs.
			WebDriverWait wait = new WebDriverWait(driver, 120);
			wait.until(ExpectedConditions.
					frameToBeAvailableAndSwitchToIt("navigation"));
			System.out.println("Navigated to frame successfully.");
		}
		catch (NoSuchFrameException e) {
			System.out.println("Unable to locate frame " + e);
			throw e;
		}

		catch (Exception e) {
			System.out.println("Unable to navigate to frame " + e);
			throw e;
		}

		driver.findElement(By.linkText("System")).click();
		driver.findElement(By.linkText("Emulation")).click();

		Thread.sleep(5000);
		driver.findElement(By.linkText("5250")).click();

		//switch to frame to access 5250 console
		driver.switchTo().defaultContent();
		// The driver is still inside the navigation frame, so it must return to the top document
		// before it can reach detail and the nested 5250 frame.
		driver.switchTo().frame("detail");

		//wait for the frame to be available to switch
		WebDriverWait wait = new WebDriverWait(driver, 120);
		wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt("5250"));
		Thread.sleep(1000);
		driver.findElement(By.name("noprompt")).click();
		// The terminal's own sign-on screen asks for the same credentials that were used for the
		// web login.
		driver.findElement(By.name("inpR6C53L10")).click();
		driver.findElement(By.name("inpR6C53L10")).clear();
		driver.findElement(By.name("inpR6C53L10")).sendKeys(Username);
		driver.findElement(By.name("inpR7C53L10")).click();
		driver.findElement(By.name("inpR7C53L10")).clear();
		driver.findElement(By.name("inpR7C53L10")).sendKeys(Password);		
		driver.findElement(By.name("keyEnter")).click();
		driver.findElement(By.name("keyEnter")).click();
		Thread.sleep(1000); 
	}

	/**
	 * Runs once per data row, in the order the rows are listed, on the session left by the
	 * previous row.
	 */
	@Test
	public void str1661047tc() throws Exception {

		System.out.println("====================================================");
		// The anonymous class reports its enclosing method, so the log shows the test method's
		// name followed by the report.
		System.out.println("Starting test for " + new Object() {}.getClass().getEnclosingMethod().getName()+ " - " + sReport);

		//outside the development environment, open the command line first
		if(Username.contains(dev) == false) {
			// Shift+F2 brings up the command line that setupParms types into on this path.
			Actions keyAction = new Actions(driver);
			keyAction.keyDown(Keys.SHIFT).sendKeys(Keys.F2).perform();
			keyAction.keyUp(Keys.SHIFT).perform();
			Thread.sleep(1000); 
		}

		//setup parameters for data
		setupParms(sFinID.substring(1), sReport);

		//call BJBIAD
		//proceed to command line
		if(Username.contains(dev)) {
			// On the dev path the command line sits in a different field, and GOAPP 220 is entered
			// before the menu command. On the other path, F3 leaves the screen that setupParms
			// ends on.
			driver.findElement(By.name("inpR20C7L153")).click();
			driver.findElement(By.name("inpR20C7L153")).clear();
			driver.findElement(By.name("inpR20C7L153")).sendKeys("GOAPP 220");
			driver.findElement(By.name("keyEnter")).click();
			Thread.sleep(1000); 
		}else {
			driver.findElement(By.name("keyPF3")).click();
		}
		// Each step fills the field of the screen that the previous Enter produced, so the order
		// is fixed: menu XBIGA, financial name, option 1, date, then confirmation 1.
		driver.findElement(By.name("inpR6C29L6")).click();
		driver.findElement(By.name("inpR6C29L6")).clear();
		driver.findElement(By.name("inpR6C29L6")).sendKeys("XBIGA");
		driver.findElement(By.name("keyEnter")).click();
		Thread.sleep(1000);
		driver.findElement(By.name("inpR11C17L30")).click();
		driver.findElement(By.name("inpR11C17L30")).clear();
		driver.findElement(By.name("inpR11C17L30")).sendKeys(sFinName);
		driver.findElement(By.name("keyEnter")).click();
		Thread.sleep(1000);
		driver.findElement(By.name("inpR12C13L2")).click();
		driver.findElement(By.name("inpR12C13L2")).clear();
		driver.findElement(By.name("inpR12C13L2")).sendKeys("1");
		driver.findElement(By.name("keyEnter")).click();
		Thread.sleep(1000);
		driver.findElement(By.name("inpR9C36L8")).click();
		driver.findElement(By.name("inpR9C36L8")).clear();
		driver.findElement(By.name("inpR9C36L8")).sendKeys(sDate.substring(1));
		driver.findElement(By.name("keyEnter")).click();
		Thread.sleep(1000);
		driver.findElement(By.name("inpR22C78L1")).click();
		driver.findElement(By.name("inpR22C78L1")).clear();
		driver.findElement(By.name("inpR22C78L1")).sendKeys("1");
		driver.findElement(By.name("keyEnter")).click();
		Thread.sleep(1000);

		//switch to frame to access 5250 console
		driver.switchTo().defaultContent();
		// Re-enters detail and then 5250 from the top so the submit message is read from the
		// terminal frame.
		driver.switchTo().frame("detail");
		driver.switchTo().frame("5250");
		
		Thread.sleep(1000);
		String Job = driver.findElement(By.partialLinkText("BJBIAD has been submitted")).getText();
		// For example, "Job 123/USER/BJBIAD has been submitted" yields 123/USER/BJBIAD, which is
		// used as the JOB() argument below.
		String JobAttributes = MiscHelper.between(Job, "Job ", " has been submitted");

		driver.findElement(By.name("keyPF3")).click();
		driver.findElement(By.name("keyPF3")).click();
		Thread.sleep(1000);

		String label="";
		String reportType ="";
		boolean testPassed = true;
		
		// Exactly spool numbers 1 and 2 are checked, and each must carry a debit or credit label.
		for(int seq=1;seq<=2;seq++){
			System.out.println("Checking labels on report/s...");
			// With report R1, the job above and seq 2, this builds DSPSPLF FILE(R1)
			// JOB(123/USER/BJBIAD) SPLNBR(2).
			String DSPSPLFCmd = "DSPSPLF FILE("+sReport+") JOB("+JobAttributes+") SPLNBR("+seq+")";
			if(Username.contains(dev)) {
				driver.findElement(By.name("keyPF3")).click();
				Thread.sleep(1000);
				driver.findElement(By.name("inpR20C7L153")).click();
				driver.findElement(By.name("inpR20C7L153")).clear();
				driver.findElement(By.name("inpR20C7L153")).sendKeys(DSPSPLFCmd);
				driver.findElement(By.name("keyEnter")).click();
				Thread.sleep(1000);
			}else {
				Actions keyAction = new Actions(driver);
				keyAction.keyDown(Keys.SHIFT).sendKeys(Keys.F2).perform();
				keyAction.keyUp(Keys.SHIFT).perform();
				Thread.sleep(1000); 
				driver.findElement(By.name("inpR21C7L73")).click();
				driver.findElement(By.name("inpR21C7L73")).clear();
				driver.findElement(By.name("inpR21C7L73")).sendKeys(DSPSPLFCmd);
				driver.findElement(By.name("keyEnter")).click();
				Thread.sleep(1000);
			}	
			
			// Named from the literal, the report and the sequence, for example TC01R12, so a rerun
			// overwrites the same file.
			getscreenshot("TC01" + sReport + seq);
			// Reset each pass so that a label found for spool 1 cannot satisfy the check for spool
			// 2.
			label="";
			reportType ="";
			if(isElementPresent(By.partialLinkText("Debit")) == true){
				label = driver.findElement(By.partialLinkText("Debit")).getText();
				reportType = "D";
			}else if(isElementPresent(By.partialLinkText("DEBIT")) == true){
				label = driver.findElement(By.partialLinkText("DEBIT")).getText();
				reportType = "D";
			}

			// Checked after debit, so a screen showing both words is judged as a credit.
			if(isElementPresent(By.partialLinkText("Credit")) == true){
				label = driver.findElement(By.partialLinkText("Credit")).getText();
				reportType ="C";
			}else if(isElementPresent(By.partialLinkText("CREDIT")) == true){
				label = driver.findElement(By.partialLinkText("CREDIT")).getText();
				reportType ="C";
			}
			 
			// For example, "Debit (Debit Adjustment)" becomes "DEBIT (DEBIT ADJUSTMENT)", and the
			// text inside the parentheses, "DEBIT ADJUSTMENT", is then compared.
			label = label.trim();
			label = label.toUpperCase();

			if(label.contains("(")){
				label = MiscHelper.between(label, "(", ")");
			}
	
			System.out.println(sReport + " - " + label);
			// If neither word was found, reportType stays empty and the default branch marks the
			// test failed.
			switch(reportType){
			case "D":
				try{
					// The assertion error is caught so the second spool file is still checked. The
					// failure is raised once, after the loop.
					Assert.assertEquals("DEBIT ADJUSTMENT", label); 
				} catch (Error e) {
					testPassed = false;
					System.out.println(e);
				}
				break;

			case "C":
				try{
					Assert.assertEquals("CREDIT NOTE", label); 
				} catch (Error e) {
					testPassed = false;
					System.out.println(e);
				}
				break;

			default:
				testPassed = false;
				System.out.println("FAILED: Invalid Debit/Credit Report");
				break;
			}

			// F3 closes the spool display so the next pass starts from the command line.
			driver.findElement(By.name("keyPF3")).click();
			Thread.sleep(1000);

		}
			
		if(!testPassed) {
		    Assert.fail(); 
		}else {
			System.out.println("PASSED!");
		}
		
		System.out.println("Test ended for " + new Object() {}.getClass().getEnclosingMethod().getName()+ " - " + sReport);

	}

	/**
	 * Runs after the last row. The finally block quits the browser even if signing off fails.
	 */
	@AfterClass
	public static void closeBrowser() throws Exception {
		try {
			if (Username.contains(dev) == false) {
				driver.findElement(By.name("keyPF3")).click();
				driver.findElement(By.name("keyPF3")).click();
				Thread.sleep(1000);
			} else {
				WebDriverWait wait = new WebDriverWait(driver, 120);
				// On the dev path, sign-off goes through the 90. menu link, which may take up to
				// 120 seconds to become clickable.
				wait.until(ExpectedConditions.elementToBeClickable(By.linkText("90.")));
				driver.findElement(By.linkText("90.")).click();
			}
		} finally {
			driver.quit();
		}
	}
	
    //method to check if WebElement exists
    private boolean isElementPresent(By by){
        // A missing element costs the full implicit wait before this returns false.
        try{
            driver.findElement(by);
            return true;
        }
        catch(NoSuchElementException e){
            return false;
        }
    }
    
	/**
	 * Opens an interactive SQL session and runs one UPDATE that sets both report columns. For
	 * example, pReport R1 and pFinID 123 give UPDATE CDPMP01 SET PMBIPR = 'R1', PMBIAP = 'R1'
	 * WHERE PMGENB = 123. The id is inserted without quotes and the report inside quotes. F3 and
	 * Enter then end the SQL session.
	 */
	public void setupParms(String pFinID, String pReport) throws Exception {
		//proceed to command line
		if(Username.contains(dev)) {
			driver.findElement(By.name("inpR20C7L153")).click();
			driver.findElement(By.name("inpR20C7L153")).clear();
			driver.findElement(By.name("inpR20C7L153")).sendKeys("STRSQL");
			driver.findElement(By.name("keyEnter")).click();
			Thread.sleep(1000); 
		}else {
			driver.findElement(By.name("inpR21C7L73")).click();
			driver.findElement(By.name("inpR21C7L73")).clear();
			driver.findElement(By.name("inpR21C7L73")).sendKeys("STRSQL");
			driver.findElement(By.name("keyEnter")).click();
			Thread.sleep(1000);
		}
		
		driver.findElement(By.name("inpR16C7L68")).click();
		driver.findElement(By.name("inpR16C7L68")).clear();
		driver.findElement(By.name("inpR16C7L68")).sendKeys("UPDATE CDPMP01");
		driver.findElement(By.name("inpR17C7L68")).clear();
		driver.findElement(By.name("inpR17C7L68")).sendKeys("SET PMBIPR = '" + pReport + "',");
		driver.findElement(By.name("inpR18C7L68")).clear();
		driver.findElement(By.name("inpR18C7L68")).sendKeys("PMBIAP = '" + pReport + "'");
		driver.findElement(By.name("inpR19C7L68")).clear();
		driver.findElement(By.name("inpR19C7L68")).sendKeys("WHERE PMGENB = " + pFinID);
		driver.findElement(By.name("keyEnter")).click();
		driver.findElement(By.name("keyPF3")).click();
		driver.findElement(By.name("keyEnter")).click();

	}

	/**
	 * Captures the current browser view and copies it to test-output/screenshots under the main
	 * path, replacing any file with the same name.
	 */
	public void getscreenshot(String screenshot) throws Exception {
		File scrFile = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
		FileUtils.copyFile(scrFile, new File(Path+ "//test-output//screenshots//"+ screenshot + ".png"));
	}

}
