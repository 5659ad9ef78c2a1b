// Platzhalter für die INFOnline-Bibliothek (nicht aus einem Repository erhältlich): Ereignisarten der Reichweitenmessung
package de.infonline.lib;

public enum IOLEventType {
	ViewAppeared
}
