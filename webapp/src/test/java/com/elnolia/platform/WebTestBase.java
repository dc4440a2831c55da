package com.elnolia.platform;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Test helper: starts the webapp once per JVM in an embedded Jetty on a loopback port, against the
 * project's own MariaDB (db/start.sh), and sends real requests with a client that keeps cookies. The SSO
 * web service address (TS_PARAM 9) points at this server while the tests run.
 */
public abstract class WebTestBase {
	/**
	 * The port can be changed with -Dtest.port. BASE is fixed from it once, when the class loads.
	 */
	public static final int PORT = Integer.getInteger("test.port", 18080);
	public static final String BASE = "http://127.0.0.1:" + PORT + "/elnolia/";
	public static final String DB_URL = "jdbc:mariadb://127.0.0.1:3317/elnolia";
	private static Server server;
	private static boolean testDataLoaded;

	/** A client with its own cookies: one browser, one session. */
	protected HttpClient client = newClient();

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		// The server is kept in a static field and started once per JVM. Later test classes return
		// here, and the server runs until the JVM exits.
		if (server != null) {
			return;
		}
		testData();
		// The seeded value of parameter 9 is read before it is overwritten, so the shutdown hook
		// can write it back.
		final Object seedValue = scalar("SELECT CVALUE FROM TS_PARAM WHERE CNO = '9'");
		sql("UPDATE TS_PARAM SET CVALUE = ? WHERE CNO = '9'", BASE + "services/");
		// The hook runs on normal JVM exit, including after failed tests. It does not run if the
		// JVM is killed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				sql("UPDATE TS_PARAM SET CVALUE = ? WHERE CNO = '9'", seedValue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		server = new Server(new java.net.InetSocketAddress("127.0.0.1", PORT));
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/elnolia");
		// With parent loader priority, classes on the test classpath win over the webapp's own.
		// Tests and the server then share one copy of static state such as BaseConstants.
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		server.start();
	}

	/** Loads the tests' own data (formdemo.sql: the form templates and TB_FORMDEMO, SEQ_ELNOLIA) once per JVM. */
	public static synchronized void testData() throws Exception {
		if (testDataLoaded) {
			return;
		}
		String script = new String(WebTestBase.class.getResourceAsStream("/formdemo.sql").readAllBytes(), StandardCharsets.UTF_8);
		// allowMultiQueries lets the whole script run in one execute call.
		try (Connection c = DriverManager.getConnection(DB_URL + "?allowMultiQueries=true", "elnolia", "elnolia");
				Statement st = c.createStatement()) {
			st.execute(script);
		}
		// The flag is set only after the script succeeds, so a failed load is tried again on the
		// next call.
		testDataLoaded = true;
	}

	public static HttpClient newClient() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** POSTs form parameters (name, value, name, value...) to HttpChannel?action=NAME; returns the body. */
	protected String post(String action, String... params) throws Exception {
		return post(client, action, params);
	}

	protected static String post(HttpClient c, String action, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Parameters are taken in name/value pairs. A trailing name without a value is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(form.length() == 0 ? "" : "&").append(enc(params[i])).append('=').append(enc(params[i + 1]));
		}
		// The action name is put into the URL without encoding.
		HttpRequest req = HttpRequest.newBuilder(URI.create(BASE + "HttpChannel?action=" + action))
				.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return c.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	protected JSONObject json(String action, String... params) throws Exception {
		return JSON.parseObject(post(action, params));
	}

	protected JSONObject login(String user, String password) throws Exception {
		return json("LOGIN_ACTION", "username", user, "password", password);
	}

	/** Puts a system property back to a saved value (null: not set). */
	protected static void restoreProperty(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	protected static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection(DB_URL, "elnolia", "elnolia");
	}

	/** Runs one statement with parameters; returns the update count. */
	public static int sql(String sql, Object... args) throws Exception {
		// A new connection is opened for each call. Auto-commit is on by default in JDBC, so the
		// change is visible to the server at once.
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		}
	}

	/** First column of the first row, or null. */
	public static Object scalar(String sql, Object... args) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Null means either no row or an SQL NULL in the first column.
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}
}
