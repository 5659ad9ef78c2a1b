// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): die Tracking-Ereignisse, die die App meldet
package org.nexage.sourcekit.vast.model;

public enum TRACKING_EVENTS_TYPE {
	start, firstQuartile, midpoint, thirdQuartile, complete, close
}
