/*
 * Checks LogWriter's line format with and without the time prefix, its refusal of a
 * FileOutputStream, its file size count, and that finalizing a console writer leaves System.out
 * usable.
 */
package gdi.gds.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogWriterTest {

	@TempDir
	File dir;

	@Test
	void writesTimeLevelClassnameAndMessage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LogWriter writer = new LogWriter(out);
		writer.write(LogLevel.WARNING, "Cls", "msg");
		// The default prefix is a bracketed eight-digit stamp, a bar, and HH:MM:SS_millis,
		// followed by a space.
		assertTrue(out.toString().matches("\\[\\d{8}\\|\\d{2}:\\d{2}:\\d{2}_\\d{3}\\] WARNING:Cls --> msg"), out.toString());

		out.reset();
		writer.setPrintTime(false);
		writer.writeln(LogLevel.INFO, "Cls", "a");
		// An empty class name drops the Class --> part, giving INFO:b.
		writer.write(LogLevel.INFO, "", "b");
		assertEquals("INFO:Cls --> a\nINFO:b", out.toString());
	}

	@Test
	void refusesFileOutputStream() {
		final File file = new File(dir, "x.log");
		// The plain and the sized constructor both reject a FileOutputStream; a file is given as a
		// File instead, as below.
		assertThrows(Exception.class, () -> new LogWriter(new FileOutputStream(file)));
		assertThrows(Exception.class, () -> new LogWriter(new FileOutputStream(file), 2048));
	}

	@Test
	void fileSizeFollowsFileAndIsZeroForStream() throws Exception {
		File file = new File(dir, "x.log");
		LogWriter writer = new LogWriter(file);
		writer.setPrintTime(false);
		writer.write(LogLevel.INFO, "", "abc");
		// 8 is the length of INFO:abc; write adds no newline.
		assertEquals(8, writer.getFileSize());
		assertEquals(file.length(), writer.getFileSize());

		LogWriter stream = new LogWriter(new ByteArrayOutputStream());
		stream.write(LogLevel.INFO, "", "abc");
		// A writer over a plain stream reports 0, as it has no file to measure.
		assertEquals(0, stream.getFileSize());
	}

	@Test
	void finalizingAConsoleWriterLeavesSystemOutOpen() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The no-argument writer prints to System.out, so redirecting it first captures that
		// output.
		System.setOut(new PrintStream(out));
		try {
			LogWriter console = new LogWriter();
			console.setPrintTime(false);
			console.writeln(LogLevel.INFO, "", "a");
			console.finalize();
			System.out.print("after");
			// Printing to a closed PrintStream would set its error flag, so a false result shows
			// finalize left it open.
			assertFalse(System.out.checkError());
		} finally {
			System.setOut(saved);
		}
		assertEquals("INFO:a\nafter", out.toString());
	}
}
