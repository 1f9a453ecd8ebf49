/*
 * Stand-in for the IBM i web console, its 5250 emulator and the IBM i behind it: the screens and commands of TC01
 * alone, on localhost:2004 or the port given. CDPMP01 is in an in-memory H2 database seeded from stubs/cdpmp01.sql.
 */
package ibmi;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebConsole {

	//screen texts: {row,col,length} is an input field, [x] a link that sends key x
	static final Map<String, String> LAYOUT = Map.of(
			"signon", "Sign On|User . . . . . . {6,53,10}|Password . . . . {7,53,10}",
			"welcome", "Press Enter to continue.",
			"cmdmenu", "MAIN   IRFS Main Menu|[90.] Sign off|Selection or command|===> {20,7,153}",
			"menu220", "220   IRFS Billing Menu|Program . . . {6,29,6}",
			"cmdwin", "Command Entry|===> {21,7,73}",
			"strsql", "Enter SQL Statements|{16,7,68}|{17,7,68}|{18,7,68}|{19,7,68}",
			"sqlexit", "Exit Interactive SQL|Press Enter to exit.",
			"xbiganame", "XBIGA   Billing Adjustment Print|Financier name . . {11,17,30}",
			"xbigalist", "XBIGA   Select Financier|1=Select|Opt  Number  Name",
			"xbigadate", "XBIGA   Billing Adjustment Print|Date (YYYYMMDD) . . {9,36,8}");
	/**
	 * Only this exact keyword order with all three keywords is recognised here, whereas IBM i CL
	 * accepts keywords in any order.
	 */
	static final Pattern DSPSPLF = Pattern.compile("DSPSPLF FILE\\((\\w+)\\) JOB\\(([^)]*)\\) SPLNBR\\((\\d+)\\)");

	record Screen(String name, List<String> lines) {}

	public static Connection db;
	static Deque<Screen> screens = new ArrayDeque<>();
	static Map<String, List<List<String>>> jobs = new HashMap<>();
	static String user = "", message, finName, date;
	static int finNo, jobNumber = 100000;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2004;
		start(port);
		System.out.println("Web console stand-in on http://localhost:" + port + "/ibm/console/logon.jsp");
	}

	public static HttpServer start(int port) throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:irfs;DB_CLOSE_DELAY=-1");
		db.createStatement().execute("RUNSCRIPT FROM 'stubs/cdpmp01.sql'");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ibm/console/", WebConsole::handle);
		server.start();
		return server;
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> in = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			in.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		String html;
		switch (exchange.getRequestURI().getPath().substring("/ibm/console/".length())) {
		case "logon.jsp":
			// Any non-empty user ID and password open the console here; the real web console
			// checks them against the system.
			if (in.getOrDefault("j_username", "").isEmpty() || in.getOrDefault("j_password", "").isEmpty()) {
				html = "<form method=post action=logon.jsp>" + (in.containsKey("j_username") ? "User ID and password are required.<br>" : "")
						+ "User ID <input id=j_username name=j_username> Password <input type=password id=j_password name=j_password>"
						+ " <input type=submit id=other value='Log in'></form>";
			} else {
				html = "<frameset cols='200,*'><frame name=navigation src=navigation><frame name=detail></frameset>";
			}
			break;
		case "navigation":
			html = "<a href=#>System</a><br><a href=#>Emulation</a><br><a href=emulation target=detail>5250</a>";
			break;
		case "emulation":
			html = "<iframe name=5250 src=5250 style='width:100%;height:95vh'></iframe>";
			break;
		case "5250":
			html = terminal(in);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] page = html.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		exchange.getResponseBody().write(page);
		exchange.close();
	}

	static String terminal(Map<String, String> in) {
		String key = in.containsKey("keyEnter") ? "Enter" : in.containsKey("keyPF3") ? "F3" : in.getOrDefault("k", "");
		message = null;
		if (in.containsKey("noprompt")) {
			screens.push(new Screen("signon", List.of()));
		} else if (in.isEmpty()) {
			screens.clear();
		} else {
			try {
				key(key, in);
			} catch (SQLException e) {
				message = e.getMessage();
			}
		}
		if (screens.isEmpty()) {
			return "<form method=post><button name=noprompt>Start 5250 session</button></form>";
		}
		Screen top = screens.peek();
		StringBuilder html = new StringBuilder("<form method=post style='font-family:monospace;white-space:pre'><input type=hidden name=k>");
		List<String> lines = new ArrayList<>(List.of(LAYOUT.getOrDefault(top.name, "").split("\\|")));
		lines.addAll(top.lines);
		if (message != null) {
			lines.add(message);
		}
		for (String line : lines) {
			html.append("<a>").append(line.replace("&", "&amp;").replace("<", "&lt;")
					.replaceAll("\\{(\\d+),(\\d+),(\\d+)\\}", "</a><input name=inpR$1C$2L$3 size=$3 maxlength=$3><a>")
					.replaceAll("\\[(.+?)\\]", "</a><a href='?k=$1'>$1</a><a>")).append("</a><br>");
		}
		return html.append("<input type=submit name=keyEnter value=Enter> <input type=submit name=keyPF3 value=F3></form><script>"
				+ "document.onkeydown=function(e){if(e.shiftKey&&e.key=='F2'){document.forms[0].k.value='SPF2';document.forms[0].submit();}}"
				+ "</script>").toString();
	}

	static void key(String key, Map<String, String> in) throws SQLException {
		String name = screens.isEmpty() ? "" : screens.peek().name;
		if (key.equals("SPF2") && !name.equals("cmdmenu") && !name.equals("cmdwin")) {
			screens.push(new Screen("cmdwin", List.of()));
		} else if (key.equals("90.") && name.equals("cmdmenu") || key.equals("F3") && name.equals("menu220") && screens.size() == 1) {
			screens.clear();
			screens.push(new Screen("signon", List.of()));
		} else if (key.equals("F3")) {
			if (name.equals("strsql")) {
				screens.pop();
				screens.push(new Screen("sqlexit", List.of()));
			} else if (!name.equals("cmdmenu")) {
				screens.pop();
			}
		} else if (key.equals("Enter")) {
			enter(name, in);
		}
	}

	static void enter(String name, Map<String, String> in) throws SQLException {
		switch (name) {
		case "signon":
			// Sign On takes any non-empty pair and never checks the password, unlike IBM i, which
			// rejects a wrong password for the user profile.
			if (in.getOrDefault("inpR6C53L10", "").isEmpty() || in.getOrDefault("inpR7C53L10", "").isEmpty()) {
				message = "User and password are required.";
			} else {
				user = in.get("inpR6C53L10").toUpperCase();
				screens.pop();
				screens.push(new Screen("welcome", List.of()));
			}
			break;
		case "welcome":
			screens.pop();
			screens.push(new Screen(user.contains("MS") ? "cmdmenu" : "menu220", List.of()));
			break;
		case "cmdmenu":
			command(in.get("inpR20C7L153").trim());
			break;
		case "cmdwin":
			command(in.get("inpR21C7L73").trim());
			break;
		case "strsql":
			String sql = String.join(" ", in.get("inpR16C7L68"), in.get("inpR17C7L68"), in.get("inpR18C7L68"), in.get("inpR19C7L68"));
			// Every statement runs through executeUpdate, so a SELECT gives an error message here
			// instead of the result display that STRSQL shows on IBM i.
			message = db.createStatement().executeUpdate(sql) + " rows changed.";
			break;
		case "sqlexit":
			screens.pop();
			break;
		case "menu220":
			if (in.get("inpR6C29L6").trim().equalsIgnoreCase("XBIGA")) {
				screens.push(new Screen("xbiganame", List.of()));
			}
			break;
		case "xbiganame":
			PreparedStatement find = db.prepareStatement("SELECT PMGENB, PMNAME FROM CDPMP01 WHERE PMNAME LIKE ? ORDER BY PMGENB");
			find.setString(1, in.get("inpR11C17L30").trim() + "%");
			ResultSet rows = find.executeQuery();
			List<String> list = new ArrayList<>();
			while (rows.next()) {
				if (list.isEmpty()) {
					finNo = rows.getInt(1);
					finName = rows.getString(2);
				}
				list.add((list.isEmpty() ? "{12,13,2} " : "     ") + rows.getInt(1) + "  " + rows.getString(2));
			}
			if (list.isEmpty()) {
				message = "No financier found.";
			} else {
				screens.push(new Screen("xbigalist", list));
			}
			break;
		case "xbigalist":
			if (in.get("inpR12C13L2").trim().equals("1")) {
				screens.push(new Screen("xbigadate", List.of(finNo + "  " + finName)));
			}
			break;
		case "xbigadate":
			try {
				date = LocalDate.parse(in.get("inpR9C36L8").trim(), DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.BASIC_ISO_DATE);
				screens.push(new Screen("xbigaconfirm", List.of("Submit job BJBIAD for " + finName + " on " + date + "?",
						"1=Yes . . . {22,78,1}")));
			} catch (Exception e) {
				message = "Date " + in.get("inpR9C36L8") + " is not valid.";
			}
			break;
		case "xbigaconfirm":
			if (in.get("inpR22C78L1").equals("1")) {
				screens.pop();
				screens.pop();
				submitBJBIAD();
			}
			break;
		}
	}

	//batch job BJBIAD: spool file 1 under PMBIPR (debit adjustments), spool file 2 under PMBIAP (credit notes)
	static void submitBJBIAD() throws SQLException {
		PreparedStatement files = db.prepareStatement("SELECT PMBIPR, PMBIAP FROM CDPMP01 WHERE PMGENB = ?");
		files.setInt(1, finNo);
		ResultSet row = files.executeQuery();
		row.next();
		String job = String.format("%06d/%s/BJBIAD", ++jobNumber, user);
		jobs.put(job, List.of(spool(row.getString(1), "Debit Adjustment"), spool(row.getString(2), "Credit Note")));
		message = "Job " + job + " has been submitted.";
	}

	static List<String> spool(String file, String kind) {
		return List.of(file, "BILLING ADJUSTMENT PRINT (" + kind + ")", "Financier " + finNo + "  " + finName, "Billing date " + date);
	}

	static void command(String cmd) {
		Matcher dspsplf = DSPSPLF.matcher(cmd);
		if (cmd.equals("STRSQL")) {
			screens.push(new Screen("strsql", List.of()));
		} else if (cmd.equals("GOAPP 220")) {
			screens.push(new Screen("menu220", List.of()));
		} else if (dspsplf.matches()) {
			List<List<String>> spools = jobs.getOrDefault(dspsplf.group(2), List.of());
			int number = Integer.parseInt(dspsplf.group(3));
			if (number >= 1 && number <= spools.size() && spools.get(number - 1).get(0).equals(dspsplf.group(1))) {
				List<String> spool = spools.get(number - 1);
				List<String> lines = new ArrayList<>(spool);
				lines.set(0, "Display Spooled File   File " + spool.get(0) + "   Job " + dspsplf.group(2) + "   Number " + number);
				screens.push(new Screen("spool", lines));
			} else {
				message = "Spool file " + dspsplf.group(1) + " not found.";
			}
		} else {
			message = "Command " + cmd + " not found.";
		}
	}
}
