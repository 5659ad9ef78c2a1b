// Platzhalter für das Smart-AdServer-SDK (nicht aus einem Repository erhältlich): Banner-Anzeigenfläche
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

	public SASBannerView(Context context) {
		super(context);
	}
}
