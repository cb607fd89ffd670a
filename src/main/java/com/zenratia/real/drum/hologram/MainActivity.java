package com.zenratia.real.drum.hologram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Home screen and the app's start: Play opens the drum kit, Back opens the exit screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main_activity);

		Button play = (Button) findViewById(R.id.buttonPlayDrum);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drum screen's Back starts this screen anew, so this one closes.
				Intent drum = new Intent(getApplicationContext(), Play_DrumActivity.class);
				startActivity(drum);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent exit = new Intent(getApplicationContext(), ExitActivity.class);
		startActivity(exit);
		finish();
	}
}
