// Platzhalter für das Smart-AdServer-SDK (nicht aus einem Repository erhältlich): eine geladene Anzeige (kommt hier nie vor)
package com.smartadserver.android.library.model;

public class SASAdElement {
}
