// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): wählt ein abspielbares video/*-Format, in der Breite dem Bildschirm am nächsten
package org.nexage.sourcekit.util;

import android.content.Context;

import org.nexage.sourcekit.vast.model.VASTMediaFile;
import org.nexage.sourcekit.vast.processor.VASTMediaPicker;

import java.util.List;
import java.util.regex.Pattern;

public class DefaultMediaPicker implements VASTMediaPicker {

	// Formate, die Androids VideoView selbst abspielt
	private static final Pattern SUPPORTED_TYPE = Pattern.compile("video/(mp4|3gpp|webm)", Pattern.CASE_INSENSITIVE);

	private final int screenWidth;

	public DefaultMediaPicker(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles) {
		VASTMediaFile picked = null;
		for (VASTMediaFile mediaFile : mediaFiles) {
			if (mediaFile.url.length() > 0 && SUPPORTED_TYPE.matcher(mediaFile.type).matches()
					&& (picked == null || Math.abs(mediaFile.width - screenWidth) < Math.abs(picked.width - screenWidth))) {
				picked = mediaFile;
			}
		}
		return picked;
	}
}
