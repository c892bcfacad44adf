package com.bramerel.artbackground.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import org.java.common.AdManager;

/**
 * Shows the cropped photo (NAME) centred over the chosen effect; its save action opens Graduate.
 */
public class HSecondary extends AppCompatActivity {

	AdManager appHelper = AdManager.getInstance();
	Toolbar toolbar;
	FrameLayout effectFrame;
	ImageView effectImage, photoImage;
	VideoView effectVideo;
	String photoPath, effectPath;

	/**
	 * The effect chosen on Primary: the path of the first group whose file name starts with the
	 * id prefix Primary parsed, followed by "_". Null when no path matches.
	 */
	static String chooseEffect(AdManager manager) {
		// Only the first group is searched.
		for(String path : manager.adItems.get(0).getPaths()) {
			// Matched on the file name after the last '/'. The "_" stops prefix "1" from matching
			// "12_a.gif" while still matching "1_a.gif".
			if(path.substring(path.lastIndexOf('/') + 1).startsWith(manager.adIdPrefix + "_")) {
				return path;
			}
		}
		return null;
	}

	/**
	 * The downloaded copy of the effect in the private folder named by appTitle, where there is
	 * one; otherwise the path itself.
	 */
	static String localOrRemote(Context context, String path) {
		// Same naming rule as EffectDownloadTask uses: the text after the last '/' in the private
		// appTitle folder.
		File copy = new File(context.getDir(AdManager.getInstance().appTitle, Context.MODE_PRIVATE), path.substring(path.lastIndexOf('/') + 1));
		return copy.exists() ? copy.getAbsolutePath() : path;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		appHelper.showRandomAd(HSecondary.this, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsecondary);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appHelper.showRandomAd(HSecondary.this, false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Preview");

		effectFrame = (FrameLayout) findViewById(R.id.effect_frame);
		effectImage = (ImageView) findViewById(R.id.effect_image);
		effectVideo = (VideoView) findViewById(R.id.effect_video);
		photoImage = (ImageView) findViewById(R.id.photo_image);

		photoPath = getIntent().getExtras().getString("NAME");
		String chosen = chooseEffect(appHelper);
		effectPath = localOrRemote(this, chosen);

		// The effect takes half the screen's height, and the width its file name's ratio gives.
		int height = appHelper.designHeight / 2;
		effectFrame.setLayoutParams(new FrameLayout.LayoutParams(appHelper.calcScaledWidth(height, chosen), height, Gravity.CENTER));

		// Primary sets videoEffect when the chosen effect is a video.
		if(appHelper.videoEffect) {
			effectImage.setVisibility(View.GONE);
			effectVideo.setVisibility(View.VISIBLE);
			// Uri.parse takes a URL and a plain file path alike.
			effectVideo.setVideoURI(Uri.parse(effectPath));
			// Looping is set once the player is prepared, because the MediaPlayer only exists from
			// that point.
			effectVideo.setOnPreparedListener(player -> player.setLooping(true));
			effectVideo.start();
		} else if(effectPath.endsWith("gif")) {
			// SOURCE keeps the fetched original on disk, so a replay does not fetch it again.
			Glide.with(HSecondary.this).load(effectPath).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(effectImage);
		} else {
			Glide.with(HSecondary.this).load(effectPath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(effectImage);
		}
		// The photo view fits the photo inside the effect and centres it, as Graduate draws it.
		photoImage.setImageBitmap(BitmapFactory.decodeFile(photoPath));

		appHelper.applyToolbarTypeface(toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hsecondary, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		int id = pMenuItem.getItemId();
		if(id == android.R.id.home) {
			onBackPressed();
		} else if(id == R.id.save) {
			Intent intent = new Intent(HSecondary.this, Graduate.class);
			intent.putExtra("NAME", photoPath);
			// Graduate gets the local copy when one exists, so it does not fetch the effect again.
			intent.putExtra("EFFECT", effectPath);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(pMenuItem);
	}
}
