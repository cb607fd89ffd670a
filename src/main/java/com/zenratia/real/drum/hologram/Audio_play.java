package com.zenratia.real.drum.hologram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class Audio_play extends Activity implements SeekBar.OnSeekBarChangeListener {
	private MediaPlayer play;
	Button button;
	String path;
	public TextView startTimeField, endTimeField;
	private SeekBar seekbar;
	boolean isplay = true; // true while playback is not running
	private ImageButton playButton;
	public TextView textclose;
	Button stop;
	Context mContext;
	public static int oneTimeOnly = 0;
	private Handler mHandler = new Handler();
	private Utilities utils;
	private ImageButton imageButtonShare;
	private boolean prepared = false; // true once path is open in play

	public void stopPlayback() throws Exception {
		play.stop();
		play.release();
	}

	/**
	 * Opens path in the player on the first call, then starts playback, or resumes it where a pause
	 * left it. A file that can't be read or prepared is reported and leaves the player unprepared.
	 */
	public void startPlayback() throws InterruptedException {
		try {
			if (!prepared) {

				File file = new File(path);
				play.setDataSource(file.getAbsolutePath());
				play.prepare();
				prepared = true;
			}
			play.start();
			play.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					Toast.makeText(getApplicationContext(), "Finished",
							Toast.LENGTH_LONG).show();
				}
			});
		} catch (IOException e) {
			// The player goes back to idle, so a later tap may try the file again.
			play.reset();
			Toast.makeText(getApplicationContext(), "Could not play the recording",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_audio_play);
		mContext = this;

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		play = new MediaPlayer();

		startTimeField = (TextView) findViewById(R.id.textView1Drum);
		endTimeField = (TextView) findViewById(R.id.textView2Drum);

		seekbar = (SeekBar) findViewById(R.id.seekBar1Drum);

		playButton = (ImageButton) findViewById(R.id.imageButton1Drum);
		textclose = (TextView) findViewById(R.id.textcloseDrum);

		utils = new Utilities();

		seekbar.setOnSeekBarChangeListener(this);

		imageButtonShare = (ImageButton) findViewById(R.id.imageButtonShare);

		// start playing recorded part
		playButton.setBackgroundResource(R.drawable.img_btn_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isplay is true, so playback starts and the 100 ms progress ticks begin.
				// Afterwards the flag flips so the next tap pauses. A file that could not be opened
				// leaves the button on play.
				if (isplay == true) {
					try {
						startPlayback();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (prepared) {
						playButton.setBackgroundResource(R.drawable.img_btn_pause);
						updateProgressBar();
						isplay = false;
					}
				} else if (isplay == false) {
					playButton.setBackgroundResource(R.drawable.img_btn_play);
					play.pause();
					isplay = true;
				}

			}
		});

		textclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticks stop before the player stops, so no later tick reads a stopped player.
				mHandler.removeCallbacks(mUpdateTimeTask);
				play.stop();
				finish();
			}
		});

		/* For share sound */

		imageButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri uri = Uri.fromFile(new File(path));

				Intent share = new Intent(Intent.ACTION_SEND);

				share.setType("audio/*");

				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share,
						"Share Sound File"));
			}
		});
	}

	/**
	 * Reposts itself every 100 ms until removeCallbacks is called. Every path that seeks, closes
	 * or leaves the screen removes it first.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
				long totalDuration = play.getDuration();
				long currentDuration = play.getCurrentPosition();

				// Displaying Total Duration time
				endTimeField
						.setText(""
								+ utils.milliSecondsToTimer(totalDuration));
				// Displaying time completed playing
				startTimeField.setText(""
						+ utils.milliSecondsToTimer(currentDuration));

				// Updating progress bar
				int progress = utils.getProgressPercentage(
						currentDuration, totalDuration);
				seekbar.setProgress(progress);

				// Running this thread after 100 milliseconds
				mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// The first tick runs 100 ms after this call, not immediately.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Ticks pause while dragging so they do not overwrite the thumb position.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The thumb position is turned into milliseconds of the current track before seeking.
		// Ticks resume only after the seek.
		int totalDuration = play.getDuration();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		play.seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	@Override
	public void onBackPressed() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		play.stop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		play.stop();
		play.release();
		super.onDestroy();
	}
}
