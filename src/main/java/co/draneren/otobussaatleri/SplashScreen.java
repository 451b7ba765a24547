/*
 * Startup screen that decides whether the line search can open. onCreate starts run() on a new
 * thread, which requests an SLineList with the search text "1" through a JsonManager and then
 * posts to handler. handler opens Main by package and class name when the list has items;
 * otherwise it shows an alert whose retry button repeats the request. No progress dialog appears
 * here, so the splash_screen layout stays up while the thread runs. mySLineList is the state
 * shared between the worker thread and handler.
 */
package co.draneren.otobussaatleri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.draneren.otobussaatleri.adapter.LineListAdapter;
import co.draneren.otobussaatleri.manager.JsonManager;
import co.draneren.otobussaatleri.manager.RssManager;
import co.draneren.otobussaatleri.model.SLineList;

public class SplashScreen extends Activity implements  AdapterView.OnItemClickListener, Runnable {
 
	/**
	 * Device fields sent with the request; run fills them again on its worker thread.
	 */
	private String IMEI = "";
	private String PhoneModel = ""; 
	private String PlatformVersion = "";
	
	/**
	 * The only search text this class sends; nothing here changes it.
	 */
	private String SearchString = "1";
	
	private ListView itemlist;
	private LineListAdapter adapter; 
	private ProgressDialog progressDialog;
	protected AlertDialog alert;
	private RssManager rssManager;
	
	static final int DIALOG_ABOUT_ID = 0;
    String kontrol;
    
   //Send the app to the background on back click
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    // Back moves the task behind other apps and is consumed, so the splash is never finished
	    // by the back key.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    moveTaskToBack(true);
	    return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    setContentView(R.layout.splash_screen);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
	    
		        try{
		        	
		        	// The request starts before the device fields below are set, which is why run
		        	// reads them itself.
		        	UpdateDisplay();
		         }catch(Exception e) {
		              createAlert(R.string.not_connected_server);
		              alert.show();
		         }
		        IMEI = imei();
		    	PlatformVersion = android.os.Build.VERSION.RELEASE;
		    	PhoneModel = android.os.Build.MODEL;
		    	
				// System.out output appears in logcat on Android, under the System.out tag.
				System.out.println("Create imei: "+IMEI);
				System.out.println("Create pv: "+PlatformVersion);
				System.out.println("Create pm: "+PhoneModel);
	            
	}

	
	 // Need handler for callbacks to the UI thread
	 private Handler handler = new Handler() {
          public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	// A failed request leaves mySLineList as the empty initial SLineList, so a failure and
        	// an empty answer both end in the alert.
        	if(mySLineList!=null && mySLineList.getAllItems().size()>0) { 
        	
	    	    String PackageName = "co.draneren.otobussaatleri";
				Intent i = new Intent();
				// Main is addressed by package and class name strings, so these must stay in step
				// with Main's actual package and class name.
				i.setClassName(PackageName,PackageName + ".Main");
				// The splash is not finished here, so it remains below Main in the task.
				startActivity(i);
              
        	}else { 
              createAlert(R.string.not_connected_server);
              alert.show();
            } 
          }
     };
  
    /**
     * Starts empty rather than null; run replaces it only when getSLineList returns, and handler
     * reads it on the UI thread.
     */
    SLineList mySLineList=new SLineList(); 
	
    
	//Create run method
    public void run() {
    	IMEI = imei();
    	PlatformVersion = android.os.Build.VERSION.RELEASE;
    	PhoneModel = android.os.Build.MODEL;
    	 try{
        	 rssManager = new JsonManager();            
        	 try {
        		 mySLineList=rssManager.getSLineList(IMEI, PhoneModel, PlatformVersion, SearchString);
        	 } catch (Exception e) {
        		 // Errors are only logged, and handler is still signalled so the alert can appear.
        		 Log.e((String) getText(R.string.app_name), e.toString());
        	 }  
            
        } catch(Exception e) {  
           Log.e((String) getText(R.string.app_name), e.toString());
        }
        
        // An empty message; handler reads mySLineList directly.
        handler.sendEmptyMessage(0);
    }
   
    
    /**
     * Builds a non-cancelable alert for callers to show. Its exit button moves the task to the
     * background; its retry button calls UpdateDisplay, which starts another request thread.
     */
    public void createAlert( int messageId ){
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	
        builder.setMessage(messageId)
    	       .setCancelable(false) 
    	       .setPositiveButton("Çıkış", new DialogInterface.OnClickListener() { 

    	           public void onClick(DialogInterface dialog, int id) {
    	        	   moveTaskToBack(true); // send the app to the background
    	           }
    	       }) 
    	       .setNegativeButton("Tekrar Dene", new DialogInterface.OnClickListener() { 

    	           public void onClick(DialogInterface dialog, int id) {
    	        	  UpdateDisplay(); 
    	           }
    	       });
    	alert = builder.create();
    }

    private void UpdateDisplay(){
    	// Starts the request with no progress dialog, so handler's result is the only feedback the
    	// user sees.
    	itemlist = (ListView)findViewById(R.id.lvLineList); 	
        
        Thread thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Relaunches SplashScreen with the three device fields in a Bundle under EXTRA_INTENT.
     */
    public void adapterTransfer(){
   	 Intent itemintent = new Intent(this,SplashScreen.class);
		
		Bundle b = new Bundle();

		b.putString("IMEI", IMEI);
		b.putString("PlatformVersion", PlatformVersion);
		b.putString("PhoneModel", PhoneModel);
		
	    itemintent.putExtra(Intent.EXTRA_INTENT, b);
	    startActivity(itemintent);
    }
    
	/**
	 * Ignores which row was clicked: every click relaunches SplashScreen with the same Bundle that
	 * adapterTransfer builds.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent itemintent = new Intent(this,SplashScreen.class);
		
		Bundle b = new Bundle();
		b.putString("IMEI", IMEI);
		b.putString("PlatformVersion", PlatformVersion);
		b.putString("PhoneModel", PhoneModel);
		
	    itemintent.putExtra(Intent.EXTRA_INTENT, b);
	    startActivity(itemintent);
		
	}
      
	/**
	 * Called in onCreate and in each run; when the device reports no id, the value becomes the
	 * string "null".
	 */
	public String imei(){
	TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(TELEPHONY_SERVICE); 
	return "" + tm.getDeviceId();
	}
	
}
