// Platzhalter für texhyphj (nicht aus einem Repository erhältlich): Silbentrennung nach Liangs Musterverfahren mit TeX-Tabellen
package net.davidashen.text;

import net.davidashen.util.ErrorHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Hyphenator {

	private static final char SOFT_HYPHEN = '\u00ad';

	// Buchstabenfolge -> Werte zwischen den Buchstaben (Länge + 1)
	private final Map<String, int[]> patterns = new HashMap<>();
	private final Map<String, int[]> exceptions = new HashMap<>();
	private int maxPatternLength;
	private ErrorHandler errorHandler;

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	// Liest \patterns{...} und \hyphenation{...} einer TeX-Tabelle in UTF-8, ohne %-Kommentare
	public void loadTable(InputStream in) throws IOException {
		StringBuilder table = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			int comment = line.indexOf('%');
			table.append(comment < 0 ? line : line.substring(0, comment)).append('\n');
		}
		loadGroups(table.toString(), "\\patterns", false);
		loadGroups(table.toString(), "\\hyphenation", true);
		if (errorHandler != null) {
			errorHandler.info(patterns.size() + " Muster, " + exceptions.size() + " Ausnahmen geladen");
		}
	}

	private void loadGroups(String table, String command, boolean isException) throws IOException {
		for (int at = table.indexOf(command); at >= 0; at = table.indexOf(command, at + 1)) {
			int open = table.indexOf('{', at);
			int close = open < 0 ? -1 : table.indexOf('}', open);
			if (close < 0) {
				throw new IOException(command + " ohne {...}");
			}
			for (String entry : table.substring(open + 1, close).trim().split("\\s+")) {
				if (entry.length() == 0) {
					continue;
				}
				if (isException) {
					addException(entry);
				} else {
					addPattern(entry);
				}
			}
		}
	}

	// z.B. "a1b2c": Buchstaben "abc", Werte [0,1,2,0]
	private void addPattern(String pattern) {
		String letters = pattern.replaceAll("[0-9]", "");
		int[] values = new int[letters.length() + 1];
		for (int i = 0, pos = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c >= '0' && c <= '9') {
				values[pos] = c - '0';
			} else {
				pos++;
			}
		}
		patterns.put(letters, values);
		maxPatternLength = Math.max(maxPatternLength, letters.length());
	}

	// z.B. "ta-ble": getrennt wird nur an den Bindestrichen
	private void addException(String entry) {
		String word = lowerCase(entry.replace("-", ""));
		int[] values = new int[word.length() + 1];
		for (int i = 0, pos = 0; i < entry.length(); i++) {
			if (entry.charAt(i) == '-') {
				values[pos] = 1;
			} else {
				pos++;
			}
		}
		exceptions.put(word, values);
	}

	// Fügt weiche Trennstriche ein, wo der höchste Musterwert ungerade ist, mit mindestens leftMin/rightMin Buchstaben davor/danach
	public String hyphenate(String word, int leftMin, int rightMin) {
		String lower = lowerCase(word);
		int[] points = exceptions.get(lower);
		if (points == null) {
			points = points(lower);
		}
		StringBuilder result = new StringBuilder(word.length() + 8);
		for (int i = 0; i < word.length(); i++) {
			if (i >= leftMin && word.length() - i >= rightMin && points[i] % 2 == 1) {
				result.append(SOFT_HYPHEN);
			}
			result.append(word.charAt(i));
		}
		return result.toString();
	}

	// Höchstwert aller Muster, die in ".wort." passen; Index i = vor dem i-ten Buchstaben
	private int[] points(String word) {
		String dotted = "." + word + ".";
		int[] points = new int[dotted.length() + 1];
		for (int start = 0; start < dotted.length(); start++) {
			for (int end = start + 1; end <= Math.min(dotted.length(), start + maxPatternLength); end++) {
				int[] values = patterns.get(dotted.substring(start, end));
				if (values != null) {
					for (int k = 0; k < values.length; k++) {
						points[start + k] = Math.max(points[start + k], values[k]);
					}
				}
			}
		}
		return Arrays.copyOfRange(points, 1, word.length() + 2);
	}

	// zeichenweise, damit die Länge gleich bleibt
	private static String lowerCase(String word) {
		char[] chars = word.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}
}
