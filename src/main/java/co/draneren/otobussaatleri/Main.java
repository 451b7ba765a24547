/*
 * Lists bus lines that match a search text and opens StopActivity for a tapped line. onCreate
 * starts a load right away with the default search text; the search button reloads with whatever
 * was typed. UpdateDisplay shows a progress dialog and starts run() on a new thread. run fetches a
 * LineList through a JsonManager and signals handler, which binds a LineListAdapter and records
 * shownLineList, or shows a not-connected alert. The back key and the Exit menu item move the task
 * to the background instead of finishing the activity.
 */
package co.draneren.otobussaatleri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import co.draneren.otobussaatleri.adapter.LineListAdapter;
import co.draneren.otobussaatleri.manager.JsonManager;
import co.draneren.otobussaatleri.manager.RssManager;
import co.draneren.otobussaatleri.model.LineList;

public class Main extends Activity implements  AdapterView.OnItemClickListener, Runnable {
 
	/**
	 * Device fields sent with each line request and forwarded to StopActivity. run fills them
	 * again on its own thread.
	 */
	private String IMEI = "";
	private String PhoneModel = ""; 
	private String PlatformVersion = "";
	public String version_pub;
	
	private EditText etSearch;
	private Button btnSearch;
	
	/**
	 * Search text sent to the server. It starts as "1" because onCreate calls UpdateDisplay before
	 * the user can type, so that first request uses "1".
	 */
	private String SearchString = "1";
	
	
	private ListView itemlist;
	private LineListAdapter adapter; 
	private ProgressDialog progressDialog;
	protected AlertDialog alert;
	private RssManager rssManager;
	
	static final int DIALOG_ABOUT_ID = 0;
    Uri link;
    
    /**
     * Item ids of the two options menu entries, matched in onOptionsItemSelected.
     */
    private static final int About_ID = 0;
    private static final int Exit_ID = 1;
	
  //Create the About and Exit Menu Items
    public boolean onCreateOptionsMenu(Menu menu){
	    menu.add(0, About_ID, 0, "Hakkında").setIcon(android.R.drawable.ic_menu_info_details);
	    menu.add(0, Exit_ID, 0, "Çıkış").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	    return true;
	}
	
  //Send the app to the background on back click
  public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    // Back moves the whole task behind other apps and is consumed, so the activity is not
	    // finished; other keys go on to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    moveTaskToBack(true);
	    return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
    
  //Display the info when the About menu is selected, send to background on Exit
	public boolean onOptionsItemSelected(MenuItem item){
	  	switch(item.getItemId())
	  	{
	  	    case About_ID:
	  	    goster();
	  	    break;
	   	    
	   	    case Exit_ID:	    
	            // Exit only moves the task behind other apps; the activity and its list stay
	            // alive.
	            moveTaskToBack(true);
	            break;
	   	    
		}  
		// Returns true for every item, so each selection counts as handled.
		return true;
	}
    
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    setContentView(R.layout.main);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	    etSearch = (EditText) findViewById(R.id.etSearch);
	    btnSearch = (Button) findViewById(R.id.btnSearch);
	    btnSearch.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Read on the UI thread here; run later reads SearchString on its worker thread.
				SearchString = etSearch.getText().toString();
				// Empty input only restyles the field as empty, with white text, and starts no
				// request. For example, tapping search with an empty field leaves the previous
				// results listed.
				if (SearchString.length() == 0){
					etSearch.setBackgroundResource(R.drawable.search_text_empty);
					etSearch.setTextColor(Color.WHITE);
				}else{
					// Non-empty input restores the normal field look before the new search starts.
					etSearch.setBackgroundResource(R.drawable.search_text);
					etSearch.setTextColor(Color.BLACK);
					UpdateDisplay();
				}
			     	      
			} 
		});  	
		
	        // The first load runs at start, using the default SearchString.
	        try{
	        	UpdateDisplay();
	         }catch(Exception e)  {
	              createAlert(R.string.not_connected_server);
	              alert.show();
	         }
	        // These assignments run after the thread has started. run sets the same fields itself,
	        // so the request does not depend on which thread gets there first.
	        IMEI = imei();
	    	PlatformVersion = android.os.Build.VERSION.RELEASE;
	    	PhoneModel = android.os.Build.MODEL;
	    	version_pub = (Build.VERSION.RELEASE);
		
	}

	
	 // Need handler for callbacks to the UI thread
    private Handler handler = new Handler() {
          public void handleMessage(Message msg) {
        	super.handleMessage(msg);
          // myLineList is null when getLineList threw, and empty when the server matched nothing.
          // Both cases show the alert and keep the earlier adapter and list.
          if(myLineList!=null && myLineList.getAllItems().size()>0) {  
              
              adapter = new LineListAdapter(Main.this, myLineList); // passing myLineList to the LineListAdapter
              shownLineList = myLineList;
   	          itemlist.setAdapter(adapter);
   	          // The click listener is attached only once results exist, so clicked positions index
   	          // shownLineList, the list this adapter was built from, also after a failed search.
   	          itemlist.setOnItemClickListener(Main.this);
   	          itemlist.setSelection(0);
   
			} else { 
              createAlert(R.string.not_connected_server);
              alert.show();
            } 
            // Dismissed on both branches so the non-cancelable progress dialog never stays up.
            progressDialog.dismiss();
          }
    };
  
    /**
     * Written by run on the worker thread and read by handler on the UI thread once the message
     * arrives. It starts empty and becomes null after a failed request.
     */
    LineList myLineList=new LineList(); 
    /**
     * Null until the first non-empty result. onItemClick cannot run before then, because the click
     * listener is attached in the same branch that sets this field.
     */
    LineList shownLineList;
	
    
	//Create run method
    public void run() {
    	// Device fields are refreshed here on the worker thread, because onCreate sets them only
    	// after it has started this thread.
    	IMEI = imei();
    	PlatformVersion = android.os.Build.VERSION.RELEASE;
    	PhoneModel = android.os.Build.MODEL;
    	 try{
        	 // A new JsonManager per run, used through the RssManager type.
        	 rssManager = new JsonManager();            
        	 try {
        		 myLineList=rssManager.getLineList(IMEI, PhoneModel, PlatformVersion, SearchString);
        	 } catch (Exception e) {
        		 // Setting null marks the failure for handler, which checks for null before the
        		 // size.
        		 myLineList = null;
        		 Log.e((String) getText(R.string.app_name), e.toString());
        	 }  
            
        } catch(Exception e) {  
           // Only logged; the message below is still sent so the progress dialog gets dismissed.
           Log.e((String) getText(R.string.app_name), e.toString());
        }
        
        // An empty message; handler reads myLineList directly.
        handler.sendEmptyMessage(0);
    }
   
    
    /**
     * Builds a non-cancelable alert that callers show. Its Yes button sends the whole task to the
     * background; its No button only closes the alert, leaving the earlier list and the search
     * field usable.
     */
    public void createAlert( int messageId ){
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	
        builder.setMessage(messageId)
    	       .setCancelable(false) 
    	       .setPositiveButton(getText(R.string.Yes), new DialogInterface.OnClickListener() { 

    	           public void onClick(DialogInterface dialog, int id) {
    	        	   moveTaskToBack(true); // send the app to the background
    	           }
    	       }) 
    	       .setNegativeButton(getText(R.string.No), new DialogInterface.OnClickListener() { 

    	           public void onClick(DialogInterface dialog, int id) {
    	        	  dialog.cancel(); 
    	           }
    	       });
    	alert = builder.create();
    }

    /**
     * Each call shows a new progress dialog, looks up the list view for handler, and starts a new
     * thread running run().
     */
    private void UpdateDisplay(){
    	// Indeterminate and not cancelable; only handler dismisses it.
    	progressDialog = ProgressDialog.show(this, "", getText(R.string.Loading1), true, false);
    	itemlist = (ListView)findViewById(R.id.lvLineList); 	
        Thread thread = new Thread(this);
        thread.start();
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// StopActivity gets its arguments as a Bundle under EXTRA_INTENT; position is the
		// clicked row's index in shownLineList.
		Intent itemintent = new Intent(this,StopActivity.class);
		
		// The Bundle carries the clicked row's line code and name from shownLineList, plus the
		// three device fields as strings.
		Bundle b = new Bundle();
		b.putString("LineCode", shownLineList.getLineList(position).getLineCode()); 
		b.putString("LineName", shownLineList.getLineList(position).getLineName());
		b.putString("IMEI", IMEI);
		b.putString("PlatformVersion", PlatformVersion);
		b.putString("PhoneModel", PhoneModel);
		
	    itemintent.putExtra(Intent.EXTRA_INTENT, b);
	    startActivity(itemintent);
		
	}
	
	//show the About Dialog
	public void goster(){
    	
        // The About dialog's body comes from the sayfa layout. Its positive button opens a web
        // page through ACTION_VIEW.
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
                     // Left empty because the button closes the dialog on its own.
                     public void onClick(DialogInterface dialog, int w) {
                                 }
               })
               .show();

}
     
	/**
	 * Called in onCreate and again in each run. The value goes into the request and into the
	 * Bundle for StopActivity; when the device reports no id, it becomes the string "null".
	 */
	public String imei(){
	TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(TELEPHONY_SERVICE); 
	return "" + tm.getDeviceId();
	}	
	

}
