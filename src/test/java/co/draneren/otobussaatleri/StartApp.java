/*
 * Runs the app once to show it, with no assertions: it starts the server, opens the manifest's
 * launcher activity, waits for that activity to start another, then opens that one and prints its
 * title and list rows. It fails only by timeout or exception, for example when the launcher starts
 * nothing within ten seconds.
 */
package co.draneren.otobussaatleri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric hosts the app against the stand-in server. It starts the
 * manifest's launcher activity, lets it ask the server, starts the activity it opened and prints
 * what that lists. Kept out of the test run; run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestHost.serve();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = TestHost.open(launch);
		TestHost.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Activity opened = TestHost.open(TestHost.top(launcher));
		System.out.println(opened.getTitle() + ":");
		for (String row : TestHost.rows(opened)) {
			System.out.println("  " + row);
		}
	}
}
