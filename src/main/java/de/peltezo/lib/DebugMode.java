package de.peltezo.lib;

/**
 * Schaltet die Log-Ausgaben der Bibliothek (siehe IRLogger) ein oder aus.
 */
public enum DebugMode {
    ON, OFF
}
