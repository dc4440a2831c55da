/*
 * Runs the command-line entry points of several tools and checks their side effects: database
 * rows, files on disk, or text printed to standard output. The out helper swaps System.out for an
 * in-memory UTF-8 stream around a callable and restores it in a finally block, so a failing call
 * still leaves the console in place. The database test tags its log rows with a G1- prefix and
 * deletes them, along with yesterday's count row, in finally so reruns start clean.
 */
package com.elnolia.platform.util;

import static com.elnolia.platform.WebTestBase.scalar;
import static com.elnolia.platform.WebTestBase.sql;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.elnolia.platform.common.GenID;
import com.elnolia.platform.common.action.Show_Sys_Action;
import com.elnolia.platform.system.action.LoginCountTimmerTask;

/** The command-line tools and demo mains. */
public class CommandLineToolsTest {

	/** What run prints on standard output. */
	private static String out(Callable<?> run) throws Exception {
		// Keep the real stream so it can be put back even if run throws.
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before it is read.
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try {
			run.call();
		} finally {
			System.setOut(old);
		}
		// Decoding with UTF-8 matches the encoding given to the PrintStream, so Chinese text in
		// the output compares correctly.
		return b.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void loginCountOfYesterday() throws Exception {
		LocalDate y = LocalDate.now().minusDays(1);
		// Selects yesterday's row in the count table through its separate numeric year, month and
		// day columns.
		String day = " WHERE YEAR = " + y.getYear() + " AND MONTH = " + y.getMonthValue() + " AND DAY = " + y.getDayOfMonth();
		String log = "INSERT INTO TS_LOG (LOGID, OPNO, OPTIME, OPERATETYPE) VALUES (?, ?, ?, ?)";
		// Clear any count already stored for yesterday so the first run starts from no row.
		sql("DELETE FROM TS_LOGIN_COUNT" + day);
		try {
			// Only the logins at both bounds of yesterday should count: G1-3 is a logout, and G1-4
			// and G1-5 fall on the next and previous days.
			sql(log, "G1-1", "G1A", y + " 00:00:00", "login");
			sql(log, "G1-2", "G1A", y + " 23:59:59", "login");
			sql(log, "G1-3", "G1B", y + " 12:00:00", "logout");
			sql(log, "G1-4", "G1C", y.plusDays(1) + " 00:00:00", "login");
			sql(log, "G1-5", "G1D", y.minusDays(1) + " 23:59:59", "login");
			// The expected count is read from TS_LOG rather than written as a literal, so any
			// other logins already logged for yesterday are included; with none, it is 2.
			int want = ((Number) scalar("SELECT COUNT(DISTINCT OPNO) FROM TS_LOG WHERE OPERATETYPE = 'login'"
					+ " AND DATE(OPTIME) = ?", y.toString())).intValue();
			LoginCountTimmerTask.main(new String[0]);
			assertEquals(want, scalar("SELECT LOGIN_NUMBER FROM TS_LOGIN_COUNT" + day));
			// A new operator logs in after the first run, so the second run has to raise the
			// stored number.
			sql(log, "G1-6", "G1E", y + " 08:00:00", "login");
			LoginCountTimmerTask.main(new String[0]);
			// Still one row, so a rerun updates yesterday's count instead of adding another row.
			assertEquals(1L, scalar("SELECT COUNT(*) FROM TS_LOGIN_COUNT" + day));
			assertEquals(want + 1, scalar("SELECT LOGIN_NUMBER FROM TS_LOGIN_COUNT" + day));
		} finally {
			sql("DELETE FROM TS_LOG WHERE LOGID LIKE 'G1-%'");
			sql("DELETE FROM TS_LOGIN_COUNT" + day);
		}
	}

	@Test
	public void connectionsLeftOpen() throws Exception {
		File f = File.createTempFile("catalina", ".out");
		try {
			String open = "INFO DBConn - 打开了一个数据库连接... [default] ", close = "INFO DBConn - 关闭了一个数据库连接... ";
			// Connections 0 and 1 are closed, and so is 4, while 3 and 7 are opened and never
			// closed; "other" is an unrelated line.
			Files.writeString(f.toPath(), String.join("\n", close + 0, open + 1, close + 1, open + 3, open + 4, "other", close + 4, open + 7, ""));
			// The open connections are expected in log order, one per line; stripping carriage
			// returns makes the check independent of the platform line separator.
			assertEquals("3\n7\n", out(() -> {
				LogAnalyse.analyse(f.getPath());
				return null;
			}).replace("\r", ""));
		} finally {
			f.delete();
		}
		// If analyse threw for a missing file, the test would fail here.
		LogAnalyse.analyse(f.getPath() + ".missing"); // reported, not thrown
	}

	@Test
	public void deployCopiesNewAndChangedFiles() throws Exception {
		// The _tmp and _deploy directories sit beside the source directory; the tool creates them,
		// and finally removes them.
		File base = Files.createTempDirectory("g3").toFile(), tmp = new File(base + "_tmp"), deploy = new File(base + "_deploy");
		try {
			FileUtils.write(new File(base, "a.txt"), "a1", "UTF-8");
			FileUtils.write(new File(base, "sub/b.txt"), "b1", "UTF-8");
			FileUtils.write(new File(base, ".hidden"), "h", "UTF-8");
			DeployerUtil.main(new String[] { base.getPath() });
			assertEquals("b1", FileUtils.readFileToString(new File(tmp, "sub/b.txt"), "UTF-8"));
			assertTrue(new File(deploy, "a.txt").isFile() && new File(deploy, "sub/b.txt").isFile());
			// Dot-files are not copied.
			assertFalse(new File(tmp, ".hidden").exists());

			FileUtils.write(new File(base, "a.txt"), "a2", "UTF-8");
			// Moving the timestamp a minute ahead makes the change visible even when both writes
			// fall within the same file-time resolution.
			new File(base, "a.txt").setLastModified(System.currentTimeMillis() + 60000);
			FileUtils.write(new File(base, "sub/c.txt"), "c1", "UTF-8");
			DeployerUtil.main(new String[] { base.getPath() });
			assertEquals("a2", FileUtils.readFileToString(new File(tmp, "a.txt"), "UTF-8"));
			assertEquals("a2", FileUtils.readFileToString(new File(deploy, "a.txt"), "UTF-8"));
			assertTrue(new File(deploy, "sub/c.txt").isFile());
			// After the second run, deploy holds only the changed a.txt and the new c.txt, while
			// tmp keeps the full copy.
			assertFalse(new File(deploy, "sub/b.txt").exists());
		} finally {
			for (File d : new File[] { base, tmp, deploy }) {
				FileUtils.deleteDirectory(d);
			}
		}
	}

	@Test
	public void demoMainsRun() throws Exception {
		String s = out(() -> {
			GenID.main(null);
			DESPlus.main(null);
			ComparatorUtil.main(null);
			Show_Sys_Action.main(null);
			return null;
		});
		assertTrue(s, s.matches("(?s)(\\d{19}\n){100}.*解密后的数据:示例文本\n3\n3\n2\n1\n.*"));
	}
}
