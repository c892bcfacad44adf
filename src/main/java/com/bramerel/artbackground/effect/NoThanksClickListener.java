package com.bramerel.artbackground.effect;

import android.content.DialogInterface;

/**
 * NO, THANKS in Main's Back dialog: closes the dialog, Main stays.
 */
class NoThanksClickListener implements DialogInterface.OnClickListener {
	final Main main;

	NoThanksClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the dialog closes; Main stays on screen.
		dialog.dismiss();
	}
}
