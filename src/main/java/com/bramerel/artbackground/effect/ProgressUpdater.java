/*
 * Runnable that writes one fixed progress value into Graduate's progress bar and label, so 42
 * shows as "42%".
 */
package com.bramerel.artbackground.effect;

class ProgressUpdater implements Runnable {
	final int progress;
	final Graduate graduate;
	
	ProgressUpdater(Graduate graduate, int i) {
		this.graduate = graduate;
		progress = i;
	}
	
	@Override
	public void run() {
		graduate.progressBar.setProgress(progress);
		graduate.progressText.setText(progress + "%");
	}
}
