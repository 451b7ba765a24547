/*
 * Shows the stops of one bus line. onCreate reads the line code, line name, phone model and
 * platform version from a Bundle stored under Intent.EXTRA_INTENT, then calls UpdateDisplay.
 * UpdateDisplay shows a progress dialog and starts a worker thread that runs run(), which fetches
 * the stops through JsonManager. run then messages handler, which on the UI thread fills the
 * ListView through StopListAdapter or shows a retry alert. Tapping a stop forwards the line and
 * stop data, in the same Bundle form, to HourActivity. myStopList is written by the worker thread
 * and read by the handler and the click listener.
 */
package co.draneren.otobussaatleri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.draneren.otobussaatleri.adapter.StopListAdapter;
import co.draneren.otobussaatleri.manager.JsonManager;
import co.draneren.otobussaatleri.manager.RssManager;
import co.draneren.otobussaatleri.model.StopList;

public class StopActivity extends Activity implements AdapterView.OnItemClickListener,
		Runnable {
	private TextView txtBottomDescription;
	private TextView txtMainDescription;
	private TextView txtTopDescription;
	private ProgressDialog progressDialog;
	private RssManager rssManager;
	private ListView itemlist;
	Uri link;
	private StopListAdapter adapter;
	private Button btnTopLineSearch;
	protected AlertDialog alert;
	/**
	 * These values are filled in onCreate and passed to the JSON request and on to HourActivity.
	 * LineCode's "12A" stays only if no Bundle arrives; a missing key in the Bundle yields null
	 * instead.
	 */
	private String IMEI = "";
	private String PhoneModel = "";
	private String PlatformVersion = "";
	private String LineCode = "12A";
	/**
	 * Item ids given to the menu entries in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int About_ID = 0;
	private static final int Exit_ID = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, About_ID, 0, "Hakkında").setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, Exit_ID, 0, "Geri").setIcon(R.drawable.ic_menu_back);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both branches return true, so the selection is always treated as handled.
		switch (item.getItemId()) {
		case (Exit_ID):
			super.finish();
			break;
		case (About_ID):
			goster();
			break;

		}
		return true;
	}

	/**
	 * Starts as an empty list and is replaced as a whole by run(); it may become null if the fetch
	 * returns null, which the handler checks.
	 */
	StopList myStopList = new StopList();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.stop_activity);

		// Set Portrait orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		txtTopDescription = (TextView) findViewById(R.id.txtTopDescription);
		txtMainDescription = (TextView) findViewById(R.id.txtMainDescription);
		txtBottomDescription = (TextView) findViewById(R.id.txtBottomDescription);
		btnTopLineSearch = (Button) findViewById(R.id.btnTopLineSearch);

		Intent startingIntent = getIntent();
		if (startingIntent != null) {

			Bundle b = startingIntent
					.getBundleExtra(android.content.Intent.EXTRA_INTENT);
			// No Bundle means no line was passed in, so the alert offers to leave or retry.
			if (b == null) {

				createAlert(R.string.stop_not_found);
				alert.show();

			} else {

				// IMEI comes from the telephony service, not from the caller's Bundle.
				LineCode = b.getString("LineCode");
				IMEI = imei();
				PlatformVersion = b.getString("PlatformVersion");
				PhoneModel = b.getString("PhoneModel");

				txtMainDescription.setText(b.getString("LineName"));

				// UpdateDisplay only starts the load, so fetch errors inside run() never reach
				// this catch; they surface through the handler's alert instead.
				try {
					UpdateDisplay();
					txtTopDescription.setText(LineCode
							+ " NO'LU HATTA AİT DURAK LİSTESİ");
				} catch (Exception e) {
					createAlert(R.string.not_connected_server);
					alert.show();
				}
			}
		} else {
			createAlert(R.string.stop_not_found);
		}

		btnTopLineSearch.setOnClickListener(btnLineSearch_Listener);

	}

	private View.OnClickListener btnLineSearch_Listener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(StopActivity.this, Main.class);
			startActivity(i);

		}
	};

	/**
	 * position indexes myStopList directly, which matches because StopListAdapter shows the list
	 * in its own order. LineDetail is the text the handler built after loading.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Open the hour list for the selected stop

		Intent itemintent = new Intent(this, HourActivity.class);
		Bundle b = new Bundle();
		b.putString("LineCode", LineCode);
		b.putString("LineDetail", txtBottomDescription.getText().toString());
		b.putString("StopCode", myStopList.getStopList(position).getStopCode());
		b.putString("StopName", myStopList.getStopList(position).getStopName());
		b.putString("IMEI", IMEI);
		b.putString("PlatformVersion", PlatformVersion);
		b.putString("PhoneModel", PhoneModel);

		// Same key that onCreate reads, so HourActivity can unpack the Bundle the same way.
		itemintent.putExtra(android.content.Intent.EXTRA_INTENT, b);
		startActivity(itemintent);
	}

	@Override
	public void run() {
		// The outer catch covers building JsonManager and the inner one covers the fetch. On
		// either failure myStopList keeps its previous value, which at first is the empty list, so
		// the handler shows the alert.
		try {
			rssManager = new JsonManager();

			try {
				myStopList = rssManager.getStopList(IMEI, PhoneModel,
						PlatformVersion, LineCode);
			} catch (Exception e) {
				Log.e(getText(R.string.app_name).toString(), e.toString());
			}

		} catch (Exception e) {
			Log.e(getText(R.string.app_name).toString(), e.toString());
		}

		// Notify the handler on the UI thread
		handler.sendEmptyMessage(0);
	}

	/**
	 * The Handler is built with the activity on the main thread, so handleMessage runs where views
	 * may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (myStopList != null && myStopList.getAllItems().size() > 0) {

				adapter = new StopListAdapter(StopActivity.this, myStopList);

				itemlist.setAdapter(adapter);

				itemlist.setOnItemClickListener(StopActivity.this);

				itemlist.setSelection(0);

				// For LineCode "12A" and a main text of "Merkez", this gives "12A Merkez" followed
				// by a new line and the first stop's line detail.
				txtBottomDescription.setText(LineCode
						+ " "
						+ txtMainDescription.getText()
						+ "\n"
						+ myStopList
								.getStopList(0)
								.getLineDetail());
			} else {
				createAlert(R.string.not_connected_server);
				alert.show();
			}
			// Dismiss the Dialog
			progressDialog.dismiss();
		}
	};

	/**
	 * Builds the alert without showing it, so callers must call alert.show(). It cannot be
	 * cancelled, so the user must pick "Geri", which finishes the activity, or "Tekrar Dene",
	 * which reloads.
	 */
	public void createAlert(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(id)
				.setCancelable(false)
				.setPositiveButton("Geri",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
				.setNegativeButton("Tekrar Dene",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								UpdateDisplay();
							}
						});
		alert = builder.create();
	}

	private void UpdateDisplay() {

		// Indeterminate and not cancellable; only the handler dismisses it.
		progressDialog = ProgressDialog.show(this, "",
				getText(R.string.Loading), true, false);

		// Must be set before the worker thread starts, since the handler uses itemlist once
		// loading ends.
		itemlist = (ListView) findViewById(R.id.lvLineList);

		// New thread to background load data
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Shows the about dialog built from the sayfa layout. "İletişim" opens a web page with
	 * ACTION_VIEW, and "Geri" just closes the dialog.
	 */
	public void goster() {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.sayfa, null);

		new AlertDialog.Builder(this).setTitle("Hakkında").setIcon(
				R.drawable.icon).setView(textEntryView).setPositiveButton(
				"İletişim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						link = Uri.parse("http://transit-app.example/");
						Intent openBrowser = new Intent(Intent.ACTION_VIEW,
								link);
						startActivity(openBrowser);
					}
				}).setNegativeButton("Geri",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	public String imei() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getBaseContext()
				.getSystemService(TELEPHONY_SERVICE);
		// Concatenating with "" turns a null device id into the string "null" rather than
		// returning null.
		return "" + mTelephonyMgr.getDeviceId();
	}
}
