/*
 * Declares four timetable queries: two line searches with different result types, the stops of a
 * line and the hours at a stop, each also given the device IMEI, phone model and platform version.
 */
package co.draneren.otobussaatleri.manager;

import co.draneren.otobussaatleri.model.HourList;
import co.draneren.otobussaatleri.model.LineList;
import co.draneren.otobussaatleri.model.SLineList;
import co.draneren.otobussaatleri.model.StopList;

public interface RssManager {
    
    public LineList getLineList(String IMEI, String PhoneModel,
    		String PlatformVersion, String SearchString) throws Exception;
    public SLineList getSLineList(String IMEI, String PhoneModel,
    		String PlatformVersion, String SearchString) throws Exception;
    
    public StopList getStopList(String IMEI, String PhoneModel,
            String PlatformVersion, String LineCode) throws Exception;
    
    public HourList getHourList(String IMEI, String PhoneModel,
            String PlatformVersion, String LineCode, String StopCode) throws Exception;
}
