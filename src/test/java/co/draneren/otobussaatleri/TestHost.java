/*
 * Keeps the single server and moves the app along as a user and Android would. Activities are
 * built from their intents. After each start, click or press, the main looper is run so that the
 * app's callbacks are delivered before a test reads the screen. The server field persists across
 * tests and only start replaces it.
 */
package co.draneren.otobussaatleri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import timetable.TimetableServer;

/**
 * Does the host's part for the tests and the start: runs the stand-in timetable server, points
 * the app at it, starts activities and lets the main looper run while the app fetches.
 */
final class TestHost {
	/**
	 * stop() keeps this object, so serve() still sees it as set and starts nothing.
	 */
	static TimetableServer server;

	/** Starts the stand-in once and points the app at it, before the app's first request. */
	static void serve() {
		if (server == null) {
			start(0);
		}
	}

	static void start(int port) {
		try {
			server = new TimetableServer(port);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Built from the bound port, so start(0) records the free port the system chose, and a
		// restart on the old port leaves the address unchanged.
		System.setProperty("otobus.server", "http://127.0.0.1:" + server.getPort());
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds; a condition that already holds returns at once
		// without idling.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again so that a condition met in the last round does not count as a timeout.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Waits until no progress dialog shows: the fetch has been answered. */
	static void waitForFetch() throws InterruptedException {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Also true when no dialog exists yet or the latest one is of another kind, so this
			// does not wait for a progress dialog that has not appeared.
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	/** Starts the activity that the intent names, as Android would, and waits for its fetch. */
	static Activity open(Intent intent) throws Exception {
		// The intent must name its class explicitly; it is also handed to the activity, so the
		// activity sees its extras.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		waitForFetch();
		return activity;
	}

	/** The texts of the rows the activity's list shows. */
	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lvLineList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			// Groups are flattened depth first and joined with single spaces; for example,
			// TextViews holding "a" and "b" give "a b".
			text += (i > 0 ? " " : "") + text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** Presses a button of the latest dialog, as a user would, and lets its action run. */
	static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity started last, the one that Android shows on top; those under it are dropped. */
	static Intent top(Activity activity) {
		Intent top = shadowOf(activity).getNextStartedActivity();
		// Clearing drops any older starts, so the next call sees only new ones.
		shadowOf(activity).clearNextStartedActivities();
		return top;
	}

	/** Taps a row of the activity's list and gives the intent that the tap started. */
	static Intent tap(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.lvLineList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return top(activity);
	}
}
