/*
 * The click ignores both the dialog and the button index and finishes the Start activity it was
 * built with.
 */
package com.bramerel.artbackground.effect;

import android.content.DialogInterface;

/**
 * The server-error dialog's "Ok": closes Start.
 */
class ServerErrorOkListener implements DialogInterface.OnClickListener {
	final Start start;

	ServerErrorOkListener(Start start) {
		this.start = start;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		start.finish();
	}
}
