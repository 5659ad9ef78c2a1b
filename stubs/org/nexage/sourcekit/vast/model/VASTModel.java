// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): was der VASTProcessor aus dem Dokument gelesen hat
package org.nexage.sourcekit.vast.model;

import java.util.HashMap;
import java.util.List;

public class VASTModel {

	public static class VideoClicks {

		private final String clickThrough;
		private final List<String> clickTracking;

		public VideoClicks(String clickThrough, List<String> clickTracking) {
			this.clickThrough = clickThrough;
			this.clickTracking = clickTracking;
		}

		public String getClickThrough() {
			return clickThrough;
		}

		public List<String> getClickTracking() {
			return clickTracking;
		}
	}

	private final HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls;
	private final String pickedMediaFileURL;
	private final List<String> errorUrl;
	private final VideoClicks videoClicks;

	public VASTModel(HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls, String pickedMediaFileURL,
			List<String> errorUrl, VideoClicks videoClicks) {
		this.trackingUrls = trackingUrls;
		this.pickedMediaFileURL = pickedMediaFileURL;
		this.errorUrl = errorUrl;
		this.videoClicks = videoClicks;
	}

	public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
		return trackingUrls;
	}

	public String getPickedMediaFileURL() {
		return pickedMediaFileURL;
	}

	public List<String> getErrorUrl() {
		return errorUrl;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}
}
