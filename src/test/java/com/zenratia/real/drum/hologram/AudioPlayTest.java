/*
 * Drives the recording player from the drum screen's record dialog. open() builds the drum screen,
 * taps Yes, and starts Audio_play with the intent that tap produced, after telling the shadow
 * media player that the file lasts 180 000 ms. Each test then taps the play button, drags the seek
 * bar, or uses close, Back and share. The checks cover the button's background drawable, the time
 * labels, the player's state read by reflection, toasts and started intents. Looper time is
 * advanced with PlayDrumActivityTest.idle, so playback progress follows the scheduler rather than
 * the wall clock.
 */
package com.zenratia.real.drum.hologram;

import static com.zenratia.real.drum.hologram.PlayDrumActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The player as the record dialog's Yes opens it, on a recording of three minutes. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {

	private static Audio_play open() {
		Play_DrumActivity drum = PlayDrumActivityTest.open();
		drum.recordDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.btyesDrum).performClick();
		Intent player = shadowOf(drum).getNextStartedActivity();
		// The duration must be registered for this exact path before the activity is built; the
		// second argument is a preparation delay of zero.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getStringExtra("path")),
				new ShadowMediaPlayer.MediaInfo(180_000, 0));
		return Robolectric.buildActivity(Audio_play.class, player).setup().get();
	}

	private static MediaPlayer player(Audio_play activity) {
		// Reads the private field named play; renaming it in Audio_play breaks every test here.
		return ReflectionHelpers.getField(activity, "play");
	}

	private static int background(Audio_play activity) {
		return shadowOf(activity.findViewById(R.id.imageButton1Drum).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void playButtonPlaysShowsTimesAndPauses() {
		Audio_play activity = open();
		assertEquals(R.drawable.img_btn_play, background(activity));

		long tapped = System.nanoTime();
		activity.findViewById(R.id.imageButton1Drum).performClick();
		// Starting playback must return within two seconds of real time.
		assertTrue(System.nanoTime() - tapped < 2_000_000_000L);
		assertEquals(R.drawable.img_btn_pause, background(activity));
		assertTrue(player(activity).isPlaying());
		idle(45);
		assertEquals("0:45", ((TextView) activity.findViewById(R.id.textView1Drum)).getText().toString());
		assertEquals("3:00", ((TextView) activity.findViewById(R.id.textView2Drum)).getText().toString());
		// 45 s of a 180 s file gives 45 * 100 / 180 = 25 per cent.
		assertEquals(25, ((SeekBar) activity.findViewById(R.id.seekBar1Drum)).getProgress());

		activity.findViewById(R.id.imageButton1Drum).performClick();
		assertEquals(R.drawable.img_btn_play, background(activity));
		assertFalse(player(activity).isPlaying());

		MediaPlayer paused = player(activity);
		int pausedAt = paused.getCurrentPosition();
		activity.findViewById(R.id.imageButton1Drum).performClick();
		// Resuming keeps the paused MediaPlayer and its position, since no looper time passes
		// between the pause and this check.
		assertSame(paused, player(activity));
		assertTrue(paused.isPlaying());
		assertTrue(pausedAt >= 45_000);
		assertEquals(pausedAt, paused.getCurrentPosition());
	}

	@Test
	public void aRecordingThatCannotBeReadIsReportedAndNothingPlays() {
		Audio_play activity = open();
		// Registered after open(), so only playback of this path fails, and it fails at the tap
		// below.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity.path),
				new IOException("unreadable"));
		activity.findViewById(R.id.imageButton1Drum).performClick();
		idle(1);
		assertEquals(R.drawable.img_btn_play, background(activity));
		assertEquals("Could not play the recording", ShadowToast.getTextOfLatestToast());
		assertFalse(player(activity).isPlaying());
	}

	@Test
	public void lettingGoOfTheBarSeeksToItsShareAndPlaybackFinishes() {
		Audio_play activity = open();
		activity.findViewById(R.id.imageButton1Drum).performClick();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar1Drum);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

		listener.onStartTrackingTouch(bar);
		bar.setProgress(50);
		// Only letting go seeks: 50 per cent of 180 000 ms gives 90 000 ms.
		listener.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90_000, player(activity).getCurrentPosition());

		// 90 s remain after the seek; 91 s carries playback past the end.
		idle(91);
		assertEquals("Finished", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeAndBackStopPlaybackAndCloseTheScreen() {
		Audio_play activity = open();
		activity.findViewById(R.id.imageButton1Drum).performClick();
		activity.findViewById(R.id.textcloseDrum).performClick();
		assertFalse(player(activity).isPlaying());
		assertTrue(activity.isFinishing());

		// A fresh screen is needed, since the first one is finishing.
		activity = open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOffersTheFileThroughAChooser() {
		Audio_play activity = open();
		activity.findViewById(R.id.imageButtonShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Sound File", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		// The stream extra must be a file Uri of the very path being played.
		assertEquals(Uri.fromFile(new File(activity.path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
