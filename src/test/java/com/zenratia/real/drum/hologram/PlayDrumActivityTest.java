/*
 * Exercises the drum screen as started from MainActivity's Play button. launch() and open() build
 * it from that intent and idle the main looper. The helpers reach private state by reflection
 * (instrumentArray, recorder, the static mcam), fake multi-finger touches, pick menu items through
 * the options panel, and answer the theme and camera dialogs. Tests cover hitting drums, the
 * hit-test bounds, theme and camera choices and how they are saved, and the camera preview's life
 * alongside the surface. Recording tests cover the countdown, recorder state, output file naming,
 * and how stopping or leaving ends a take. idle() is shared with AudioPlayTest.
 */
package com.zenratia.real.drum.hologram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The drum screen as MainActivity's Play button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayDrumActivityTest {

	/**
	 * Returns the controller rather than the activity so tests can drive pause, stop, restart and
	 * destroy; the idle after setup runs work the screen posted while starting.
	 */
	static ActivityController<Play_DrumActivity> launch() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.findViewById(R.id.buttonPlayDrum).performClick();
		Intent drum = shadowOf(home).getNextStartedActivity();
		ActivityController<Play_DrumActivity> controller = Robolectric
				.buildActivity(Play_DrumActivity.class, drum).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static Play_DrumActivity open() {
		return launch().get();
	}

	private static Instrument instrument(Play_DrumActivity activity, int index) {
		// The tests rely on the order of this private array: index 7 is the snare and index 8 the
		// first kick.
		Instrument[] instruments = ReflectionHelpers.getField(activity, "instrumentArray");
		return instruments[index];
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Gives the view's middle in window coordinates, the same frame that Instrument compares
		// against.
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	/**
	 * xy holds x,y pairs, one per pointer, with pointer ids 0, 1 and so on. The event goes through
	 * dispatchTouchEvent, the way the window delivers it.
	 */
	private static void touch(Play_DrumActivity activity, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// After the pointer arrays come meta and button state 0, x and y precision 1, then device
		// id, edge flags, source and flags, all 0.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Picks a menu item as a user would, through the window's options panel. */
	private static void select(Play_DrumActivity activity, int menuItem) {
		// Fails the test when no menu item with that id handles the action; the idle lets any
		// dialog the item opens finish showing.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL,
				menuItem, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a choice in the theme or camera dialog and closes it with OK or Cancel. */
	private static void choose(int which, int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// which is the row in the single-choice list; in the camera dialog, 0 is On and 1 is Off.
		shadowOf(dialog).clickOnItem(which);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a choice in the theme or camera dialog, then leaves it with the back key. */
	private static void chooseThenBack(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		// The back key cancels the dialog instead of pressing a button.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(int seconds) {
		// Moves the main looper's clock on by that many seconds, running every delayed task that
		// falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static MediaRecorder recorder(Play_DrumActivity activity) {
		return ReflectionHelpers.getField(activity, "recorder");
	}

	private static int backgroundOf(Play_DrumActivity activity, int view) {
		return shadowOf(activity.findViewById(view).getBackground()).getCreatedFromResId();
	}

	@Test
	public void touchPlaysTheDrumUnderEachFingerAndNothingElsewhere() {
		Play_DrumActivity activity = open();
		ImageView snare = (ImageView) activity.findViewById(R.id.imgSnareDrum);
		ImageView kick = (ImageView) activity.findViewById(R.id.imgKickDrum1Drum);
		int[] s = centre(snare);
		int[] k = centre(kick);

		touch(activity, MotionEvent.ACTION_DOWN, s[0], s[1]);
		// The second pointer goes down on the kick while the first stays on the snare; the pointer
		// index sits in the action's upper bits.
		touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				s[0], s[1], k[0], k[1]);

		assertTrue(shadowOf(instrument(activity, 7).soundPool).wasResourcePlayed(R.raw.snare_side));
		assertTrue(shadowOf(instrument(activity, 8).soundPool).wasResourcePlayed(R.raw.kick_a));
		assertTrue(snare.getAnimation() != null && kick.getAnimation() != null);

		int[] at = new int[2];
		snare.getLocationInWindow(at);
		// One pixel left of the snare's left edge, on its middle row.
		touch(activity, MotionEvent.ACTION_DOWN, at[0] - 1, s[1]);
		for (int i = 0; i < Play_DrumActivity.INST_ARRAY_SIZE; i++) {
			List<?> played = ReflectionHelpers.getField(shadowOf(instrument(activity, i).soundPool),
					"playedSounds");
			// Exactly one play each for 7 and 8. The second event did not replay the snare under
			// the first finger, and the touch off the edge played nothing.
			assertEquals(i == 7 || i == 8 ? 1 : 0, played.size());
		}
	}

	@Test
	public void instrumentHitTestCoversExactlyItsViewInTheWindow() {
		Play_DrumActivity activity = open();
		Instrument snare = instrument(activity, 7);
		View view = snare.getImageView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int right = at[0] + view.getWidth();
		// right and bottom are one past the last pixel, so the checks below show the area is
		// half-open: a view at x 100 with width 50 covers 100 to 149.
		int bottom = at[1] + view.getHeight();

		assertTrue(snare.isInsideViewCoords(at[0], at[1]));
		assertTrue(snare.isInsideViewCoords(right - 1, bottom - 1));
		assertFalse(snare.isInsideViewCoords(at[0] - 1, at[1]));
		assertFalse(snare.isInsideViewCoords(right, at[1]));
		assertFalse(snare.isInsideViewCoords(at[0], at[1] - 1));
		assertFalse(snare.isInsideViewCoords(at[0], bottom));
	}

	@Test
	public void themeOkRecoloursTheKitAndIsSavedWhileCancelKeepsIt() {
		Play_DrumActivity activity = open();
		assertEquals(R.drawable.snare_red, backgroundOf(activity, R.id.imgSnareDrum));

		select(activity, R.id.select_theme);
		// Row 4 with OK turns the kit golden, and both the snare and the second crash switch.
		choose(4, AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.drawable.snare_golden, backgroundOf(activity, R.id.imgSnareDrum));
		assertEquals(R.drawable.sim2_golden, backgroundOf(activity, R.id.imgCrash2Drum));

		select(activity, R.id.select_theme);
		// A pick followed by Cancel, or by the back key below, leaves the golden kit as it was.
		choose(0, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(R.drawable.kick_drum_golden, backgroundOf(activity, R.id.imgKickDrum2Drum));
		select(activity, R.id.select_theme);
		chooseThenBack(1);
		assertEquals(R.drawable.floor_golden, backgroundOf(activity, R.id.imgFloorDrum));

		// A new drum screen starts golden, so the OK choice was stored.
		assertEquals(R.drawable.tom3_golden, backgroundOf(open(), R.id.imgTom3Drum));
	}

	@Test
	public void cameraChoiceCoversOrShowsThePreviewAndIsSaved() {
		Play_DrumActivity activity = open();
		View black = activity.findViewById(R.id.imageView1Drum);
		// The covering view is hidden while the camera is on, which is the default.
		assertEquals(View.GONE, black.getVisibility());

		select(activity, R.id.select_camera);
		choose(1, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, black.getVisibility());
		// A new screen shows the cover too, so Off was saved.
		assertEquals(View.VISIBLE, open().findViewById(R.id.imageView1Drum).getVisibility());

		select(activity, R.id.select_camera);
		choose(0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, black.getVisibility());
		// The choice is saved as its row index under CURRENT_CAMERA in the default shared
		// preferences.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt("CURRENT_CAMERA", -1));
		select(activity, R.id.select_camera);
		chooseThenBack(1);
		assertEquals(View.GONE, black.getVisibility());
	}

	@Test
	public void surfaceCreationStartsThePreviewAndItsDestructionReleasesTheCamera() {
		Play_DrumActivity activity = open();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(android.view.SurfaceView) activity.findViewById(R.id.camera_surfaceDrum))
				.getFakeSurfaceHolder();
		// Calls the holder's first registered callback by hand to play out the surface's life.
		SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();

		callback.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getStaticField(Play_DrumActivity.class, "mcam");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(holder, shadowOf(camera).getPreviewDisplay());

		select(activity, R.id.select_camera);
		choose(1, AlertDialog.BUTTON_POSITIVE);
		// Turning the camera off releases the open camera at once.
		assertTrue(shadowOf(camera).isReleased());
		callback.surfaceDestroyed(holder);
		callback.surfaceCreated(holder);
		// A surface created while the camera is off opens no camera.
		assertNull(ReflectionHelpers.getStaticField(Play_DrumActivity.class, "mcam"));
		select(activity, R.id.select_camera);
		choose(0, AlertDialog.BUTTON_POSITIVE);
		camera = ReflectionHelpers.getStaticField(Play_DrumActivity.class, "mcam");
		// Turning it back on opens a fresh camera that is previewing without a new surface
		// callback.
		assertTrue(shadowOf(camera).isPreviewing());

		callback.surfaceDestroyed(holder);
		assertTrue(shadowOf(camera).isReleased());
		// Destroying the surface releases the camera and clears the static field.
		assertNull(ReflectionHelpers.getStaticField(Play_DrumActivity.class, "mcam"));
	}

	@Test
	public void recordingCountsDownRecordsThenOffersThePlayer() throws Exception {
		Play_DrumActivity activity = open();
		select(activity, R.id.start_reco);
		// Starting swaps the menu's start item for its stop item and shows the countdown view.
		assertFalse(activity.menu_rec_start.isVisible());
		assertTrue(activity.menu_rec_stop.isVisible());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.timerDrum).getVisibility());

		// Six seconds outlast the countdown; after that, a microphone recorder is writing to
		// outputFile and the countdown view is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		MediaRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(activity.outputFile, shadow.getOutputPath());
		assertEquals(View.GONE, activity.findViewById(R.id.timerDrum).getVisibility());

		select(activity, R.id.stop_reco);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertEquals("Record completed...", ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btyesDrum).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(Audio_play.class.getName(), player.getComponent().getClassName());
		assertEquals(activity.outputFile, player.getStringExtra("path"));

		File first = new File(activity.outputFile);
		// With the first take's file now present, the next take is named audio1.3gp in the same
		// folder.
		assertTrue(first.createNewFile());
		select(activity, R.id.start_reco);
		idle(6);
		assertEquals(new File(first.getParent(), "audio1.3gp").getAbsolutePath(),
				shadowOf(recorder(activity)).getOutputPath());

		activity.recordDialog();
		// No in the record dialog goes back to the home screen and closes this one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnoDrum).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stopDuringTheCountdownOrLeavingTheScreenEndsTheRecording() {
		Play_DrumActivity activity = open();
		select(activity, R.id.start_reco);
		idle(2);
		// Stopping two seconds into the countdown means that even six seconds later no recorder
		// exists.
		select(activity, R.id.stop_reco);
		idle(6);
		assertNull(recorder(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.timerDrum).getVisibility());

		ActivityController<Play_DrumActivity> drum = launch();
		select(drum.get(), R.id.start_reco);
		idle(6);
		MediaRecorder recording = recorder(drum.get());
		drum.get().onBackPressed();
		drum.pause().stop().destroy();
		// Back and a full teardown mid-take release the recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recording).getState());

		drum = launch();
		select(drum.get(), R.id.start_reco);
		idle(2);
		drum.get().onBackPressed();
		drum.pause().stop().destroy();
		idle(6);
		// Leaving during the countdown also keeps the recorder from ever being made.
		assertNull(recorder(drum.get()));
	}

	@Test
	public void startingAgainAfterLeavingMidTakeStopsTheRunningRecorder() {
		ActivityController<Play_DrumActivity> drum = launch();
		select(drum.get(), R.id.start_reco);
		idle(6);
		MediaRecorder first = recorder(drum.get());
		// Leaving and coming back mid-take shows the start item again.
		drum.pause().stop().restart().start().resume();
		assertTrue(drum.get().menu_rec_start.isVisible());

		select(drum.get(), R.id.start_reco);
		idle(6);
		// Starting again releases the earlier recorder and records with a new one.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(drum.get())).getState());
	}

	@Test
	public void recordingFileIsNamedFromTheFolderCountPrivateWhenUnmounted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File privateFolder = new File(app.getDir("Drums", Context.MODE_PRIVATE), "Recordings");
		// Before external storage is marked mounted, the file goes in the app's private Drums
		// directory, under Recordings, which gets created.
		assertEquals(new File(privateFolder, "audio.3gp").getAbsolutePath(), open().outputFile);
		assertTrue(privateFolder.isDirectory());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "Drums/Recordings");
		assertTrue(folder.mkdirs());
		for (int i = 0; i < 3; i++) {
			new File(folder, "take" + i).mkdir();
		}
		// Three entries already in the folder give the name audio3.3gp, since the number is the
		// folder's entry count.
		assertEquals(new File(folder, "audio3.3gp").getAbsolutePath(), open().outputFile);

		// An older take deleted: the count names a take that is still there, which stays.
		assertTrue(new File(folder, "audio3.3gp").createNewFile());
		// Now the folder holds take1, take2 and audio3.3gp, which is a count of 3 again.
		assertTrue(new File(folder, "take0").delete());
		Play_DrumActivity activity = open();
		select(activity, R.id.start_reco);
		idle(6);
		// Starting a take moves past the existing audio3.3gp to audio4.3gp.
		assertEquals(new File(folder, "audio4.3gp").getAbsolutePath(),
				shadowOf(recorder(activity)).getOutputPath());
	}

	@Test
	public void backGoesHome() {
		Play_DrumActivity activity = open();
		// Back opens the home screen and finishes the drum screen.
		activity.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
