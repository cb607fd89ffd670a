/*
 * Resolves the package's launch intent, checks that it names MainActivity, and builds the home
 * screen from it twice. The first time it taps Play, expecting the drum screen to start and home
 * to finish; the second time it presses Back, expecting the exit screen.
 */
package com.zenratia.real.drum.hologram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher intent opens MainActivity, whose Play and Back lead on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsHomeWhosePlayAndBackLeadOn() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher entry comes from the app's manifest as the test runtime reads it.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		home.findViewById(R.id.buttonPlayDrum).performClick();
		assertEquals(Play_DrumActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		// A fresh instance, since Play left the first one finishing.
		home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		home.onBackPressed();
		assertEquals(ExitActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
