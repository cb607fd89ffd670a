/*
 * Shows a farewell screen listing other apps fetched from a server; tapping an app asks to open
 * its store page, and the two buttons either end the app or go back to MainActivity. onCreate sets
 * mContext, then setUpScreen wires the buttons and image loader and, when online, starts
 * AdDataExitFetch. The worker thread fills arrAdData through getAdDataExit, shuffles it into
 * arraydata and posts message 0 to data_handler. The handler runs on the main thread and calls
 * showAd, which binds arraydata to a ListViewAdapter. The worker writes arrAdData, arraydata and
 * responseText, and the main thread reads them only after that message arrives.
 */
package com.zenratia.real.drum.hologram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by every row binding; getView reassigns it on each call, so it holds the holder of
	 * the row bound most recently.
	 */
	RecordHolder recordHolder;
	private Context mContext;
	RelativeLayout btnlay_cancel, btnlay_exit;
	DisplayImageOptions image_loader_options;
	/**
	 * Ads in server order, minus this app's own package; getAdDataExit appends to it and never
	 * clears it.
	 */
	ArrayList<linkclass.AdData> arrAdData = new ArrayList<linkclass.AdData>();
	linkclass.AdData AdData;
	ListView listView;
	String responseText;
	int success = 0;
	ArrayList<linkclass.AdData> arraydata = new ArrayList<linkclass.AdData>();
	/**
	 * Indexes already drawn by the shuffle in doInBackground.
	 */
	ArrayList<Integer> rands;
	String exitlink = "http://apps.example/exitlink.php", pakage_name;
	protected ImageLoader image_loader = ImageLoader.getInstance();

	private void callWhenAdNotVisible() {

	}

	// Asyntask Fetching data from the server
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				getAdDataExit();
				// Shuffling and the later display happen only when at least one ad was parsed.
				if (arrAdData.size() > 0) {

					// shuffle the ads into arraydata
					Random rand = new Random();
					arraydata = new ArrayList<linkclass.AdData>(
							arrAdData.size());
					rands = new ArrayList<Integer>(arrAdData.size());

					int i = 0;
					// Draws random indexes until each index from 0 to size-1 has been taken once;
					// a repeat draw loops again without advancing i. For size 3, the draws 2, 2,
					// 0, 1 give arraydata = [ad2, ad0, ad1].
					while (i < arrAdData.size()) {

						int n = rand.nextInt(arrAdData.size());

						if (!rands.contains(n)) {
							rands.add(n);

							arraydata.add(arrAdData.get(n));

							i++;
						} else {

							if (rands.contains(n)) {

								continue;
							}
						}
					}

				}
				// Message 0 is sent even when no ads were parsed, and the handler then shows
				// nothing. An exception sends 99, which the handler ignores.
				data_handler.sendMessage(data_handler.obtainMessage(0));

			} catch (Exception e) {

				data_handler.sendMessage(data_handler.obtainMessage(99));
			}

			return null;
		}
	}

	/* Shows the ads once they are loaded */
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 does anything, and it changes views here on the main thread rather
			// than in doInBackground.
			switch (msg.what) {
			case 0:
				if (arraydata.size() > 0) {
					showAd(arraydata);
				}
				break;
			default:
				break;
			}
		}
	};

	// Getting Exit Data from server
	private void getAdDataExit() {
		// The fetch runs only when exitlink is non-empty.
		if (!exitlink.equals("")) {
			DefaultHttpClient client = new DefaultHttpClient();

			// allow network access on the current thread
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			// setThreadPolicy applies to the calling thread, which here is the AsyncTask worker.
			StrictMode.setThreadPolicy(policy);

			HttpPost post = new HttpPost(exitlink);
			try {
				// The request body is a single URL-encoded form field, packagename, set to this
				// app's package name.
				List<BasicNameValuePair> ppn_params = new ArrayList<BasicNameValuePair>(
						3);
				ppn_params
						.add(new BasicNameValuePair("packagename", mContext
								.getPackageName()));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						ppn_params);
				post.setEntity(entity);
				// Errors from the request are swallowed here, and parsing below goes on with
				// whatever responseText holds.
				try {
					HttpResponse response = client.execute(post);
					responseText = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.toString();
				}

				// The reply must be a JSON object with a "data" array. Each element needs
				// app_name, app_desc, package_name and app_icon, and a missing key throws
				// JSONException, caught below, which ends the loop but keeps the entries already
				// added.
				JSONObject json = new JSONObject(responseText);
				JSONArray rec = json.getJSONArray("data");

				for (int i = 0; i < rec.length(); i++) {

					JSONObject jsonObject = rec.getJSONObject(i);
					String app_name = jsonObject.getString("app_name");
					String app_desc = jsonObject.getString("app_desc");
					String package_m = jsonObject.getString("package_name");
					String app_icon = jsonObject.getString("app_icon");

					pakage_name = getApplicationContext().getPackageName()
							.trim();

					// Leaves out the entry whose package matches this app.
					if (!package_m.equals(pakage_name)) {

						linkclass.AdData AdData = new linkclass.AdData();
						AdData.setApp_name(app_name);
						AdData.setApp_desc(app_desc);
						AdData.setPackage_name(package_m);
						AdData.setApp_icon(app_icon);

						// Add the ad to the list
						arrAdData.add(AdData);
						// Setting up the AdData for Exit
						linkclass.AdData.setArrAdDataExit(arrAdData);

					}
				}

			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}

		}
	}

	/**
	 * Holds a row's subviews so a recycled row can reuse them through its tag instead of looking
	 * them up again.
	 */
	static class RecordHolder {

		ImageView appIcon;
		ImageView appRating;
		TextView appName;
		TextView appDescription;
	}

	/* Store Links */

	private void gotoAppStore(String app_name, final String packageName) {
		// Asks for confirmation before leaving for the store; the dialog cannot be cancelled, only
		// answered.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(app_name);
		builder.setCancelable(false);
		builder.setMessage(
				"Are you sure you want to open " + app_name + " in Play Store?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								try {
									// Tries the market: scheme first; if no activity handles it,
									// ActivityNotFoundException switches to the web store page for
									// the same package.
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ packageName)));

								} catch (ActivityNotFoundException anfe) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ packageName)));
								}

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/* Sets up the buttons, the image loader and the ad list */

	private void setUpScreen() {

		btnlay_exit = (RelativeLayout) findViewById(R.id.btnlay_exit);
		btnlay_cancel = (RelativeLayout) findViewById(R.id.btnlay_cancel);
		btnlay_exit.setOnClickListener(this);
		btnlay_cancel.setOnClickListener(this);
		// Universal Image loading
		image_loader.init(ImageLoaderConfiguration.createDefault(this));
		// Loading, empty-URI and failed images all show the same placeholder. RGB_565 uses 2 bytes
		// per pixel instead of the 4 used by ARGB_8888.
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// When offline, only the alert is shown and the list stays empty.
		if (isOnline()) {
			new AdDataExitFetch().execute();
		} else {
			dialog_message("Please Check Internet Connection!!!!");
		}

	}

	/* Creating Adapter for ListView */

	private class ListViewAdapter extends ArrayAdapter<linkclass.AdData> {
		int layoutResourceId;
		Context context;
		ArrayList<linkclass.AdData> data = new ArrayList<linkclass.AdData>();

		public ListViewAdapter(Context mcontext, int resource,
				ArrayList<linkclass.AdData> objects) {
			super(mcontext, resource, objects);
			layoutResourceId = resource;
			context = mcontext;
			data = objects;
		}

		/**
		 * Binds one ad to a row, inflating a new row only when the list has none to recycle.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// assign the view we are converting to a local variable
			View v = convertView;
			// first check to see if the view is null. if so, we have to inflate
			// it.
			// to inflate it basically means to render, or show, the view.
			if (v == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				v = inflater.inflate(layoutResourceId, parent, false);

				// A holder is made once per inflated row and kept as the view's tag.
				recordHolder = new RecordHolder();
				recordHolder.appIcon = (ImageView) v
						.findViewById(R.id.appicon);
				recordHolder.appRating = (ImageView) v
						.findViewById(R.id.apprating);
				recordHolder.appName = (TextView) v.findViewById(R.id.appname);
				recordHolder.appDescription = (TextView) v
						.findViewById(R.id.appdescription);
				/* Animation */
				final Animation animationFadeIn = AnimationUtils.loadAnimation(
						context, R.anim.adlist);
				/* Animation on Content */
				recordHolder.appIcon.startAnimation(animationFadeIn);
				v.setTag(recordHolder);

			} else {
				recordHolder = (RecordHolder) v.getTag();
			}

			final linkclass.AdData ad = data.get(position);
			image_loader.displayImage(ad.getApp_icon(),
					recordHolder.appIcon);
			recordHolder.appName.setText(ad.getApp_name());
			recordHolder.appDescription.setText(ad.getApp_desc());
			recordHolder.appName.setTypeface(Typeface.SERIF);
			recordHolder.appDescription.setTypeface(Typeface.SERIF);
			recordHolder.appName.setTextSize(18.0f);
			recordHolder.appDescription.setTextSize(12.0f);
			recordHolder.appRating.setImageResource(R.drawable.ad_star3);
			// nextInt(3 - 1) returns 0 or 1, so a row gets ad_star3 or ad_star2. The rating is
			// picked again at random each time the row is bound, not taken from the ad data.
			int r = new Random().nextInt(3 - 1) + 0;
			switch (r) {
			case 0:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				break;
			case 1:
				recordHolder.appRating.setImageResource(R.drawable.ad_star2);
				break;
			case 2:
				recordHolder.appRating.setImageResource(R.drawable.ad_star1);
				break;
			default:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				recordHolder = (RecordHolder) v.getTag();
				break;
			}

			return v;

		}

	}

	/* Showing ListView */
	private void showAd(final ArrayList<linkclass.AdData> arraydata) {

		int position = 1;

		if (position != 0) {
			// The adapter and the click listener both use the same arraydata list, so a row
			// position maps straight to its ad.
			listView = (ListView) findViewById(R.id.listView1);
			ListViewAdapter totalexitlist = new ListViewAdapter(this,
					R.layout.exit_listitem, arraydata);
			listView.setAdapter(totalexitlist);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// position here is the clicked row, which shadows the outer local of the same
					// name.
					gotoAppStore(arraydata.get(position).getApp_name(),
							arraydata.get(position).getPackage_name());

				}
			});
		} else {
			callWhenAdNotVisible();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnlay_exit:
			// Exit sends the task to the back, finishes this screen and then kills the app's own
			// process.
			moveTaskToBack(true);
			finish();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
			break;
		case R.id.btnlay_cancel:
			// Cancel starts MainActivity and closes this screen.
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exit_layout);

		// mContext must be set before setUpScreen() starts the fetch, because getAdDataExit
		// reads mContext.
		mContext = this;

		setUpScreen();
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active
	 * network, netInfo is null and the result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a modal alert that only its OK button can close.
	 */
	public void dialog_message(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		// Setting Dialog Title
		alertDialog.setTitle("Alert !");

		// Setting Dialog Message
		alertDialog.setMessage(msg);

		// Setting OK Button
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back ends the app the same way the exit button does, after the default back handling.
		super.onBackPressed();
		moveTaskToBack(true);
		finish();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}

}
