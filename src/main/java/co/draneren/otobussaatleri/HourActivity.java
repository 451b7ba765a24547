/*
 * Shows the departure hours of one line at one stop. onCreate reads the line code, stop code,
 * device fields and display texts from a Bundle stored under EXTRA_INTENT. UpdateDisplay then
 * shows a progress dialog and runs run() on a new thread. run fetches an HourList through a
 * JsonManager and posts an empty message to handler. On the UI thread, handler either binds an
 * HourListAdapter to the list or shows the alert from createAlert, then dismisses the progress
 * dialog. myHourList is the state the two threads share, and the alert's retry button repeats the
 * whole fetch.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.draneren.otobussaatleri.adapter.HourListAdapter;
import co.draneren.otobussaatleri.manager.JsonManager;
import co.draneren.otobussaatleri.manager.RssManager;
import co.draneren.otobussaatleri.model.HourList;

public class HourActivity extends Activity implements Runnable {
	 
	/**
	 * Device fields sent with each hour request: IMEI comes from imei(), the other two from the
	 * starting Bundle.
	 */
	private String IMEI = "";
	private String PhoneModel = ""; 
	private String PlatformVersion = "";
	
	/**
	 * Codes of the line and stop whose hours are requested; both stay empty strings when no Bundle
	 * arrived.
	 */
	private String LineCode = "";
	private String StopCode = "";
	
	private ListView itemlist;
	private HourListAdapter adapter; 
	private ProgressDialog progressDialog;
	protected AlertDialog alert;
	private RssManager rssManager;

	private TextView txtTopDescription;
	private TextView txtBottomDescription;
	private Button btnTopLineSearch;
	
    Uri link;
    
    /**
     * Item ids of the two options menu entries, matched in onOptionsItemSelected.
     */
    private static final int About_ID = 0;
    private static final int Exit_ID = 1;
	
  //Create the About and Back Menu Items
    public boolean onCreateOptionsMenu(Menu menu){
	    menu.add(0, About_ID, 0, "Hakkında").setIcon(android.R.drawable.ic_menu_info_details);
	    menu.add(0, Exit_ID, 0, "Geri").setIcon(R.drawable.ic_menu_back);
	    return true;
	}
	
  //Display the info when the About menu is selected, close on Back
	public boolean onOptionsItemSelected(MenuItem item){
	  	switch(item.getItemId())
	  	{
	  	    case About_ID:
	  	    goster();
	  	    break;
	  	 
	   	    case Exit_ID:
	  	    // Finishes only this activity, so whatever screen lies below it in the task shows
	  	    // again.
	  	    super.finish();
	  	    break;
	  
		}
	    // Returns true for every item, including ids not in the switch, so each selection counts
	    // as handled.
	    return true;
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    setContentView(R.layout.hour_activity);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	    txtTopDescription = (TextView) findViewById(R.id.txtTopDescription);
	    txtBottomDescription = (TextView) findViewById(R.id.txtBottomDescription);    
	    btnTopLineSearch = (Button) findViewById(R.id.btnTopLineSearch);
	    
	    btnTopLineSearch.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	        // Starts Main for a new line search without finishing this activity.
	        startActivity(new Intent(HourActivity.this,Main.class));
	    }
	});
	
	Intent startingIntent = getIntent();
    if (startingIntent != null) {
        // The caller packs its arguments into a Bundle under EXTRA_INTENT, the same way Main hands
        // its arguments to StopActivity.
        Bundle b = startingIntent.getBundleExtra(Intent.EXTRA_INTENT);

        if( b == null ){
        	// With no arguments there is nothing to query, so only the alert appears and no
        	// request starts.
        	createAlert(R.string.hour_not_found);
        	alert.show();

        } else {
        	LineCode = b.getString("LineCode");
        	StopCode = b.getString("StopCode");
        	// The device id is read from the phone here rather than taken from the Bundle.
        	IMEI = imei();
        	PlatformVersion = b.getString("PlatformVersion");
        	PhoneModel = b.getString("PhoneModel");
        	txtBottomDescription.setText(b.getString("LineDetail"));
	        // UpdateDisplay only shows the dialog and starts the thread, and request errors
	        // surface later through handler, so this catch covers only failures in starting the
	        // load.
	        try{
	        	UpdateDisplay();
	        	// The top line is the stop name from the Bundle followed by a fixed suffix.
	        	txtTopDescription.setText(b.getString("StopName") + " HAREKET SAATLERi");
	         }catch(Exception e) {
	              createAlert(R.string.not_connected_server);
	              alert.show();
	         }
        }
    } else {
        createAlert(R.string.hour_not_found);
    }
                
	}

	
	 // Need handler for callbacks to the UI thread
    private Handler handler = new Handler() {
          public void handleMessage(Message msg) {
        	super.handleMessage(msg);
          // A failed getHourList leaves myHourList unchanged. On a first attempt it is still the
          // empty initial HourList (size 0), so a failure and an empty answer both lead to the
          // alert.
          if(myHourList!=null && myHourList.getAllItems().size()>0) {  
              
              adapter = new HourListAdapter(HourActivity.this, myHourList); // passing myHourList to the HourListAdapter
   	          itemlist.setAdapter(adapter); 
   	          // Scrolls to the first hour in the freshly bound list.
   	          itemlist.setSelection(0);
   
			} else { 
              createAlert(R.string.not_connected_server);
              alert.show();
            } 
            // Dismissed on both branches so the non-cancelable progress dialog from the latest
            // UpdateDisplay never stays on screen.
            progressDialog.dismiss();
          }
    };
  
    /**
     * Starts as an empty HourList rather than null, so handler can call getAllItems before any
     * request has succeeded.
     */
    HourList myHourList=new HourList(); 
	
    
	//Create run method
    public void run() {
         try{
        	 // A new JsonManager is created for each run, but it is used only through the
        	 // RssManager type.
        	 rssManager = new JsonManager();
        	 try {
        		 myHourList=rssManager.getHourList(IMEI, PhoneModel, PlatformVersion, LineCode, StopCode);
        	 } catch (Exception e) {
        		 // Errors are only logged; the message below is still sent, so the UI leaves the
        		 // loading state after a failure.
        		 Log.e((String) getText(R.string.app_name), e.toString());
        	 }  
            
        } catch(Exception e) {  
           Log.e((String) getText(R.string.app_name), e.toString());
        }
        
        // The message carries no data: handler reads myHourList directly. This message is the only
        // path from the worker thread back to the UI thread.
        handler.sendEmptyMessage(0);
    }
   
    
    /**
     * Builds the alert without showing it, so callers must call alert.show(). It cannot be
     * cancelled, so only its buttons close it: the positive one finishes the activity, and the
     * negative one reruns UpdateDisplay with the same line and stop codes.
     */
    public void createAlert( int messageId ){
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	
        builder.setMessage(messageId)
    	       .setCancelable(false) 
    	       .setPositiveButton("Geri", new DialogInterface.OnClickListener() { 

    	           public void onClick(DialogInterface dialog, int id) {
    	              HourActivity.this.finish();
    	           }
    	       }) 
    	       .setNegativeButton("Tekrar Dene", new DialogInterface.OnClickListener() { 

    	           public void onClick(DialogInterface dialog, int id) {
    	        	  UpdateDisplay(); 
    	           }
    	       });
    	alert = builder.create();
    }
    

    /**
     * Looks up the list view before the thread starts so that handler can set its adapter. Each
     * call creates a new progress dialog and a new thread.
     */
    private void UpdateDisplay(){
    	// Indeterminate and not cancelable, so the user waits until handler dismisses it.
    	progressDialog = ProgressDialog.show(this, "", getText(R.string.Loading), true, false);
    	itemlist = (ListView)findViewById(R.id.lvLineList); 	
        Thread thread = new Thread(this);
        thread.start();
    }
    
    //show the About Dialog
	public void goster(){

        // The About dialog's body comes from the sayfa layout. Its positive button opens a web
        // page in a browser through ACTION_VIEW.
        View v = LayoutInflater.from(this).inflate(R.layout.sayfa, null);
        new AlertDialog.Builder(this)
                .setTitle("Hakkında")
                .setIcon(R.drawable.icon)
                .setView(v)
                
                .setPositiveButton("İletişim", new DialogInterface.OnClickListener(){
                     public void onClick(DialogInterface dialog, int w) {
                            link=Uri.parse("http://busapp.example/");  
                     // intent i oluşturuluyor.            
                     Intent openBrowser=new Intent(Intent.ACTION_VIEW, link);
                     // Linkle birlikte tarayıcı intenti başlatılmaktadır.
                     startActivity(openBrowser);
                    }
               })
               .setNegativeButton("Geri", new DialogInterface.OnClickListener(){
                     // Left empty because an AlertDialog button closes the dialog on its own.
                     public void onClick(DialogInterface dialog, int w) {
                                 }
               })
               .show();

}
	
	/**
	 * Called on the UI thread in onCreate, before the request thread starts.
	 */
	public String imei(){
	// Concatenating with "" turns a null device id into the string "null".
	TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(TELEPHONY_SERVICE); 
	return "" + tm.getDeviceId();
	}
  
}
