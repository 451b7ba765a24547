package co.draneren.otobussaatleri.constants;

/**
 * Each base URL ends with "?", so callers append the query string directly without a separator.
 */
public class AppConstants {
	/**
	 * Holds the same base as OPLineSearch; getSLineList builds on OPLineSearch.
	 */
	public static final String OPSLineSearch = "http://api.transit.example/otobus-saatleri/get-line.php?";
	public static final String OPLineSearch = "http://api.transit.example/otobus-saatleri/get-line.php?";
	public static final String OPStopList = "http://api.transit.example/otobus-saatleri/server.php?";
	public static final String OPStopHourList = "http://api.transit.example/otobus-saatleri/server2.php?"; 

}
