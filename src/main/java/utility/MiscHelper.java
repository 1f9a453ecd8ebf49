package utility;

public class MiscHelper {

	//text between the first start and the next end after it
	public static String between(String text, String start, String end) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf(end, from));
	}
}
