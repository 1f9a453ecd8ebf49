/*
 * Every getUser or getPass call reads login.properties afresh from the directory that getMainPath
 * returns, so that file must exist and load even when a system property already supplies the
 * value.
 */
package utility;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

//Locations and console log-on of the suite; -Duser and -Dpassword win over login.properties
public class FileHelper {

	public static String getMainPath() {
		return System.getProperty("user.dir");
	}

	public static String getUser() {
		return getLogin("user");
	}

	public static String getPass() {
		return getLogin("password");
	}

	private static String getLogin(String key) {
		Properties login = new Properties();
		try (InputStream in = new FileInputStream(getMainPath() + "//login.properties")) {
			login.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to read login.properties", e);
		}
		// A system property set to an empty string still wins over the file, and a key that is in
		// neither gives null.
		return System.getProperty(key, login.getProperty(key));
	}
}
