package de.peltezo.lib.services;

import de.peltezo.lib.model.MeasurePoint;

/**
 * Die Aufrufe des Umfrage-Servers.
 */
public interface PeltezoService {

	/**
	 * @return die JSON-Antwort auf die Teilnehmer-Anfrage
	 */
	String checkMemberInvitation() throws Exception;

	void sendMeasurePoint(MeasurePoint whichPoint);
}
