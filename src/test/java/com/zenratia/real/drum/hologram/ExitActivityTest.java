/*
 * Checks the exit screen reached through MainActivity's Back, with its list fetched from a local
 * HttpServer that ExitLinkServer starts once for the class and fills from apps.json. open() goes
 * through the home screen to get the real intent and puts the URL in the activity's exitlink field
 * before setup. rows() then polls the looper until every row's icon has loaded. Tests cover the
 * listed rows, the confirm dialog for a row, and the cancel and exit buttons. They also check that
 * with no active network the screen warns and opens no connection to its link.
 */
package com.zenratia.real.drum.hologram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import exitlink.ExitLinkServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The exit screen as MainActivity's Back opens it, against the exit-link stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
	private static HttpServer server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the system pick a free port, which link() reads back; the server lives for
		// the whole class and is stopped with no delay once all tests are done.
		server = ExitLinkServer.start(0, Paths.get("stubs/exitlink/apps.json"));
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	private static ExitActivity open(String exitlink) {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		home.onBackPressed();
		ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class,
				shadowOf(home).getNextStartedActivity());
		// Set on the built but not yet created instance, so the value is in place when setup()
		// runs onCreate.
		controller.get().exitlink = exitlink;
		return controller.setup().get();
	}

	/** Waits for the rows, and for every row's icon to replace the loading picture. */
	private static Map<String, TextView> rows(ExitActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		Map<String, TextView> rows = new HashMap<>();
		// Up to 200 passes 50 ms apart, about 10 s in all, since the rows and icons come from
		// background work. Each pass idles the main looper so posted results reach the list.
		for (int wait = 0; wait < 200; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			rows.clear();
			boolean loaded = list.getChildCount() > 0;
			for (int i = 0; i < list.getChildCount(); i++) {
				Drawable icon = ((ImageView) list.getChildAt(i).findViewById(R.id.appicon)).getDrawable();
				// One missing icon, or one still showing the loading picture, keeps the whole pass
				// from counting as loaded.
				loaded &= icon != null && shadowOf(icon).getCreatedFromResId() != R.drawable.exit_sample_loading;
				rows.put(((TextView) list.getChildAt(i).findViewById(R.id.appname)).getText().toString(),
						(TextView) list.getChildAt(i).findViewById(R.id.appdescription));
			}
			if (loaded) {
				return rows;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the list did not load");
	}

	private static void tapRow(ExitActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView row = (TextView) list.getChildAt(i).findViewById(R.id.appname);
			if (row.getText().toString().equals(name)) {
				// Position and id are both the child index, which equals the list position only
				// while the first row is the top child.
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
	}

	private static String link() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/exitlink.php";
	}

	@Test
	public void listsTheOtherAppsWithTheirIconsAndLeavesThisOneOut() throws Exception {
		Map<String, TextView> rows = rows(open(link()));
		// Expects exactly two rows, each checked by name against its description.
		assertEquals(2, rows.size());
		assertEquals("A piano to play with your fingers", rows.get("Piano Keys").getText().toString());
		assertEquals("Strum the chords you learn", rows.get("Guitar Chords").getText().toString());
	}

	@Test
	public void rowAsksThenYesOpensTheStoreAndNoNothing() throws Exception {
		ExitActivity activity = open(link());
		rows(activity);

		tapRow(activity, "Guitar Chords");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to open Guitar Chords in Play Store?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No after the question starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		tapRow(activity, "Piano Keys");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Yes opens a view intent on the market details Uri of the row's package.
		assertEquals(Uri.parse("market://details?id=com.example.piano"), store.getData());
	}

	@Test
	public void cancelGoesHomeAndWithoutNetworkItWarnsAndRequestsNothing() throws Exception {
		ExitActivity activity = open(link());
		activity.findViewById(R.id.btnlay_cancel).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Simulates having no active network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		// A listening socket on a free loopback port, with a backlog of one, serves as the link,
		// so any request from the screen would queue as a connection.
		try (ServerSocket link = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			open("http://127.0.0.1:" + link.getLocalPort() + "/exitlink.php");
			assertEquals("Please Check Internet Connection!!!!",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			link.setSoTimeout(500);
			try {
				// If accept() returned within 500 ms, the screen would have connected; the timeout
				// means no request was made.
				link.accept();
				throw new AssertionError("the exit screen made a request");
			} catch (SocketTimeoutException expected) {
				// nothing was requested
			}
		}
	}

	/** Exit calls System.exit: on Java 17 a security manager can stop it, so this JVM survives. */
	@Test
	@SuppressWarnings("removal")
	public void exitEndsTheApp() {
		ExitActivity activity = open(link());
		int[] status = { -1 };
		// checkPermission allows everything else, including removing this manager below. checkExit
		// records the status and throws, so System.exit cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			activity.findViewById(R.id.btnlay_exit).performClick();
		} catch (SecurityException expected) {
			// System.exit was reached
		} finally {
			System.setSecurityManager(null);
		}
		// status starts at -1, so a 0 here proves System.exit was reached with status 0.
		assertEquals(0, status[0]);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
