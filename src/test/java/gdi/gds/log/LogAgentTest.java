/*
 * Checks the keyed log agent. getInstance shares one agent per key until killInstance, messages
 * below the minimum level are dropped and the rest go to every added writer, and removeWriter
 * closes its writer. Writers can also be added while another thread logs. Each test uses its own
 * key so agents and their writers stay apart between tests, and plainWriter turns off the time
 * prefix so whole output strings can be compared.
 */
package gdi.gds.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class LogAgentTest {

	/** Remembers that it was closed. */
	static class ClosingStream extends ByteArrayOutputStream {
		boolean closed;

		@Override
		public void close() {
			closed = true;
		}
	}

	/**
	 * With no time prefix a line is just LEVEL:message or LEVEL:Class --> message, so tests can
	 * compare exact strings.
	 */
	private static LogWriter plainWriter(ByteArrayOutputStream out) throws Exception {
		LogWriter writer = new LogWriter(out);
		writer.setPrintTime(false);
		return writer;
	}

	@Test
	void sameKeySharesAgentUntilKilled() {
		LogAgent agent = LogAgent.getInstance("agent-same");
		assertSame(agent, LogAgent.getInstance("agent-same"));
		LogAgent.killInstance("agent-same");
		assertNotSame(agent, LogAgent.getInstance("agent-same"));
	}

	@Test
	void dropsLessImportantAndFansOutTheRest() throws Exception {
		LogAgent la = LogAgent.getInstance("agent-filter");
		ByteArrayOutputStream one = new ByteArrayOutputStream();
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		la.addWriter(plainWriter(one));
		la.addWriter(plainWriter(two));
		// WARNING lets warning and error through but not info, since a lower level value is more
		// important.
		la.setMinLogLevel(LogLevel.WARNING);
		la.info("dropped");
		la.warning("C", "at");
		la.error("above");
		assertEquals("WARNING:C --> at\nERROR:above\n", one.toString());
		// Both writers got the same text, so each message reached every writer.
		assertEquals(one.toString(), two.toString());
	}

	@Test
	void levelHelpersEndTheLineAndWriteDoesNot() throws Exception {
		LogAgent la = LogAgent.getInstance("agent-lines");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		la.addWriter(plainWriter(out));
		la.setMinLogLevel(LogLevel.INFO);
		// write prints at INFO and ends no line, so the next message follows directly, giving
		// INFO:aSEVERE:b.
		la.write("a");
		la.severe("b");
		la.system("C", "c");
		assertEquals("INFO:aSEVERE:b\nSYSTEM:C --> c\n", out.toString());
	}

	@Test
	void removeWriterClosesAndDropsIt() throws Exception {
		LogAgent la = LogAgent.getInstance("agent-remove");
		ClosingStream out = new ClosingStream();
		LogWriter writer = new LogWriter(out);
		la.addWriter(writer);
		la.removeWriter(writer);
		// The writer's stream was closed by removeWriter itself, not by the test.
		assertTrue(out.closed);
		assertTrue(la.getAllWriters().isEmpty());
	}

	@Test
	void writesWhileAnotherThreadAddsWriters() throws Exception {
		final LogAgent la = LogAgent.getInstance("agent-threads");
		la.setMinLogLevel(LogLevel.INFO);
		la.addWriter(plainWriter(new ByteArrayOutputStream()));
		Thread adder = new Thread() {
			@Override
			public void run() {
				try {
					// 2000 additions give the main thread's loop time to log while the writer list
					// keeps changing.
					for (int i = 0; i < 2000; i++)
						la.addWriter(plainWriter(new ByteArrayOutputStream()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		adder.start();
		// If logging over the writers failed during a concurrent addition, info would throw here
		// and fail the test.
		while (adder.isAlive())
			la.info("x");
		adder.join();
		// The first writer plus the 2000 added by the thread, so no addition was lost.
		assertEquals(2001, la.getAllWriters().size());
	}
}
