/*
 * Pins the output of Utlis's string helpers with concrete examples: digit grouping, literal
 * splitting, substitution at each '#', clock-style timers and worded durations.
 */
package dnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The text helpers that prices, timers, server lists and Caption's templates rest on.
 */
public class UtlisTest {

	@Test
	public void numbersAreGroupedWithDotsAndOtherTextStays() {
		assertEquals("1.234.567", Utlis.numberFormat(1234567));
		// A numeric string is grouped as a number would be, while text that is not a number is
		// returned as it is.
		assertEquals("1.500", Utlis.numberFormat("1500"));
		assertEquals("x2", Utlis.numberFormat("x2"));
	}

	@Test
	public void splitTakesTheDelimiterLiterallyAndKeepsEmptyParts() {
		// The delimiter is matched as plain text rather than as a regular expression, so "|"
		// splits. Two adjacent delimiters leave an empty part between them.
		assertArrayEquals(new String[] {"S1=1:127.0.0.1:5001:0", "", "100"}, Utlis.split("S1=1:127.0.0.1:5001:0||100", "|"));
	}

	@Test
	public void replaceAllPutsTheValueAtEveryHash() {
		assertEquals("Phí: 1.000 bạc, 1.000", Utlis.replaceAll("Phí: # bạc, #", "1.000"));
		// names may hold any character of mFont.charset, "$" and "\\" among them
		assertEquals("Mời A$1\\ vào bang?", Utlis.replaceAll("Mời # vào bang?", "A$1\\"));
	}

	@Test
	public void timersShowMinutesUnderAnHourAndHoursFromOne() {
		// 65 s gives 01:05. 3725 s is 1 h 2 min 5 s, so the hours field appears. Negative input is
		// clamped to 00:00.
		assertEquals("01:05", Utlis.formatTime(65));
		assertEquals("01:02:05", Utlis.formatTime(3725));
		assertEquals("00:00", Utlis.formatTime(-5));
	}

	@Test
	public void textTimesShowTheLargestUnitsThatAreNotZero() {
		// 7500 s is 2 h 5 min. 7230 s is 2 h 0 min 30 s, yet only the hours show. 90000 s is 1 day
		// 1 h, and getSTRTimeFormSeconds shows only the day.
		assertEquals("2 giờ 5 phút", Utlis.getTextTimeFormSeconds(7500));
		assertEquals("2 giờ", Utlis.getTextTimeFormSeconds(7230));
		assertEquals("1 ngày", Utlis.getSTRTimeFormSeconds(90000));
		assertEquals("30 giây", Utlis.getTextTimeFormSeconds(30));
	}
}
