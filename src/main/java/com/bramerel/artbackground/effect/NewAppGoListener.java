package com.bramerel.artbackground.effect;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.java.common.AdManager;

/**
 * The new-app dialog's "Go": opens the store page (the store app, else its web page) of the
 * package that the config's "change" value names.
 */
class NewAppGoListener implements DialogInterface.OnClickListener {
	final Start start;

	NewAppGoListener(Start start) {
		this.start = start;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdManager appConfig = AdManager.getInstance();
		try {
			// changeLog holds the package name here and is appended to the store app's prefix.
			start.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getMarketPrefix() + start.changeLog)));
		} catch (ActivityNotFoundException e) {
			// No app handles the store URI, so the web store page is opened instead.
			start.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getWebStorePrefix() + start.changeLog)));
		}
	}
}
