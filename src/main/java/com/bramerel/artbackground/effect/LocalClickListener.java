package com.bramerel.artbackground.effect;

import android.content.DialogInterface;

/**
 * EXIT in Main's Back dialog: closes Main.
 */
class LocalClickListener implements DialogInterface.OnClickListener {
	final Main main;

	LocalClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		main.finish();
	}
}
