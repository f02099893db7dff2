/*
 * Exercises LogManager. It creates its folder, opens timestamped log files, prunes the older ones,
 * rolls to new files while running as a thread, and logs through the LogAgent that has its key.
 * Tests run in a JUnit temporary folder, each with its own key, so one test's agent and writers do
 * not reach another. Several tests sleep a few milliseconds between files so the millisecond
 * stamps in the names differ and sort by age.
 */
package gdi.gds.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogManagerTest {

	@TempDir
	File dir;

	/**
	 * Files are named app, then a stamp, then .log; the eighth argument, 2, is the number of files
	 * kept, as keepsTheNewestFiles shows.
	 */
	private LogManager manager(String key, String path, String pattern) throws Exception {
		return new LogManager(key, path, "app", ".log", pattern, 1024, 200, 2, 1, LogLevel.INFO);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * System.setProperty refuses a null value, so a property that was absent is cleared instead.
	 */
	private static void restore(String key, String value) {
		if (null == value)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	@Test
	void createsFolderAndTimestampedFile() throws Exception {
		File logs = new File(dir, "a/logs");
		manager("manager-millis", logs.getPath(), LogManager.PATTERN_TIME_MILLISEC);
		String[] names = logs.list();
		assertEquals(1, names.length);
		// Thirteen digits fit a millisecond epoch stamp.
		assertTrue(names[0].matches("app\\d{13}\\.log"), names[0]);
		// The manager logs the opening of each file into that file, with its full path.
		assertTrue(read(new File(logs, names[0])).contains("INFO:gdi.gds.log.LogManager --> Opened new log file: "
				+ logs.getPath() + "/" + names[0] + "\n"));

		File other = new File(dir, "other");
		// An unknown pattern name falls back to a year_month_day_@_hour_minute_second stamp.
		manager("manager-date", other.getPath(), "NO_SUCH_PATTERN");
		assertTrue(other.list()[0].matches("app\\d{4}_\\d{2}_\\d{2}_@_\\d{2}_\\d{2}_\\d{2}\\.log"), other.list()[0]);
	}

	@Test
	void refusesNullPathAndPlainFile() throws Exception {
		// Both a null path and a path naming an existing plain file fail with
		// NullPointerException.
		File plain = new File(dir, "plain");
		assertTrue(plain.createNewFile());
		assertThrows(NullPointerException.class, () -> manager("manager-null", null, LogManager.PATTERN_TIME_MILLISEC));
		assertThrows(NullPointerException.class, () -> manager("manager-plain", plain.getPath(), LogManager.PATTERN_TIME_MILLISEC));
	}

	@Test
	void opensFileWithoutUserCountry() throws Exception {
		String country = System.getProperty("user.country");
		String region = System.getProperty("user.region");
		// With no user country or region set, opening a file must still succeed.
		System.clearProperty("user.country");
		System.clearProperty("user.region");
		try {
			manager("manager-locale", dir.getPath(), LogManager.PATTERN_DATE_LONG);
		} finally {
			restore("user.country", country);
			restore("user.region", region);
		}
		assertEquals(1, dir.list().length);
	}

	@Test
	void keepsTheNewestFiles() throws Exception {
		// a maximum size below the file count
		LogManager manager = new LogManager("manager-retention", dir.getPath(), "app", ".log",
				LogManager.PATTERN_TIME_MILLISEC, 1024, 1, 2, 1, LogLevel.INFO);
		String first = dir.list()[0];
		Thread.sleep(5);
		// Each new file beyond the kept count of 2 makes the oldest go, so after three files the
		// first is gone.
		manager.createNewLogFile();
		Thread.sleep(5);
		manager.createNewLogFile();
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		// Millisecond names sort by age, so both survivors come after the first.
		assertTrue(first.compareTo(names[0]) < 0);

		// the oldest file deleted by hand still makes room
		assertTrue(new File(dir, names[0]).delete());
		Thread.sleep(5);
		// After the manual deletion, two more files still leave exactly two on disk.
		manager.createNewLogFile();
		Thread.sleep(5);
		manager.createNewLogFile();
		assertEquals(2, dir.list().length);

		// a count below 1 keeps every file
		File all = new File(dir, "all");
		LogManager unlimited = new LogManager("manager-unlimited", all.getPath(), "app", ".log",
				LogManager.PATTERN_TIME_MILLISEC, 1024, 200, 0, 1, LogLevel.INFO);
		Thread.sleep(5);
		unlimited.createNewLogFile();
		// The constructor's file plus one more; with a count of 0 nothing was pruned.
		assertEquals(2, all.list().length);
	}

	@Test
	void keepsRollingWithAWriterAddedAfter() throws Exception {
		// The test takes the agent under the manager's key, so its writer receives the manager's
		// own messages.
		LogAgent la = LogAgent.getInstance("manager-rolling");
		LogManager manager = manager("manager-rolling", dir.getPath(), LogManager.PATTERN_TIME_MILLISEC);
		LogAgentTest.ClosingStream out = new LogAgentTest.ClosingStream();
		la.addWriter(new LogWriter(out));
		// As a thread, the manager rolls to new files while the loop keeps logging.
		new Thread(manager).start();
		try {
			// The loop stops at two roll messages (split then yields three parts) or after 50
			// rounds of 200 ms. The first file's message was logged before this writer was added,
			// so it is not counted.
			for (int i = 0; i < 50 && out.toString().split("Opened new log file").length < 3; i++) {
				la.info("Test", "a line of about one hundred bytes with its time and level in front of it");
				Thread.sleep(200);
			}
			assertEquals(3, out.toString().split("Opened new log file").length);
			// Retention keeps at most two files, however many rolls happened.
			assertTrue(dir.list().length <= 2);
		} finally {
			// finalize is called directly so the agent's writers are closed even if an assertion
			// fails.
			manager.finalize();
		}
	}

	@Test
	void finalizeClosesAndDropsEveryWriter() throws Exception {
		LogAgent la = LogAgent.getInstance("manager-finalize");
		LogManager manager = manager("manager-finalize", dir.getPath(), LogManager.PATTERN_TIME_MILLISEC);
		LogAgentTest.ClosingStream out = new LogAgentTest.ClosingStream();
		la.addWriter(new LogWriter(out));
		// The writer was added by the test, not the manager, yet finalize closes and drops it too.
		manager.finalize();
		assertTrue(la.getAllWriters().isEmpty());
		assertTrue(out.closed);
	}
}
