package co.draneren.otobussaatleri.constants;

/**
 * Each base URL ends with "?", so callers append the query string directly without a separator.
 */
public class AppConstants {
	/**
	 * Scheme and host of the timetable server; the system property "otobus.server" replaces them.
	 */
	private static final String Server = System.getProperty("otobus.server", "http://api.transit.example");

	/**
	 * Holds the same base as OPLineSearch; getSLineList builds on OPLineSearch.
	 */
	public static final String OPSLineSearch = Server + "/otobus-saatleri/get-line.php?";
	public static final String OPLineSearch = Server + "/otobus-saatleri/get-line.php?";
	public static final String OPStopList = Server + "/otobus-saatleri/server.php?";
	public static final String OPStopHourList = Server + "/otobus-saatleri/server2.php?"; 

}
