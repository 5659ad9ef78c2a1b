// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): ein MediaFile-Eintrag des VAST-Dokuments
package org.nexage.sourcekit.vast.model;

public class VASTMediaFile {

	public final String url;
	public final String type;
	public final int width;

	public VASTMediaFile(String url, String type, int width) {
		this.url = url;
		this.type = type;
		this.width = width;
	}
}
