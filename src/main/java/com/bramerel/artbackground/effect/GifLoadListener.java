package com.bramerel.artbackground.effect;

import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener of Primary's GIF preview: loaded or failed, the progress goes and Glide sets
 * the image (false).
 */
class GifLoadListener implements RequestListener<String, GifDrawable> {
	final Primary primary;

	GifLoadListener(Primary primary) {
		this.primary = primary;
	}

	@Override
	public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
		// Hidden on failure too, so the progress never stays over a failed preview.
		primary.progressBar.setVisibility(View.GONE);
		// False lets Glide set the drawable, or its error image on failure; true would leave the
		// view as it is.
		return false;
	}

	@Override
	public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
		primary.progressBar.setVisibility(View.GONE);
		return false;
	}
}
