/*
 * Tests small static helpers on their own: time zone lookup by code and by state, enum lookup by
 * index, menu button position, array-to-list conversion, and CronUtility's process check against
 * real sleep processes.
 */
package net.raldarel.common.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import net.raldarel.common.data.TimeZones;
import net.raldarel.common.util.MenuBarUtility.MenuButtonType;

import org.junit.Test;

public class SmallHelpersTest {

	private enum Size { SMALL, MEDIUM, LARGE }

	@Test
	public void timeZonesByCodeAndState() {
		assertEquals("US/Eastern", TimeZones.getTimeZones("EST").getID());
		// Only the standard code is known; the daylight code gives null rather than a zone.
		assertNull(TimeZones.getTimeZones("EDT"));
		Map<String, String> byState = TimeZones.getTimezonesByState();
		assertEquals(51, byState.size());
		assertEquals("US/Mountain", TimeZones.getTimeZones(byState.get("AZ")).getID());
		assertEquals("US/Pacific", TimeZones.getTimeZones(byState.get("CA")).getID());
		// Each state's value must itself be a code that getTimeZones accepts; the code is used as
		// the failure message.
		for (String code : byState.values()) {
			assertNotNull(code, TimeZones.getTimeZones(code));
		}
	}

	@Test
	public void enumsMenusAndLists() {
		assertEquals(Size.MEDIUM, EnumUtility.getEnum(Size.values(), 1));
		// An index outside 0 to length-1 gives null rather than an exception: 3 is one past LARGE.
		assertNull(EnumUtility.getEnum(Size.values(), 3));
		assertNull(EnumUtility.getEnum(Size.values(), -1));

		assertEquals(MenuButtonType.BEGINNING, MenuBarUtility.getMenuButtonType(0, 3));
		assertEquals(MenuButtonType.MIDDLE, MenuBarUtility.getMenuButtonType(1, 3));
		assertEquals(MenuButtonType.END, MenuBarUtility.getMenuButtonType(2, 3));
		// With a single button, index 0 is both first and last, and it comes back as BEGINNING.
		assertEquals(MenuButtonType.BEGINNING, MenuBarUtility.getMenuButtonType(0, 1));

		assertEquals(Arrays.asList("a", "b"), ConversionUtility.listToArray(new String[] { "a", "b" }));
	}

	@Test
	public void processRunningNeedsTwoProcessesOfTheName() throws Exception {
		// A duration such as 712345.25 seconds makes the command line unique to this run and
		// outlives the test, so only these two processes carry it.
		String name = "7" + System.nanoTime() % 100000 + ".25";
		Process first = new ProcessBuilder("sleep", name).start();
		Process second = new ProcessBuilder("sleep", name).start();
		try {
			assertTrue(CronUtility.isProcessRunning(name));
			second.destroy();
			second.waitFor();
			// With only one of the two processes left, the check reports false.
			assertFalse(CronUtility.isProcessRunning(name));
		} finally {
			first.destroy();
			second.destroy();
		}
	}
}
