// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): liest ein VAST-Dokument mit dem DOM-Parser der Plattform
package org.nexage.sourcekit.vast.processor;

import android.util.Log;

import org.nexage.sourcekit.vast.model.TRACKING_EVENTS_TYPE;
import org.nexage.sourcekit.vast.model.VASTMediaFile;
import org.nexage.sourcekit.vast.model.VASTModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class VASTProcessor {

	private static final String LOG_TAG = VASTProcessor.class.getSimpleName();

	// Fehlercodes nach VAST 3.0
	private static final int ERROR_XML_PARSING = 100;
	private static final int ERROR_NO_SUPPORTED_MEDIA_FILE = 403;

	private final VASTMediaPicker mediaPicker;
	private VASTModel model;

	public VASTProcessor(VASTMediaPicker mediaPicker) {
		this.mediaPicker = mediaPicker;
	}

	// 0, wenn eine Videodatei gewählt wurde; das Modell gibt es auch ohne sie (Fehler-URLs)
	public int process(String xml) {
		model = null;
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e(LOG_TAG, "process(): " + e.getMessage());
			return ERROR_XML_PARSING;
		}

		List<VASTMediaFile> mediaFiles = new ArrayList<>();
		NodeList nodes = document.getElementsByTagName("MediaFile");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			mediaFiles.add(new VASTMediaFile(element.getTextContent().trim(), element.getAttribute("type").trim(),
					toInt(element.getAttribute("width"))));
		}

		HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls = new HashMap<>();
		nodes = document.getElementsByTagName("Tracking");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			TRACKING_EVENTS_TYPE event;
			try {
				event = TRACKING_EVENTS_TYPE.valueOf(element.getAttribute("event"));
			} catch (IllegalArgumentException e) {
				continue; // Ereignis, das die App nicht meldet
			}
			if (!trackingUrls.containsKey(event)) {
				trackingUrls.put(event, new ArrayList<String>());
			}
			trackingUrls.get(event).add(element.getTextContent().trim());
		}

		List<String> clickThrough = texts(document, "ClickThrough");
		VASTMediaFile picked = mediaPicker.pickVideo(mediaFiles);
		model = new VASTModel(trackingUrls, picked == null ? null : picked.url, texts(document, "Error"),
				new VASTModel.VideoClicks(clickThrough.isEmpty() ? null : clickThrough.get(0),
						texts(document, "ClickTracking")));
		return picked == null ? ERROR_NO_SUPPORTED_MEDIA_FILE : 0;
	}

	public VASTModel getModel() {
		return model;
	}

	private static List<String> texts(Document document, String tagName) {
		List<String> texts = new ArrayList<>();
		NodeList nodes = document.getElementsByTagName(tagName);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
