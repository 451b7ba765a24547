/*
 * Drives the activities under Robolectric against the one local server that TestHost starts,
 * covering the splash hand-off, line search, stop and time lists, failure alerts, the about
 * dialog, leaving and the decoding of answers. The helpers below chain TestHost calls: main()
 * opens Main, stops() opens the line tapped there, and search() submits a query and waits for the
 * answer. A test that stops the server must start it again on the same port, since serve() never
 * replaces a stopped server.
 */
package co.draneren.otobussaatleri;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import co.draneren.otobussaatleri.manager.JsonManager;
import co.draneren.otobussaatleri.util.HttpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the app does, through its activities as Android starts them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@BeforeClass
	public static void serve() {
		TestHost.serve();
	}

	private static AlertDialog alert() {
		// The dialog shown last, so message() and press() act on whatever the previous step
		// opened.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return shadowOf(alert()).getMessage().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Activity main() throws Exception {
		return TestHost.open(new Intent(RuntimeEnvironment.getApplication(), Main.class));
	}

	/** Main, then the line at the position, as a user taps it. */
	private static Activity stops(int line) throws Exception {
		// tap only returns the intent that the row started; open builds that activity and waits
		// for its fetch.
		return TestHost.open(TestHost.tap(main(), line));
	}

	/** Types the query into Main's search field, presses the search button and waits for the answer. */
	private static void search(Activity main, String query) throws InterruptedException {
		((EditText) main.findViewById(R.id.etSearch)).setText(query);
		// The click starts the fetch; waiting until no progress dialog shows means any result
		// alert is already up.
		main.findViewById(R.id.btnSearch).performClick();
		TestHost.waitForFetch();
	}

	@Test
	public void splashOpensMainOrOffersRetry() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes what it returns, so null here proves that Main was
		// started once.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Keeping the port lets the restart reuse the address the app was pointed at.
		int port = TestHost.server.getPort();
		TestHost.server.stop();
		Activity offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(offline.getString(R.string.not_connected_server), message());
		assertEquals("Tekrar Dene", alert().getButton(BUTTON_NEGATIVE).getText().toString());
		// Restarting before the press lets the retry reach the server and open Main.
		TestHost.start(port);
		TestHost.press(BUTTON_NEGATIVE);
		TestHost.waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
		assertEquals(Main.class.getName(), TestHost.top(offline).getComponent().getClassName());
	}

	@Test
	public void mainListsAndSearchesLines() throws Exception {
		Activity main = main();
		assertEquals(Arrays.asList("12A / Merkez - Üniversite", "14 / Otogar - Şehir Hastanesi"), TestHost.rows(main));

		search(main, "Sahil - Köprü");
		assertEquals(Arrays.asList("3 / Sahil - Köprübaşı"), TestHost.rows(main));

		// Comparing dialog counts shows that an empty query opens no dialog, not even a progress
		// dialog; the field's background and text colour mark it instead.
		int shown = ShadowDialog.getShownDialogs().size();
		search(main, "");
		EditText etSearch = (EditText) main.findViewById(R.id.etSearch);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(R.drawable.search_text_empty, shadowOf(etSearch.getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, etSearch.getCurrentTextColor());
	}

	@Test
	public void mainAlertsWhenNoLineMatchesOrNoServer() throws Exception {
		Activity main = main();
		search(main, "yok");
		// A query that matches no line gets an error answer, and Main shows the same text as for a
		// missing server.
		assertEquals(main.getString(R.string.not_connected_server), message());
		// The negative button only closes the alert and leaves the list as it was, so row 0 still
		// carries LineCode 12A.
		TestHost.press(BUTTON_NEGATIVE);
		assertFalse(alert().isShowing());
		assertEquals("12A", TestHost.tap(main, 0).getBundleExtra(Intent.EXTRA_INTENT).getString("LineCode"));

		int port = TestHost.server.getPort();
		TestHost.server.stop();
		search(main, "14");
		TestHost.start(port);
		assertEquals(main.getString(R.string.not_connected_server), message());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// The positive button moves the task to the back rather than finishing Main.
		TestHost.press(BUTTON_POSITIVE);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void tappingALineListsItsStops() throws Exception {
		Activity stops = stops(0);
		// Stops keep the server's order; the bottom text gives the number and name, then the two
		// header lines.
		assertEquals(Arrays.asList("Cumhuriyet Meydanı", "Çarşı", "Üniversite Kampüsü"), TestHost.rows(stops));
		assertEquals("12A NO'LU HATTA AİT DURAK LİSTESİ", text(stops, R.id.txtTopDescription));
		assertEquals("Merkez - Üniversite", text(stops, R.id.txtMainDescription));
		assertEquals("12A Merkez - Üniversite\nSefer süresi 40 dakika\nHafta içi her gün",
				text(stops, R.id.txtBottomDescription));
	}

	@Test
	public void tappingAStopListsItsTimes() throws Exception {
		Activity hours = TestHost.open(TestHost.tap(stops(1), 1));
		// Each row pairs the gidis time with the donus time at the same index.
		assertEquals(Arrays.asList("06:55 07:10", "07:55 08:10"), TestHost.rows(hours));
		assertEquals("İstasyon HAREKET SAATLERi", text(hours, R.id.txtTopDescription));
		assertEquals("14 Otogar - Şehir Hastanesi\nSefer süresi 35 dakika\nHer gün, pazar günleri saatte bir",
				text(hours, R.id.txtBottomDescription));
	}

	@Test
	public void failedStopsAndTimesOfferBackAndRetry() throws Exception {
		int port = TestHost.server.getPort();
		Activity main = main();
		TestHost.server.stop();
		// With the server down, the stops screen shows the alert, and its positive button finishes
		// that screen.
		Activity stops = TestHost.open(TestHost.tap(main, 0));
		assertEquals(stops.getString(R.string.not_connected_server), message());
		TestHost.press(BUTTON_POSITIVE);
		assertTrue(stops.isFinishing());

		TestHost.start(port);
		Activity loaded = stops(0);
		TestHost.server.stop();
		Activity hours = TestHost.open(TestHost.tap(loaded, 0));
		assertEquals("Tekrar Dene", alert().getButton(BUTTON_NEGATIVE).getText().toString());
		TestHost.start(port);
		TestHost.press(BUTTON_NEGATIVE);
		// press idles the looper only once, before the retried fetch is answered, so this wait is
		// needed before reading the rows.
		TestHost.waitForFetch();
		assertEquals(Arrays.asList("07:00 07:40", "07:30 08:10", "08:15 08:55"), TestHost.rows(hours));
	}

	@Test
	public void topButtonOpensLineSearch() throws Exception {
		Activity stops = stops(0);
		Activity hours = TestHost.open(TestHost.tap(stops, 0));
		for (Activity screen : new Activity[] { stops, hours }) {
			screen.findViewById(R.id.btnTopLineSearch).performClick();
			assertEquals(Main.class.getName(), TestHost.top(screen).getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsAndOpensTheSite() throws Exception {
		Activity main = main();
		Activity stops = TestHost.open(TestHost.tap(main, 0));
		Activity hours = TestHost.open(TestHost.tap(stops, 0));
		String[] sites = { "http://busapp.example/", "http://transit-app.example/", "http://busapp.example/" };
		Activity[] screens = { main, stops, hours };
		for (int i = 0; i < screens.length; i++) {
			// Menu item 0 opens the about dialog, and its positive button starts a VIEW intent:
			// Main and the times screen open one site, the stops screen another.
			assertTrue(shadowOf(screens[i]).clickMenuItem(0));
			assertEquals("Hakkında", shadowOf(alert()).getTitle().toString());
			assertEquals(screens[i].getString(R.string.about_app), ((TextView) shadowOf(alert()).getView()).getText().toString());
			TestHost.press(BUTTON_POSITIVE);
			Intent view = TestHost.top(screens[i]);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(sites[i], view.getDataString());
		}
	}

	@Test
	public void leavingSendsBackOrCloses() throws Exception {
		Activity main = main();
		// Menu item 1 moves Main's task to the back; the Back key does the same on Main and on the
		// splash.
		shadowOf(main).clickMenuItem(1);
		assertTrue(shadowOf(main).isTaskMovedToBack());

		for (Activity screen : new Activity[] { main(), Robolectric.buildActivity(SplashScreen.class).setup().get() }) {
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(shadowOf(screen).isTaskMovedToBack());
		}

		Activity stops = stops(0);
		Activity hours = TestHost.open(TestHost.tap(stops, 0));
		for (Activity screen : new Activity[] { stops, hours }) {
			// On the stops and times screens the same item finishes the activity instead.
			shadowOf(screen).clickMenuItem(1);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void answersAreReadByTheirErrorFlagAndLetters() throws Exception {
		JsonManager manager = new JsonManager();
		// JsonManager is called directly on the test thread; an answer flagged as an error gives
		// an empty list, here for a query with no match and for an unknown line.
		assertEquals(0, manager.getLineList("null", "robolectric", "15", "yok").getItemCount());
		assertEquals(0, manager.getStopList("null", "robolectric", "15", "99 A").getItemCount());
		// The detail arrives as references, so reading back ü and ı shows that the letters are
		// restored.
		assertEquals("Sefer süresi 25 dakika\nYalnız hafta sonu",
				manager.getStopList("null", "robolectric", "15", "3").getStopList(1).getLineDetail());

		// &#38; is not in the table, so it passes through unchanged.
		assertEquals("çÇğĞıİöÖşŞüÜ &#38; a",
				HttpUtil.convertTurkishCharacter("&#231;&#199;&#287;&#286;&#305;&#304;&#246;&#214;&#351;&#350;&#252;&#220; &#38; a"));
	}

	@Test
	public void customizeDialogShowsAboutWithoutTitle() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare Activity is enough as the owner; the dialog shows without a title and fills
		// TextView02 with about_app.
		CustomizeDialog dialog = new CustomizeDialog(caller);
		dialog.show();
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(caller.getString(R.string.about_app), ((TextView) dialog.findViewById(R.id.TextView02)).getText().toString());
	}
}
