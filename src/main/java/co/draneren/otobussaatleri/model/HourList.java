/*
 * One class serves both as a departure and return time pair and as a container of such pairs held
 * in a Vector; a container's own time fields stay unset.
 */
package co.draneren.otobussaatleri.model;

import java.util.List;
import java.util.Vector;

public class HourList {
    private String DepartureTime;
    private String ReturnTime;
    private int itemCount = 0;
 
    private List<HourList> HourList = new Vector<HourList>(0);
 
    /**
     * Returns the new count, e.g. 3 after the third add.
     */
    public int addItem(HourList item) {
        HourList.add(item);
        this.itemCount++;
 
        return this.itemCount;
    }
 
    public HourList getHourList(int id) {
        return HourList.get(id);
    }
 
    public List<HourList> getAllItems() {
        return HourList;
    }
 
    public int getItemCount() {
        return itemCount;
    }
     
    @Override
    public String toString() {
        // Shows only the return time, null if never set.
        return ReturnTime;
    }

    public String getDepartureTime() {
		return DepartureTime;
	}

	public void setDepartureTime(String departureTime) {
		DepartureTime = departureTime;
	}

	public String getReturnTime() {
		return ReturnTime;
	}

	public void setReturnTime(String returnTime) {
		ReturnTime = returnTime;
	}
}
