/*
 * onCreate reads the photo and effect paths and starts render on a new thread, so no decoding or
 * encoding runs on the UI thread. render picks the output type from how the effect path ends,
 * loads the effect bytes and the photo, and hands both to saveVideo, saveGif or saveStill. Each of
 * these sends every effect frame through compose, which draws the frame and then the photo in the
 * rectangle placePhoto gives, and reports a percentage through postProgress. The result or the
 * failure text reaches the views only through runOnUiThread.
 */
package com.bramerel.artbackground.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.java.common.AdManager;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

/**
 * Save screen. In the background it draws the photo (NAME) over every frame of the effect
 * (EFFECT), writes a JPEG, GIF or MP4 into the saved-effects folder, then shows the result.
 */
public class Graduate extends AppCompatActivity {

	AdManager appHelper = AdManager.getInstance();
	Toolbar toolbar;
	ProgressBar progressBar;
	TextView progressText;
	ImageView resultImage;
	VideoView resultVideo;

	/**
	 * Where the photo goes on an effect frame: scaled to fit inside it, keeping its aspect, and
	 * centred. A 60x80 photo on a 100x100 frame fills 75x100 at (12, 0).
	 */
	static Rect placePhoto(int frameWidth, int frameHeight, int photoWidth, int photoHeight) {
		// The smaller ratio keeps the photo inside both edges: for 60x80 on 100x100 the ratios are
		// 1.667 and 1.25, so 1.25 is used.
		float scale = Math.min((float) frameWidth / photoWidth, (float) frameHeight / photoHeight);
		int width = Math.round(photoWidth * scale);
		int height = Math.round(photoHeight * scale);
		// Integer halving rounds down, so an odd spare width puts the extra pixel on the right: 25
		// spare pixels give left 12.
		int left = (frameWidth - width) / 2;
		int top = (frameHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	private static Bitmap compose(Bitmap frame, Bitmap photo) {
		Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(frame, 0, 0, null);
		// A null source rectangle takes the whole photo; the filter flag smooths it while it is
		// scaled into the target rectangle.
		canvas.drawBitmap(photo, null, placePhoto(frame.getWidth(), frame.getHeight(), photo.getWidth(), photo.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	/**
	 * The effect's bytes, fetched from its URL or read from the downloaded copy.
	 */
	private static byte[] readEffect(String path) throws Exception {
		// A path starting with "http" is read as a URL stream; anything else, such as the
		// downloaded copy HSecondary passes on, is read as a local file.
		InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int count;
		while((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	private void postProgress(int done, int total) {
		// Multiplying before dividing keeps integer precision: frame 3 of 7 gives 300 / 7 = 42,
		// and done equal to total always gives 100.
		runOnUiThread(new ProgressUpdater(Graduate.this, done * 100 / total));
	}

	private void saveStill(byte[] effect, Bitmap photo, File out) throws Exception {
		Bitmap frame = BitmapFactory.decodeByteArray(effect, 0, effect.length);
		OutputStream stream = new FileOutputStream(out);
		// A still effect is a single frame, so progress goes straight to 100 once the JPEG is
		// written.
		compose(frame, photo).compress(Bitmap.CompressFormat.JPEG, 95, stream);
		stream.close();
		postProgress(1, 1);
	}

	/**
	 * Keeps the frame count and each frame's delay; the result loops forever.
	 */
	private void saveGif(byte[] effect, Bitmap photo, File out) throws Exception {
		GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
			@Override
			public Bitmap obtain(int width, int height, Bitmap.Config config) {
				return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
			}

			@Override
			public void release(Bitmap bitmap) {
			}
		});
		decoder.read(effect);
		OutputStream stream = new FileOutputStream(out);
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.start(stream);
		encoder.setRepeat(0);
		int total = decoder.getFrameCount();
		for(int i = 0; i < total; i++) {
			// getNextFrame returns the current frame and advance moves past it, so advance must
			// follow each use; frame i's delay is set before that frame is added.
			Bitmap frame = decoder.getNextFrame();
			encoder.setDelay(decoder.getDelay(i));
			encoder.addFrame(compose(frame, photo));
			decoder.advance();
			postProgress(i + 1, total);
		}
		// finish completes the GIF data, so it has to come before the stream is closed.
		encoder.finish();
		stream.close();
	}

	/**
	 * Keeps the frame count, at the effect's own frame rate rounded to whole frames a second.
	 */
	private void saveVideo(byte[] effect, Bitmap photo, File out) throws Exception {
		FrameGrab grab = FrameGrab.createFrameGrab(ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(effect)));
		DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
		int total = meta.getTotalFrames();
		// Frames per second are the frame count over the duration, rounded and at least 1: 90
		// frames over 3.0 seconds gives 30, and 1 frame over 4.0 seconds rounds to 0 and is raised
		// to 1.
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(out, Math.max(1, (int) Math.round(total / meta.getTotalDuration())));
		Picture picture;
		int done = 0;
		// getNativeFrame returns null after the last frame; the count is capped at total so the
		// percentage stays at or below 100 if the track yields more frames than its metadata
		// lists.
		while((picture = grab.getNativeFrame()) != null) {
			encoder.encodeNativeFrame(toPicture(compose(toBitmap(picture), photo)));
			done++;
			postProgress(Math.min(done, total), total);
		}
		encoder.finish();
	}

	/**
	 * jcodec's RGB plane holds R, G, B bytes each less 128.
	 */
	static Bitmap toBitmap(Picture picture) {
		// The picture is cut to its crop window, then converted from its decoded colour space into
		// a new RGB picture of that size.
		Picture source = picture.cropped();
		Picture rgb = Picture.create(source.getWidth(), source.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(source.getColor(), ColorSpace.RGB).transform(source, rgb);
		byte[] data = rgb.getPlaneData(0);
		int[] pixels = new int[rgb.getWidth() * rgb.getHeight()];
		for(int i = 0; i < pixels.length; i++) {
			// Adding 128 undoes the offset, so -128 becomes 0 and 127 becomes 255; the top byte
			// sets full opacity.
			pixels[i] = 0xff000000 | ((data[3 * i] + 128) << 16) | ((data[3 * i + 1] + 128) << 8) | (data[3 * i + 2] + 128);
		}
		return Bitmap.createBitmap(pixels, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
	}

	private static Picture toPicture(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Picture rgb = Picture.create(bitmap.getWidth(), bitmap.getHeight(), ColorSpace.RGB);
		byte[] data = rgb.getPlaneData(0);
		for(int i = 0; i < pixels.length; i++) {
			// The reverse of toBitmap: each channel is masked to 0..255 and lowered by 128, so 255
			// is stored as 127; alpha is dropped.
			data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
			data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
			data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
		}
		return rgb;
	}

	/**
	 * Renders into a new file of the effect's type in the saved-effects folder, then shows it.
	 */
	private void render(String photoPath, String effectPath) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(), appHelper.appTitle);
			folder.mkdirs();
			// A path ending in mp4 gives .mp4 and one ending in gif gives .gif; anything else is
			// handled as a still and saved as .jpg.
			String ext = effectPath.endsWith("mp4") ? ".mp4" : effectPath.endsWith("gif") ? ".gif" : ".jpg";
			final File out = new File(folder, UUID.randomUUID().toString() + ext);
			byte[] effect = readEffect(effectPath);
			Bitmap photo = BitmapFactory.decodeFile(photoPath);
			if(ext.equals(".mp4")) {
				saveVideo(effect, photo, out);
			} else if(ext.equals(".gif")) {
				saveGif(effect, photo, out);
			} else {
				saveStill(effect, photo, out);
			}
			// render runs on the worker thread, so the result reaches the views through
			// runOnUiThread.
			runOnUiThread(() -> showResult(out));
		} catch(Exception e) {
			e.printStackTrace();
			// Any exception from reading, decoding or encoding lands here, and the progress text
			// shows Failed instead of a result.
			runOnUiThread(() -> progressText.setText("Failed"));
		}
	}

	private void showResult(File out) {
		// Glide refuses a destroyed activity: the user left before the render ended.
		if(isDestroyed()) {
			return;
		}
		// The extension render chose decides the view: a video goes to the VideoView with
		// LoopingStarter as its prepared listener, and a GIF is loaded through Glide's asGif.
		if(out.getName().endsWith(".mp4")) {
			resultVideo.setVisibility(View.VISIBLE);
			resultVideo.setOnPreparedListener(new LoopingStarter(Graduate.this));
			resultVideo.setVideoPath(out.getAbsolutePath());
		} else if(out.getName().endsWith(".gif")) {
			resultImage.setVisibility(View.VISIBLE);
			Glide.with(Graduate.this).load(out).asGif().into(resultImage);
		} else {
			resultImage.setVisibility(View.VISIBLE);
			Glide.with(Graduate.this).load(out).into(resultImage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graduate);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Save");

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);
		resultImage = (ImageView) findViewById(R.id.result_image);
		resultVideo = (VideoView) findViewById(R.id.result_video);

		// getExtras is read without a null check, so this screen must be started with the NAME and
		// EFFECT extras, as HSecondary's save action does.
		final String photoPath = getIntent().getExtras().getString("NAME");
		final String effectPath = getIntent().getExtras().getString("EFFECT");
		new Thread(() -> render(photoPath, effectPath)).start();

		appHelper.applyToolbarTypeface(toolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
