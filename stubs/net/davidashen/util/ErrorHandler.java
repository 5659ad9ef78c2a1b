// Platzhalter für texhyphj (nicht aus einem Repository erhältlich): Empfänger der Meldungen des Silbentrenners
package net.davidashen.util;

public interface ErrorHandler {

	void debug(String guard, String s);

	void info(String s);

	void warning(String s);

	void error(String s);

	void exception(String s, Exception e);
}
