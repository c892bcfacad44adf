package com.bramerel.artbackground.effect;

/**
 * The new-app dialog's "Later": goes on to Main with the server response, as the update
 * dialog's "Later" does.
 */
class NewAppLaterListener extends UpdateLaterListener {

	NewAppLaterListener(Start start) {
		// Nothing is overridden, so this behaves exactly as the update dialog's Later does.
		super(start);
	}
}
