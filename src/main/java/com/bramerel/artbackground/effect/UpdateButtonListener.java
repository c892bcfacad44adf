package com.bramerel.artbackground.effect;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.java.common.AdManager;

/**
 * The update dialog's "Update": opens this app's store page (the store app, else its web page)
 * and closes Start.
 */
class UpdateButtonListener implements DialogInterface.OnClickListener {
	final Start start;

	UpdateButtonListener(Start start) {
		this.start = start;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdManager appConfig = AdManager.getInstance();
		try {
			// The store app's prefix plus this app's own package; if no store app handles it, the
			// web prefix is used.
			start.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getMarketPrefix() + start.getPackageName())));
		} catch (ActivityNotFoundException e) {
			start.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getWebStorePrefix() + start.getPackageName())));
		}
		// Start is finished in both cases, after the store page is launched.
		start.finish();
	}
}
