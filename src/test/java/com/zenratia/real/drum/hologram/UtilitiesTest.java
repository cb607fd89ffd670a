/*
 * Pins the player's time text and its conversions between playback position and seek-bar
 * percentage to fixed millisecond values.
 */
package com.zenratia.real.drum.hologram;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules behind the player's times and seek bar. */
public class UtilitiesTest {
	private final Utilities utils = new Utilities();

	@Test
	public void timerShowsHoursOnlyWhenThereAreAnyAndPadsSeconds() {
		assertEquals("1:02:05", utils.milliSecondsToTimer(3_725_000));
		assertEquals("1:05", utils.milliSecondsToTimer(65_000));
		// 45,999 ms shows as 0:45, so leftover milliseconds are dropped rather than rounded.
		assertEquals("0:45", utils.milliSecondsToTimer(45_999));
	}

	@Test
	public void percentageAndProgressCountWholeSeconds() {
		// The half second is dropped first, so this is 45 of 180 seconds, giving 25.
		assertEquals(25, utils.getProgressPercentage(45_500, 180_000));
		assertEquals(100, utils.getProgressPercentage(180_000, 180_000));
		// 180,500 ms is cut to 180 whole seconds, and 25 percent of that is 45 seconds.
		assertEquals(45_000, utils.progressToTimer(25, 180_500));
		assertEquals(0, utils.progressToTimer(0, 180_000));
	}
}
