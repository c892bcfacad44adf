package com.bramerel.artbackground.effect;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The update dialog's "Later": goes on to Main with the server response, as Start.onSuccess does
 * when no update is pending.
 */
class UpdateLaterListener implements DialogInterface.OnClickListener {
	final Start start;

	UpdateLaterListener(Start start) {
		this.start = start;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(start, Main.class);
		// NAME carries the server response to Main, under the same key Start.onSuccess uses.
		intent.putExtra("NAME", start.responseData);
		start.startActivity(intent);
		// Finished, so that Back from Main does not return to Start.
		start.finish();
	}
}
