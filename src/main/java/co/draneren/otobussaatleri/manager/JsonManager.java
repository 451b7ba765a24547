/*
 * Fetches bus timetable data as JSON from the server whose URLs AppConstants builds, and copies
 * each reply into model containers. All four methods follow one path: build a GET URL carrying the
 * device IMEI, phone model and platform version plus the query values, run it on a new
 * DefaultHttpClient, read the body through HttpUtil, check the reply's "error" flag, then add one
 * new item per array entry to a single container. getStopList takes a line code and getHourList a
 * line and a stop code, which are the values the earlier results carry. A reply flagged as an
 * error gives an empty container, and any failure reaches the caller as a plain Exception.
 */
package co.draneren.otobussaatleri.manager;

import co.draneren.otobussaatleri.constants.AppConstants;
import co.draneren.otobussaatleri.model.HourList;
import co.draneren.otobussaatleri.model.LineList;
import co.draneren.otobussaatleri.model.SLineList;
import co.draneren.otobussaatleri.model.StopList;
import co.draneren.otobussaatleri.util.HttpUtil;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so calls share no state and may come in any order.
 */
public class JsonManager implements RssManager {

    /**
     * Sends op=getline with the search text in h; each item gets one entry's lineNumber as code
     * and lineName as name.
     */
    public LineList getLineList(String IMEI, String PhoneModel,
            String PlatformVersion, String SearchString) throws Exception {

        LineList myLineList = new LineList();

        // Both catch blocks replace any exception from URL building, HTTP, parsing or a missing
        // key with a new Exception carrying no message or cause. A null PhoneModel or SearchString
        // throws here and fails the call, while a null IMEI or PlatformVersion is simply
        // concatenated as the text "null".
        try {
            // A client is created for every call, so nothing is shared between requests.
            HttpClient httpclient = new DefaultHttpClient();

            // Spaces in the phone model become underscores; the search text is URL-encoded, and the
            // other parameters go into the URL exactly as passed.
            HttpGet httpget = new HttpGet(AppConstants.OPLineSearch + "op=getline"
                    + "&i=" + IMEI + "&pm=" + PhoneModel.replace(" ", "_")
                    + "&pv=" + PlatformVersion + "&h=" + URLEncoder.encode(SearchString, "UTF-8"));

            try {
                HttpEntity entity = httpclient.execute(httpget).getEntity();
                // With no entity the empty container is returned rather than an error.
                if (entity != null) {
                    InputStream instream = entity.getContent();

                    String result = HttpUtil.convertStreamToString(instream);

                    // The body must be one JSON object with both a "lines" array and an "error"
                    // key; both are read before the flag is checked, so a missing one fails the
                    // call.
                    JSONObject json = new JSONObject(result);
                    JSONArray hatNo_ad = json.getJSONArray("lines");
                    
                    // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE"
                    // skips the loop and returns an empty container, while "false", "0" or "" all
                    // count as success.
                    if(!Boolean.parseBoolean(json.getString("error")))
                    {
                    	for (int i = 0; i < hatNo_ad.length(); i++) {
                            JSONObject line = hatNo_ad.getJSONObject(i);
                            // Each entry becomes its own LineList used as an item; only its code
                            // and name are set and its inner list stays empty.
                            LineList myLineListItem = new LineList();
                            
                            myLineListItem.setLineCode(line.getString("lineNumber"));
                            myLineListItem.setLineName(line.getString("lineName"));
                            
                            myLineList.addItem(myLineListItem);
                    	}
                    	
                    	instream.close();
                    }
                }
            } catch (Exception e) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new Exception();
        }

        return myLineList;
    }

    /**
     * Same request, parsing and error handling as getLineList, but with op=start and SLineList
     * items.
     */
    public SLineList getSLineList(String IMEI, String PhoneModel,
            String PlatformVersion, String SearchString) throws Exception {

        SLineList mySLineList = new SLineList();

        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(AppConstants.OPLineSearch + "op=start"
                    + "&i=" + IMEI + "&pm=" + PhoneModel.replace(" ", "_")
                    + "&pv=" + PlatformVersion + "&h=" + URLEncoder.encode(SearchString, "UTF-8"));

            try {
                HttpEntity entity = httpclient.execute(httpget).getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();

                    String result = HttpUtil.convertStreamToString(instream);

                    JSONObject json = new JSONObject(result);
                    JSONArray hatNo_ad = json.getJSONArray("lines");
                    
                    if(!Boolean.parseBoolean(json.getString("error")))
                    {
                    	for (int i = 0; i < hatNo_ad.length(); i++) {
                            JSONObject line = hatNo_ad.getJSONObject(i);
                            SLineList mySLineListItem = new SLineList();
                            
                            mySLineListItem.setLineCode(line.getString("lineNumber"));
                            mySLineListItem.setLineName(line.getString("lineName"));
                            
                            mySLineList.addItem(mySLineListItem);
                    	}
                    	
                    	instream.close();
                    }
                }
            } catch (Exception e) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new Exception();
        }

        return mySLineList;
    }
    
    /**
     * Sends op=getstop to the stop-list URL with the URL-encoded line code in h.
     */
    public StopList getStopList(String IMEI, String PhoneModel,
            String PlatformVersion, String LineCode) throws Exception {

        StopList myStopList = new StopList();

        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(AppConstants.OPStopList + "op=getstop"
                    + "&i=" + IMEI + "&pm=" + PhoneModel.replace(" ", "_")
                    + "&pv=" + PlatformVersion + "&h=" + URLEncoder.encode(LineCode, "UTF-8"));

            try {
                HttpEntity entity = httpclient.execute(httpget).getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    
                    // This body, unlike the line searches, passes through
                    // HttpUtil.convertTurkishCharacter before it is parsed.
                    String dLines = HttpUtil.convertTurkishCharacter(
                    		HttpUtil.convertStreamToString(instream));

                    // Wrapping the body as the only element of a "StopList" array lets it parse as
                    // an object, e.g. {"error":"false","stops":"..."} becomes
                    // {"StopList":[{"error":"false","stops":"..."}]}; only element 0 is read, so
                    // the body must start with a JSON object.
                    dLines = "{\"StopList\":[" + dLines + "]}";
                    JSONObject json = new JSONObject(dLines);
                    
                    JSONArray lines = json.getJSONArray("StopList");
                    
                    if(!Boolean.parseBoolean(lines.getJSONObject(0).getString("error")))
                    {
                    	// Turn the "header" object into a one-element array
                    	dLines = lines.getJSONObject(0).getString("stops");
                    	// The "stops" value is itself a string of JSON, which is rewritten as text
                    	// before it is parsed.
                    	dLines = dLines.replace("\"header\":", "\"header\":[");
                    	// Every "}}" becomes "}]}", which closes the header array when header is
                    	// the last member, e.g. ..."header":{"sure":"a","detay":"b"}} becomes
                    	// ..."header":[{"sure":"a","detay":"b"}]}.
                    	dLines = dLines.replace("}}", "}]}"); 
                    	    
                        // The rewritten text must parse to an object with a "list" array and a
                        // "header" array whose first object has "sure" and "detay".
                        JSONObject jsonStop = new JSONObject(dLines);
                        JSONArray Stops = jsonStop.getJSONArray("list");
                        
                        // Header String
                        JSONArray LineHeader = jsonStop.getJSONArray("header");
                        // The sure and detay values, joined by a newline, form one string copied
                        // into every stop item.
                        String LineDetail = LineHeader.getJSONObject(0).getString("sure") + "\n" + LineHeader.getJSONObject(0).getString("detay");
                                                
                    	for (int i = 0; i < Stops.length(); i++) 
                    	{
                            StopList myStopListItem = new StopList();
                            
                            // Each stop takes ilce as county name, kod as stop code and durak as
                            // stop name.
                            myStopListItem.setCountyName(Stops.getJSONObject(i).getString("ilce"));
                            myStopListItem.setStopCode(Stops.getJSONObject(i).getString("kod"));
                            myStopListItem.setStopName(Stops.getJSONObject(i).getString("durak"));
                            myStopListItem.setLineDetail(LineDetail);
                            myStopList.addItem(myStopListItem);
                    	}
                    	
                    	instream.close();
                    }
                }
            } catch (Exception e) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new Exception();
        }

        return myStopList;
    }
    
    /**
     * Sends op=gettime to the hour-list URL with the line code in h and the stop code in d, both
     * URL-encoded.
     */
    public HourList getHourList(String IMEI, String PhoneModel,
            String PlatformVersion, String LineCode, String StopCode) throws Exception {

        HourList myHourList = new HourList();

        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet(AppConstants.OPStopHourList + "op=gettime"
                    + "&i=" + IMEI + "&pm=" + PhoneModel.replace(" ", "_")
                    + "&pv=" + PlatformVersion + "&h=" + URLEncoder.encode(LineCode, "UTF-8") + "&d=" + URLEncoder.encode(StopCode, "UTF-8"));

            try {
                HttpEntity entity = httpclient.execute(httpget).getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();

                    String result = HttpUtil.convertTurkishCharacter(
                    		HttpUtil.convertStreamToString(instream));

                    JSONObject json = new JSONObject(result);
                    // "stopTimes" holds a string of JSON that is parsed a second time to reach its
                    // "list" array; both must exist before the error flag is checked.
                    JSONObject saatObj = new JSONObject(json.getString("stopTimes"));
                    JSONArray saat = saatObj.getJSONArray("list");
                    
                    if(!Boolean.parseBoolean(json.getString("error")))
                    {
                    	for (int i = 0; i < saat.length(); i++) {
                            JSONObject hour = saat.getJSONObject(i);
                            HourList myHourListItem = new HourList();
                            
                            // Each row's gidis becomes the departure time and donus the return
                            // time.
                            myHourListItem.setDepartureTime(hour.getString("gidis"));
                            myHourListItem.setReturnTime(hour.getString("donus"));
                            
                            myHourList.addItem(myHourListItem);
                    	}
                    	
                    	instream.close();
                    }
                }
            } catch (Exception e) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new Exception();
        }

        return myHourList;
    }
}
