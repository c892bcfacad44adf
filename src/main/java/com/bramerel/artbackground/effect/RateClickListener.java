package com.bramerel.artbackground.effect;

import android.content.DialogInterface;

/**
 * RATE in Main's Back dialog: opens the app's store page.
 */
class RateClickListener implements DialogInterface.OnClickListener {
	final Main main;

	RateClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Main.rateApp does the work; this listener only passes the click on.
		main.rateApp();
	}
}
