/*
 * Reads a response stream into UTF-8 text and turns the numeric references of twelve Turkish
 * letters back into letters; the two static methods share only the constant table.
 */
package co.draneren.otobussaatleri.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtil {

	private static final String[][] TurkishCharacters = {
			{ "&#231;", "ç" }, { "&#199;", "Ç" }, { "&#287;", "ğ" }, { "&#286;", "Ğ" },
			{ "&#305;", "ı" }, { "&#304;", "İ" }, { "&#246;", "ö" }, { "&#214;", "Ö" },
			{ "&#351;", "ş" }, { "&#350;", "Ş" }, { "&#252;", "ü" }, { "&#220;", "Ü" } };

	/**
	 * Reads the whole body as UTF-8 text.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Decoding once over all the bytes keeps whole a letter whose bytes were split across two
		// reads.
		return out.toString("UTF-8");
	}

	/**
	 * The stop and time answers send the Turkish letters as HTML numeric character references;
	 * this turns those back into the letters and leaves everything else as it is.
	 */
	public static String convertTurkishCharacter(String text) {
		for (String[] c : TurkishCharacters) {
			// replace swaps every occurrence, and no reference is part of another, so the order of
			// the table doesn't matter.
			text = text.replace(c[0], c[1]);
		}
		return text;
	}
}
