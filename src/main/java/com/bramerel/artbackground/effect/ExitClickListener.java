package com.bramerel.artbackground.effect;

import android.content.DialogInterface;

/**
 * EXIT in Main's Back dialog: closes Main.
 */
class ExitClickListener implements DialogInterface.OnClickListener {
	final Main main;

	ExitClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only Main is finished; the dialog and the which argument are not read.
		main.finish();
	}
}
