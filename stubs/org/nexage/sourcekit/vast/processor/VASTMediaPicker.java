// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): wählt unter den MediaFile-Einträgen
package org.nexage.sourcekit.vast.processor;

import org.nexage.sourcekit.vast.model.VASTMediaFile;

import java.util.List;

public interface VASTMediaPicker {

	// null, wenn keiner passt
	VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles);
}
