package com.bramerel.artbackground.effect;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Once Primary's effect video is prepared, it loops and starts; the placeholder and the progress
 * are hidden.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final Primary primary;

	VideoPreparedListener(Primary primary) {
		this.primary = primary;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// Looping needs the prepared player, so it is set here rather than on the view.
		mediaplayer.setLooping(true);
		mediaplayer.start();
		// The placeholder and the progress are hidden only once the video can play.
		primary.videoHolder.setVisibility(View.GONE);
		primary.progressBar.setVisibility(View.GONE);
	}
}
