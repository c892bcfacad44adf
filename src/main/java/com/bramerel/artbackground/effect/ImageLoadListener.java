package com.bramerel.artbackground.effect;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener of Primary's still preview: loaded or failed, the progress goes and Glide sets
 * the image (false).
 */
class ImageLoadListener implements RequestListener<String, Bitmap> {
	final Primary primary;

	ImageLoadListener(Primary primary) {
		this.primary = primary;
	}

	@Override
	public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
		primary.progressBar.setVisibility(View.GONE);
		return false;
	}

	@Override
	public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
		primary.progressBar.setVisibility(View.GONE);
		return false;
	}
}
