/*
 * Each instance is either one stop of a line, with stop code, name, county name and the line's
 * detail text, or a container of such instances whose own fields stay unset.
 */
package co.draneren.otobussaatleri.model;

import java.util.List;
import java.util.Vector;

public class StopList {
    private String StopCode;
    private String StopName;
    private String CountyName;
    /**
     * Filled by JsonManager with the same header text in every stop of one reply.
     */
    private String LineDetail;
    private int itemCount = 0;
 
    private List<StopList> StopList = new Vector<StopList>(0);
 
    /**
     * Returns the new count, e.g. 1 after the first add; itemCount is kept beside the Vector.
     */
    public int addItem(StopList item) {
        StopList.add(item);
        this.itemCount++;
 
        return this.itemCount;
    }
 
    public StopList getStopList(int id) {
        return StopList.get(id);
    }
 
    public List<StopList> getAllItems() {
        return StopList;
    }
 
    public int getItemCount() {
        return itemCount;
    }
     
    @Override
    public String toString() {
        // Returns the stop name, null if never set.
        return StopName;
    }

	public String getStopCode() {
		return StopCode;
	}

	public void setStopCode(String stopCode) {
		StopCode = stopCode;
	}

	public String getStopName() {
		return StopName;
	}

	public void setStopName(String stopName) {
		StopName = stopName;
	}

	public String getCountyName() {
		return CountyName;
	}

	public void setCountyName(String countyName) {
		CountyName = countyName;
	}

	public String getLineDetail() {
		return LineDetail;
	}

	public void setLineDetail(String lineDetail) {
		LineDetail = lineDetail;
	}
}
