package com.zenratia.real.drum.hologram;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.ImageView;

/**
 * One drum of the kit: its view, where that view lies in the window, and its sound.
 */
public class Instrument {
	private ImageView imageView;
	SoundPool soundPool;
	private int soundId;
	private int left, top, width, height;

	public Instrument(Context context, ImageView imageView, int rawSoundId) {
		this.imageView = imageView;
		// A few streams of its own, so quick repeated taps overlap instead of cutting each other.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(context, rawSoundId, 1);
	}

	/**
	 * Takes the view's place and size in the window; views have no size before layout.
	 */
	public void calculateSizes() {
		int[] location = new int[2];
		imageView.getLocationInWindow(location);
		left = location[0];
		top = location[1];
		width = imageView.getWidth();
		height = imageView.getHeight();
	}

	/**
	 * True when the window point (as Activity.onTouchEvent receives it) lies on the view.
	 */
	public boolean isInsideViewCoords(float x, float y) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void playSound() {
		soundPool.play(soundId, 1, 1, 1, 0, 1);
	}
}
