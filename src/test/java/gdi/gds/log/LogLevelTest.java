/*
 * Checks that levels run from SYSTEM, with the lowest and most important value, down to INFO, and
 * that equals compares values only.
 */
package gdi.gds.log;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LogLevelTest {

	@Test
	void lowerValueIsMoreImportantAndEqualsComparesValues() {
		assertTrue(LogLevel.SYSTEM.getValue() < LogLevel.ERROR.getValue());
		assertTrue(LogLevel.ERROR.getValue() < LogLevel.SEVERE.getValue());
		assertTrue(LogLevel.SEVERE.getValue() < LogLevel.WARNING.getValue());
		assertTrue(LogLevel.WARNING.getValue() < LogLevel.INFO.getValue());
		// A level with another name but value 2 equals INFO.
		assertTrue(new LogLevel("OTHER", 2).equals(LogLevel.INFO));
		assertFalse(LogLevel.INFO.equals(LogLevel.WARNING));
		// A null argument gives false, not an exception.
		assertFalse(LogLevel.INFO.equals((LogLevel) null));
	}
}
