/*
 * Shows a tappable drum kit of thirteen instruments, with a camera preview or a black cover behind
 * it, and records microphone audio to a .3gp file. onCreate reads the saved camera and theme
 * choices from default SharedPreferences, colours the instrument views, wraps each one in an
 * Instrument and picks a free output file name. onTouchEvent maps each new finger to the first
 * instrument under it, which animates and plays its sound. The record menu item starts a 5-second
 * countdown whose onFinish starts a MediaRecorder; the stop item stops it and offers to open the
 * take in Audio_play. The picker fragments report choices back through onThemeSelect and
 * onCameraSelect, which save them and restyle the screen.
 */
package com.zenratia.real.drum.hologram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements both picker listeners so the fragments shown from the options menu can hand their
 * choice back to this activity.
 */
public class Play_DrumActivity extends Activity implements
ThemeSelectionListener,
CameraSelectionListener {

	/**
	 * Capacity of notaArray and playArray; tapInstrument shows a toast and calls stopPlaying once
	 * notaArraySize reaches it.
	 */
	public static final int 	MAX_NOTA_ARRAY_SIZE = 1024;
	/**
	 * Bundle key under which the current theme's ordinal goes to ThemeSelectFragment.
	 */
	public static final String 	KEY_CURR_THEME = "CurrentTheme";
	/**
	 * Bundle key under which the current camera choice's ordinal goes to CameraSelectFragment.
	 */
	public static final String 	KEY_CURR_CAMERA = "CurrentCamera";
	/**
	 * Number of instruments; valid instrument indexes run from 0 to 12, and tapAtCoordinates loops
	 * over exactly this many.
	 */
	static final int 			INST_ARRAY_SIZE = 13;
	static final String 		tag = "DrumsBeat";
	/**
	 * Countdown length in milliseconds before recording begins; 5 * 1000 gives 5 seconds.
	 */
	private final long startTime = 5 * 1000;
	/**
	 * Tick spacing of the countdown in milliseconds, so the on-screen number changes about once a
	 * second.
	 */
	private final long interval = 1 * 1000;
	/**
	 * Static, so the note buffers and their counts are shared by every instance of this activity
	 * in the process.
	 */
	public static Nota[] notaArray = new Nota[MAX_NOTA_ARRAY_SIZE];
	public static int notaArraySize = 0;
	public static Nota[] playArray = new Nota[MAX_NOTA_ARRAY_SIZE];
	public static int playArraySize = 0;
	/**
	 * Fades from fully opaque to fully transparent; onCreate sets its timing and repetition.
	 */
	private Animation blinkingAnimation = new AlphaAnimation(1, 0);
	private MediaRecorder record;
	private MediaPlayer play;
	private long recordingMoment;
	private ImageView imgLoad, imgSwitch;
	boolean isPresent;
	File destination;
	TextView text;
	RecordingCountDownTimer countDownTimer;
	MenuItem menu_rec_start;
	MenuItem menu_rec_stop;
	SharedPreferences share;
	SharedPreferences.Editor editor;
	/**
	 * The one open camera handle; null means no camera is open, which releaseCamera restores and
	 * onCameraSelect checks.
	 */
	private static	Camera mcam;
	private Camera_ONOFF mCurrCamera;

	/**
	 * Ordinals are what the preferences store: ON is 0 and OFF is 1.
	 */
	public enum Camera_ONOFF{ON,OFF}

	String outputFile;
	private Instrument[] instrumentArray = new Instrument[INST_ARRAY_SIZE];

	private boolean isRecording = false;
	private PlayRecorder playRecorder = null;
	private MediaRecorder recorder = null;
	/**
	 * Paired by index with file_exts: entry 0 is MPEG-4 with ".mp4", entry 1 is 3GPP with ".3gp".
	 */
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	private int currentFormat = 0;
	private String[] file_exts = { ".mp4", ".3gp" };
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
		}
	};
	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
		}
	};

	private ImageView imgCowBell;
	private ImageView imgTamburina;
	private ImageView imgSnare;
	private ImageView imgKickDrum1;
	private ImageView imgKickDrum2;
	private ImageView imgTom2;
	private ImageView imgTom3;
	private ImageView imgFloor;
	private ImageView imgOpenHH;
	private ImageView imgRide;
	private ImageView imgCrash1;
	private ImageView imgCrash2;
	private ImageView imgSplash;
	ImageView blackbg;
	SurfaceHolder surfaceHolder;
	SurfaceView camera_surface;

	/**
	 * Ordinals 0 to 4, in this order, are the values saved under "CURRENT_THEME" and passed to the
	 * theme picker.
	 */
	public enum Theme {
		RED, BLUE, YELLOW, GREEN, GOLDEN
	}

	private Theme mCurrTheme;
	String playbackPath;

	/**
	 * Needs setContentView to have run first, since it looks up views; the countdown text stays
	 * hidden until recording is requested.
	 */
	private void initControls() {
		imgLoad = (ImageView) findViewById(R.id.imgLoadDrum);
		imgSwitch = (ImageView) findViewById(R.id.imgSwitchDrum);
		text = (TextView) findViewById(R.id.timerDrum);
		countDownTimer = new RecordingCountDownTimer(startTime, interval);
		text.setVisibility(View.GONE);

	}

	/**
	 * After release the player cannot be started again; a new MediaPlayer has to be created.
	 */
	public void stopPlayback() throws Exception {

		play.stop();
		play.release();

			}

	public void stopRecord() {
		// stop() throws if the recorder never started or caught no sound; release() runs all the
		// same.
		try {
			recorder.stop();
		
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();

		
	}

	/**
	 * Queries the DATA column and returns it from the first row; a URI with no matching row makes
	 * getString throw, because there is no current row to read.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Kept as a field so the button listeners created in recordDialog can dismiss it.
	 */
	Dialog localDialog;

	public void recordDialog() {

		// Builds a title-less dialog asking whether to play the take; Yes opens Audio_play on
		// outputFile, No goes back to MainActivity.
		localDialog = new Dialog(this);
		localDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// Must come before setContentView on the dialog; Android throws if a window feature is
		// requested after content is set.
		localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		localDialog.setContentView(R.layout.custom_dialog);
		TextView txt = (TextView) localDialog.findViewById(R.id.txtmsgDrum);
		txt.setText("Do you want to Play\n Recording?");
		Button btyes = (Button) localDialog.findViewById(R.id.btyesDrum);
		Button btno = (Button) localDialog.findViewById(R.id.btnoDrum);

		btyes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				localDialog.dismiss();

				Intent audio = new Intent(getApplicationContext(),
						Audio_play.class);
				// By this point outputFile is the path the last take was written to, since
				// onFinish may have moved it on to a free number.
				audio.putExtra("path", outputFile);
				startActivity(audio);
			}
		});
		btno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				localDialog.dismiss();
				Intent back = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(back);
				// Finishing means back from MainActivity does not land on this screen again.
				finish();

			}
		});

		localDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newplay_drumactivity);

		// Must be set before initInstruments, which reads the saved camera and theme from it.
		share=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initInstruments();
		initControls();
		// Created here so onDestroy can always release it; startPlayback replaces it with a fresh
		// player.
		play = new MediaPlayer();
		play.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			// With storage mounted, takes go to a folder on external storage named by two string
			// resources; otherwise they go to a private app directory with the same folder name.
			isPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (isPresent) {
				destination = new File(( Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/"+ getString(R.string.account_name) + "/"+ getString(R.string.folder_name)));
				if (!destination.exists()) {
					destination.mkdirs();
				}

			} else {
				destination = new File(getDir(getString(R.string.account_name), Context.MODE_PRIVATE),
						getString(R.string.folder_name));
				destination.mkdirs();

			}

		} catch (Exception e) {
			// Any exception here is discarded with nothing logged, and execution continues to the
			// file-naming step.
			e.toString();
		}

		String audioname;
		// The file name comes from the folder's entry count: an empty or unreadable folder gives
		// "audio.3gp", and three entries give "audio3.3gp".
		String[] array = destination.list();
		if (array == null || array.length == 0) {
			audioname = "audio" + ".3gp";
		} else {
			audioname = "audio" + array.length + ".3gp";
		}

		outputFile = destination.getAbsolutePath() + "/" + audioname;

		// Together with REVERSE and INFINITE repetition, each 500 ms fade out is followed by a 500
		// ms fade in, giving one blink per second.
		blinkingAnimation.setDuration(500); // duration - half a second
		blinkingAnimation.setInterpolator(new LinearInterpolator()); // do not
																		// alter
																		// animation
																		// rate
		blinkingAnimation.setRepeatCount(Animation.INFINITE); // Repeat
																// animation
																// infinitely
		blinkingAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation
															// at the end

	}

	/**
	 * Runs the saved camera choice through SetCamera, styles the views from the saved theme, then
	 * binds each view to its sound.
	 */
	private void initInstruments() {
		
		
		FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout_main);
		// 0, which is also the value when nothing is saved, means the camera is on; any other
		// value means off.
		int Current_Camera=share.getInt("CURRENT_CAMERA",0);
		
		if(Current_Camera==0)
			mCurrCamera=Camera_ONOFF.ON;
		else
			mCurrCamera=Camera_ONOFF.OFF;
		SetCamera();
		
		int Current_Theme=share.getInt("CURRENT_THEME",0);
		// Unknown stored values fall back to RED, so a bad preference cannot leave mCurrTheme
		// null.
		switch(Current_Theme)
		{
		case 0:mCurrTheme=Theme.RED;
			break;
		case 1:mCurrTheme=Theme.BLUE;
			break;
		case 2:mCurrTheme=Theme.YELLOW;
			break;
		case 3:mCurrTheme=Theme.GREEN;
			break;
		case 4:mCurrTheme=Theme.GOLDEN;
			break;
		default: mCurrTheme=Theme.RED;
		}
		// applyTheme() must run before the Instrument objects are built, because it is what
		// assigns the ImageView fields; otherwise every instrument would get a null view.
		applyTheme();
		
		// The array index is the instrument id stored in each Nota and published by PlayRecorder;
		// it also sets hit priority, since tapAtCoordinates takes the lowest index whose view
		// contains the touch.
		instrumentArray[0] = new Instrument(this, imgCrash2, R.raw.crash_b);
		instrumentArray[1] = new Instrument(this, imgSplash, R.raw.splash);
		instrumentArray[2] = new Instrument(this, imgCrash1, R.raw.crash_a);
		instrumentArray[3] = new Instrument(this, imgRide, R.raw.ride_center);
		instrumentArray[4] = new Instrument(this, imgTom2, R.raw.tom_b);
		instrumentArray[5] = new Instrument(this, imgTom3, R.raw.tom_c);
		instrumentArray[6] = new Instrument(this, imgOpenHH, R.raw.hihat_open);
		instrumentArray[7] = new Instrument(this, imgSnare, R.raw.snare_side);
		instrumentArray[8] = new Instrument(this, imgKickDrum1, R.raw.kick_a);
		instrumentArray[9] = new Instrument(this, imgKickDrum2, R.raw.kick_b);
		instrumentArray[10] = new Instrument(this, imgCowBell, R.raw.cowbell);
		instrumentArray[11] = new Instrument(this, imgFloor, R.raw.floor);
		instrumentArray[12] = new Instrument(this, imgTamburina, R.raw.tambourine);

		// Views have no size until layout, so sizes are computed in the global layout callback;
		// the listener stays registered and recomputes all thirteen on every layout pass.
		imgFloor.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						for (Instrument instrument : instrumentArray) {
							instrument.calculateSizes();
						}

					}
				});
	}

	/**
	 * Looks the thirteen views up again and sets the drawables for mCurrTheme, so it serves both
	 * first setup and a theme change at runtime.
	 */
	private void applyTheme(){
		imgTom2 = (ImageView) findViewById(R.id.imgTom2Drum);
		imgTom3 = (ImageView) findViewById(R.id.imgTom3Drum);
		imgSnare = (ImageView) findViewById(R.id.imgSnareDrum);
		imgKickDrum1 = (ImageView) findViewById(R.id.imgKickDrum1Drum);
		imgKickDrum2 = (ImageView) findViewById(R.id.imgKickDrum2Drum);
		imgCowBell = (ImageView) findViewById(R.id.imgCowBellDrum);
		imgOpenHH = (ImageView) findViewById(R.id.imgOpenHHDrum);
		imgSplash = (ImageView) findViewById(R.id.imgSplashDrum);
		imgFloor = (ImageView) findViewById(R.id.imgFloorDrum);
		imgTamburina = (ImageView) findViewById(R.id.imgTamburinaDrum);
		imgRide = (ImageView) findViewById(R.id.imgRideDrum);
		imgCrash1 = (ImageView) findViewById(R.id.imgCrash1Drum);
		imgCrash2 = (ImageView) findViewById(R.id.imgCrash2Drum);

		// mCurrTheme must be set before this call; switching on a null enum throws a
		// NullPointerException.
		switch (mCurrTheme) {

			case RED: {
				imgTom2.setBackgroundResource(R.drawable.tom2_red);
				imgTom3.setBackgroundResource(R.drawable.tom3_red);
				imgSnare.setBackgroundResource(R.drawable.snare_red);
				imgKickDrum1.setBackgroundResource(R.drawable.kick_drum_red);
				// Both kick drums share one drawable in every theme.
				imgKickDrum2.setBackgroundResource(R.drawable.kick_drum_red);
				imgCowBell.setBackgroundResource(R.drawable.cowbell_red);
				imgOpenHH.setBackgroundResource(R.drawable.open_hh_red);
				imgSplash.setBackgroundResource(R.drawable.splash_red);
				imgFloor.setBackgroundResource(R.drawable.floor_red);
				imgTamburina.setBackgroundResource(R.drawable.tamburina_red);
				imgRide.setBackgroundResource(R.drawable.ride_red);
				imgCrash1.setBackgroundResource(R.drawable.sim_red);
				imgCrash2.setBackgroundResource(R.drawable.sim2_red);

				break;
			}
	
			case BLUE: {
				imgTom2.setBackgroundResource(R.drawable.tom2_blue);
				imgTom3.setBackgroundResource(R.drawable.tom3_blue);
				imgSnare.setBackgroundResource(R.drawable.snare_blue);
				imgKickDrum1.setBackgroundResource(R.drawable.kick_drum_blue);
				imgKickDrum2.setBackgroundResource(R.drawable.kick_drum_blue);
				imgCowBell.setBackgroundResource(R.drawable.cowbell_blue);
				imgOpenHH.setBackgroundResource(R.drawable.open_hh_blue);
				imgSplash.setBackgroundResource(R.drawable.splash_blue);
				imgFloor.setBackgroundResource(R.drawable.floor_blue);
				imgTamburina.setBackgroundResource(R.drawable.tamburina_blue);
				imgRide.setBackgroundResource(R.drawable.ride_blue);
				imgCrash1.setBackgroundResource(R.drawable.sim_blue);
				imgCrash2.setBackgroundResource(R.drawable.sim2_blue);
				break;
			}

			case GOLDEN: {
				imgTom2.setBackgroundResource(R.drawable.tom2_golden);
				imgTom3.setBackgroundResource(R.drawable.tom3_golden);
				imgSnare.setBackgroundResource(R.drawable.snare_golden);
				imgKickDrum1.setBackgroundResource(R.drawable.kick_drum_golden);
				imgKickDrum2.setBackgroundResource(R.drawable.kick_drum_golden);
				imgCowBell.setBackgroundResource(R.drawable.cowbell_golden);
				imgOpenHH.setBackgroundResource(R.drawable.open_hh_golden);
				imgSplash.setBackgroundResource(R.drawable.splash_golden);
				imgFloor.setBackgroundResource(R.drawable.floor_golden);
				imgTamburina.setBackgroundResource(R.drawable.tamburina_golden);
				imgRide.setBackgroundResource(R.drawable.ride_golden);
				imgCrash1.setBackgroundResource(R.drawable.sim_golden);
				imgCrash2.setBackgroundResource(R.drawable.sim2_golden);
				break;
			}
			case GREEN: {
				imgTom2.setBackgroundResource(R.drawable.tom2_green);
				imgTom3.setBackgroundResource(R.drawable.tom3_green);
				imgSnare.setBackgroundResource(R.drawable.snare_green);
				imgKickDrum1.setBackgroundResource(R.drawable.kick_drum_green);
				imgKickDrum2.setBackgroundResource(R.drawable.kick_drum_green);
				imgCowBell.setBackgroundResource(R.drawable.cowbell_green);
				imgOpenHH.setBackgroundResource(R.drawable.open_hh_green);
				imgSplash.setBackgroundResource(R.drawable.splash_green);
				imgFloor.setBackgroundResource(R.drawable.floor_green);
				imgTamburina.setBackgroundResource(R.drawable.tamburina_green);
				imgRide.setBackgroundResource(R.drawable.ride_green);
				imgCrash1.setBackgroundResource(R.drawable.sim_green);
				imgCrash2.setBackgroundResource(R.drawable.sim2_green);
				break;
			}
			case YELLOW: {
				imgTom2.setBackgroundResource(R.drawable.tom2_yellow);
				imgTom3.setBackgroundResource(R.drawable.tom3_yellow);
				imgSnare.setBackgroundResource(R.drawable.snare_yellow);
				imgKickDrum1.setBackgroundResource(R.drawable.kick_drum_yellow);
				imgKickDrum2.setBackgroundResource(R.drawable.kick_drum_yellow);
				imgCowBell.setBackgroundResource(R.drawable.cowbell_yellow);
				imgOpenHH.setBackgroundResource(R.drawable.open_hh_yellow);
				imgSplash.setBackgroundResource(R.drawable.splash_yellow);
				imgFloor.setBackgroundResource(R.drawable.floor_yellow);
				imgTamburina.setBackgroundResource(R.drawable.tamburina_yellow);
				imgRide.setBackgroundResource(R.drawable.ride_yellow);
				imgCrash1.setBackgroundResource(R.drawable.sim_yellow);
				imgCrash2.setBackgroundResource(R.drawable.sim2_yellow);
				break;
			}
		
			default:
				break;
		}
		
	}
	
	/**
	 * Both cases bind the same surface and add a SurfaceCallbacks; they differ only in whether the
	 * black cover hides the preview area.
	 */
	private void SetCamera()
	{
		
		switch (mCurrCamera) {
		
		case ON:
		{
			camera_surface=(SurfaceView)findViewById(R.id.camera_surfaceDrum);
			surfaceHolder=camera_surface.getHolder();
			surfaceHolder.addCallback(new SurfaceCallbacks());
			// Push-buffer surfaces are what the camera preview needed on older platform levels;
			// newer ones ignore this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			blackbg=(ImageView)findViewById(R.id.imageView1Drum);
			blackbg.setVisibility(View.GONE);
			break;
		}
		// This case has no break and falls into default, which only breaks, so the effect is the
		// same.
		case OFF:
		{
			camera_surface=(SurfaceView)findViewById(R.id.camera_surfaceDrum);
			surfaceHolder=camera_surface.getHolder();
			surfaceHolder.addCallback(new SurfaceCallbacks());
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			blackbg=(ImageView)findViewById(R.id.imageView1Drum);
			blackbg.setVisibility(View.VISIBLE);
			
		}

		default:
			break;
		}

		
	}
	/**
	 * Opens the camera and starts its preview when the surface appears with the camera On, and
	 * releases it when the surface goes away.
	 */
	public class SurfaceCallbacks implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3)
		{

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			try
			{
				// With the camera Off, the black cover shows and no camera is opened.
				if (mCurrCamera == Camera_ONOFF.OFF) return;
				// Camera.open() with no argument opens the first back-facing camera and returns
				// null when there is none; the following call then throws and the catch below logs
				// it.
				mcam = Camera.open();

				// An angle of 0 leaves the preview unrotated.
				mcam.setDisplayOrientation(0);
				mcam.setPreviewDisplay(holder);
				mcam.startPreview();

			}
			catch(Exception e)
			{
				Log.e("Exception in surfaceCreated", ""+e);
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// Letting the camera go when the surface disappears frees it for other apps and avoids
			// previewing into a surface that no longer exists.
			releaseCamera();

		}
	}
	
	
	// stop camera
	void releaseCamera()
	{
		// Stops the preview before release, and nulls the field so startCamera and onCameraSelect
		// can tell that no camera is open.
		if (mcam != null)
		{
			mcam.stopPreview();
			mcam.setPreviewCallback(null);
			mcam.release();
			mcam = null;
		}
	}

	// start camera
	void startCamera()
	{
		try
		{
			// Uses the surfaceHolder that SetCamera stored, so SetCamera must have run first.
			mcam = Camera.open();

			mcam.setPreviewDisplay(surfaceHolder);
			mcam.startPreview();

		}
		// As in surfaceCreated: Camera.open() throws while another app holds the camera.
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	
	/**
	 * Loops inside the instrument array to find the drum instrument by the
	 * tapped coordinates.</br> If found it calls the
	 * 
	 * @see com.zenratia.real.drum.hologram.Play_DrumActivity#tapInstrument(ImageView, int)
	 *      method, when not does nothing.
	 */
	private void tapAtCoordinates(float x, float y) {
		// A touch outside every instrument does nothing; where views overlap, the lower index wins
		// because the loop breaks on the first hit.
		for (int i = 0; i < INST_ARRAY_SIZE; ++i) {
			if (instrumentArray[i].isInsideViewCoords(x, y)) {
				tapInstrument(instrumentArray[i].getImageView(), i);
				break;
			}
		}
	}

	/**
	 * Method that plays the sound of the specified instrument and adds the
	 * reference of the instrument in the notes array decided by the parameter
	 * index.
	 * 
	 * @param index
	 *            Index of instrument array.
	 */
	private void tapInstrument(final int index) {
		// Counterpart of the overload below for callers that only have an index, such as
		// PlayRecorder's progress updates; it looks up the view itself.
		ImageView view = instrumentArray[index].getImageView();
		final Animation shrink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink);
		Animation grow = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.grow);

		// Grow plays first; its end listener then starts shrink on the same view, giving a pulse.
		view.startAnimation(grow);
		grow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAnimation(shrink);
				shrink.start();

			}
		});
		

		if (isRecording) {
			// Each note stores milliseconds since recordingMoment and the instrument index; a tap
			// 1500 ms after that moment with the snare becomes Nota(1500, 7).
			notaArray[notaArraySize] = new Nota(System.currentTimeMillis()
					- this.recordingMoment, index);

			++notaArraySize;
			if (notaArraySize == MAX_NOTA_ARRAY_SIZE) {
				Toast.makeText(this,
						"Reached maximum number of" + " instrument beats", Toast.LENGTH_LONG)
						.show();
				playRecorder.stopPlaying();
			}
		}

		// The sound plays whether or not a note was stored.
		instrumentArray[index].playSound();
	}

	/**
	 * Method that plays the sound of the specified instrument and adds the
	 * reference of the instrument in the notes array decided by the parameter
	 * index.
	 * 
	 * @param viewObj
	 *            Instrument's view object.
	 * @param index
	 *            Index of instrument array.
	 */
	private void tapInstrument(ImageView viewObj, int index) {

		final Animation shrink = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.shrink);
		Animation grow = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.grow);

		viewObj.startAnimation(grow);
		grow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewObj.setAnimation(shrink);
				shrink.start();

			}
		});

		if (isRecording) {
			notaArray[notaArraySize] = new Nota(System.currentTimeMillis()
					- this.recordingMoment, index);

			++notaArraySize;
			if (notaArraySize == MAX_NOTA_ARRAY_SIZE) {
				Toast.makeText(this,
						"Reached maximum number of" + " instrument beats", Toast.LENGTH_LONG)
						.show();
				playRecorder.stopPlaying();
			}
		}

		instrumentArray[index].playSound();
	}

	/**
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// Goes to MainActivity explicitly and finishes, instead of the default back behaviour.
		Intent back = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(back);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Start is shown and stop hidden at first; choosing start swaps them, and onResume swaps
		// them back once a take has begun.
		menu_rec_start= menu.findItem(R.id.start_reco);
		menu_rec_start.setVisible(true);
		menu_rec_stop = menu.findItem(R.id.stop_reco);
		menu_rec_stop.setVisible(false);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		int id = item.getItemId();
		
		if (id == R.id.select_camera) 
		{
			FragmentManager fm=getFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			// Removing an earlier picker with the same tag stops two pickers from stacking; the
			// back-stack entry lets back dismiss the dialog.
			Fragment prev = fm.findFragmentByTag("CameraPicker");
			if (prev != null) {
			    ft.remove(prev);
			}
			ft.addToBackStack(null);
			Bundle args = new Bundle();
			// The picker gets the current choice's ordinal; its answer returns through
			// onCameraSelect.
			args.putInt(KEY_CURR_CAMERA, mCurrCamera.ordinal());
			CameraSelectFragment cameraSelectFragment= new CameraSelectFragment();
			cameraSelectFragment.setArguments(args);
			cameraSelectFragment.show(ft, "CameraPicker");
		}
		else if (id == R.id.select_theme) 
		{
			FragmentManager fm=getFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			Fragment prev = fm.findFragmentByTag("ThemePicker");
			if (prev != null) {
			    ft.remove(prev);
			}
			ft.addToBackStack(null);
			Bundle args = new Bundle();
			// The theme picker gets the current ordinal in the same way; its answer returns
			// through onThemeSelect.
			args.putInt(KEY_CURR_THEME, mCurrTheme.ordinal());
			ThemeSelectFragment themeSelectFragment= new ThemeSelectFragment();
			themeSelectFragment.setArguments(args);
			themeSelectFragment.show(ft, "ThemePicker");
		}
		else if (id == R.id.start_reco) 
		{
			
			menu_rec_start.setVisible(false);
			menu_rec_stop.setVisible(true);
			
			// Recording itself begins only when the countdown's onFinish runs, 5 seconds later.
			countDownTimer.start();
			text.setVisibility(View.VISIBLE);
		
			
		} 
		else if (id == R.id.stop_reco) 
		{
			try {
				Toast.makeText(this, "Record completed...", Toast.LENGTH_LONG)
						.show();
				// A countdown still running ends here, so no recording starts after it.
				countDownTimer.cancel();
				text.setVisibility(View.GONE);
				try
				{
					// stop() throws if nothing was recorded; both exceptions are caught so the
					// playback dialog still appears, and the recorder is released below.
					recorder.stop();
					// Nulling the field after release keeps the finally block and onDestroy from
					// releasing it a second time.
					recorder.release();
					recorder=null;
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					
				}
				finally
				{
					// A stop() that throws still lets the recorder go.
					if (recorder != null) {
						recorder.release();
						recorder = null;
					}
				}
				
				// The dialog appears whether or not a take was actually recorded.
				recordDialog();
			} 
			catch (Exception e)
			{
				e.toString();
			}
		}
		else 
		{
			// Other items, including Up, go to the default handling.
			value = super.onOptionsItemSelected(item);
		}
			return value;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playRecorder != null) {
			// cancel(true) also flags the task, so its busy wait in doInBackground returns at its
			// next check.
			playRecorder.cancel(true);
		}
		// Leaving the screen ends a countdown or a recording, and frees the players.
		countDownTimer.cancel();
		if (recorder != null) {
			stopRecord();
		}
		// play is created in onCreate, so it is non-null here.
		play.release();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first finger arrives as ACTION_DOWN with one pointer; each later finger arrives as
		// ACTION_POINTER_DOWN at its own index. With two fingers down one after the other, each
		// taps once at its own coordinates; moves and lifts are ignored.
		int eventAction = event.getActionMasked();
		if (event.getPointerCount() == 1
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			tapAtCoordinates(event.getX(), event.getY());
		}
		if (eventAction == MotionEvent.ACTION_POINTER_DOWN) {
			int pointerIndex = event.getActionIndex();
			tapAtCoordinates(event.getX(pointerIndex), event.getY(pointerIndex));
		}
		// Returning false reports the event as not consumed.
		return false;
	}

	/**
	 * <code>AsyncTask</code> that plays the recorded beats.
	 */
	private class PlayRecorder extends AsyncTask<Nota, Integer, Void> {
		/**
		 * Set true in onPreExecute and false only by stopPlaying.
		 */
		private boolean isPlaying;
		private long launchingMoment = 0;
		private int size, it;

		public PlayRecorder(int size) {
			this.size = 0;
		}

		@Override
		protected Void doInBackground(Nota... params) {
			// Plays notes back in real time: each note waits until launchingMoment plus its moment
			// offset, then its index is published. Notes at offsets 0 and 250 ms fire at once and
			// about 250 ms later.
			if (!isCancelled()) {
				// Initialize launching moment
				launchingMoment = System.currentTimeMillis();
			}

			for (it = 0; it < size; ++it) {
				// A busy wait; checking isCancelled on each pass lets cancel stop playback without
				// waiting for the next note.
				while (System.currentTimeMillis() < (launchingMoment + params[it].moment)) {
					if (this.isCancelled()) {
						return null;
					}
				}
				publishProgress(params[it].index);
			}
			
			return null;
		}

		public boolean isPlaying() {
			return isPlaying;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isPlaying = true;
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			super.onProgressUpdate(values);
			// An index of -1 means there is no instrument to tap, so it is skipped.
			if (values[0] != -1) {
				// onProgressUpdate runs on the UI thread, so the view animations and sound start
				// there.
				tapInstrument(values[0]);
			}
		}

		/**
		 * cancel(true) also interrupts the worker thread; doInBackground sees isCancelled on its
		 * next check.
		 */
		public void stopPlaying() {
			isPlaying = false;
			cancel(true);
		}

	}

	public void startPlayback() {
		try {
			// Thread.sleep blocks whatever thread calls this for 2000 ms.
			Thread.sleep(2000);
			if (play != null) {
				File f  =  new File(playbackPath);
				
				play = new MediaPlayer();
				play.setDataSource(f.getAbsolutePath());
				play.start();
			}
			// Any exception in this method, including one from a null playbackPath, is discarded.
			play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					Toast.makeText(getApplicationContext(), "Finished", Toast.LENGTH_LONG)
					.show();
					
				}
			});
		} 
		catch (Exception e) {
			e.toString();
		}
	}

	@Override
	public void onThemeSelect(int theme) {
		mCurrTheme=Theme.values()[theme];
		editor=share.edit();
		editor.putInt("CURRENT_THEME",theme);
		editor.commit();
		applyTheme();
	}
	@Override
	public void onCameraSelect(int camera) {
		mCurrCamera=Camera_ONOFF.values()[camera];
		editor=share.edit();
		editor.putInt("CURRENT_CAMERA",camera);
		editor.commit();
		SetCamera();
		// Off lets the camera go; On opens it again behind the kit, whose surface is already there.
		if (mCurrCamera == Camera_ONOFF.OFF) releaseCamera();
		else if (mcam == null) startCamera();
	}
	
	/**
	 * Shows the seconds left, then opens a new MediaRecorder on a file name not yet taken.
	 */
	public class RecordingCountDownTimer extends CountDownTimer {

		public RecordingCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public  void onFinish()
		{
			try 
			{

				// Tells onResume to put the menu back to its start-recording state the next time
				// the activity resumes.
				backclick=false;

				Toast.makeText(Play_DrumActivity.this, "Recording...", Toast.LENGTH_SHORT).show();
				// A recorder still running, when the screen was left mid-take, is stopped first.
				if (recorder != null) {
					stopRecord();
				}
				// A take never overwrites a file: an earlier take, or the count's name once an older
				// take was deleted, moves it on to the next free number.
				for (int n = destination.list().length; new File(outputFile).exists(); n++) {
					outputFile = new File(destination, "audio" + n + ".3gp").getAbsolutePath();
				}
				// MediaRecorder needs this order: source, output format, encoder and file, then
				// prepare, then start.
				recorder  = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				// AAC audio goes inside a 3GPP container, matching the .3gp extension.
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setOutputFile(outputFile);
				try
				{

					// If prepare or start fails, the recorder stays assigned but not started, and
					// the stop item's stop() call then throws and is caught there.
					recorder.prepare();
					recorder.start();
				}
				catch (IllegalStateException e) {
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}

				// The countdown text is hidden once recording starts.
				text.setVisibility(View.GONE);
			
			}
			catch (Exception e) 
			{
				e.toString();
			}
			
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Whole seconds left, truncated: 3980 ms left shows "3".
			text.setText(String.valueOf(millisUntilFinished / 1000));
			
		}
		
		
	}
	

	/**
	 * true means no take has started since the menu was last reset.
	 */
	boolean backclick=true;
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the start item after a take was started, for example on returning from
		// Audio_play.
		if (!backclick)
		{
			menu_rec_stop.setVisible(false);
			menu_rec_start.setVisible(true);
			backclick=true;
		}
		
		Log.e("LockScreen......................", "onResume()");

	}
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Only the preview stops here; the camera itself is released in surfaceDestroyed.
		if (mcam != null)
		{
			mcam.stopPreview();
		}
		
		Log.e("LockScreen......................", "onPause()");

	}

}
