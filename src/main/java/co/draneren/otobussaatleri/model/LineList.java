/*
 * Each instance is either one bus line, a code and a name, or a container of such instances whose
 * own fields stay unset.
 */
package co.draneren.otobussaatleri.model;

import java.util.List;
import java.util.Vector;

public class LineList {
    private String LineCode;
    private String LineName;
    private int itemCount = 0;
 
    private List<LineList> LineList = new Vector<LineList>(0);
 
    public int addItem(LineList item) {
        LineList.add(item);
        this.itemCount++;
 
        return this.itemCount;
    }
 
    /**
     * Vector.get throws for an id outside 0 to count minus 1.
     */
    public LineList getLineList(int id) {
        return LineList.get(id);
    }
 
    /**
     * Returns the list itself, so changes by the caller alter the container while itemCount stays
     * as it was.
     */
    public List<LineList> getAllItems() {
        return LineList;
    }
 
    public int getItemCount() {
        return itemCount;
    }
    
     
    @Override
    public String toString() {
        return LineName;
    }

	public String getLineCode() {
		return LineCode;
	}

	public void setLineCode(String lineCode) {
		LineCode = lineCode;
	}

	public String getLineName() {
		return LineName;
	}

	public void setLineName(String lineName) {
		LineName = lineName;
	}
}
