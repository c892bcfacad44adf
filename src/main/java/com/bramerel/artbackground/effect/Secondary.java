/*
 * Crop screen for the image whose URI arrives as the launching intent's data. onCreate resolves
 * that URI to a file path (resolvePath, queryDataColumn), decodes a down-sampled copy fitted
 * inside 612x816 with its EXIF rotation applied (loadBitmap, calculateInSampleSize), and shows it
 * in the crop view. Toolbar icons rotate or flip the held bitmap, or switch the crop frame between
 * square and 4:5. The OK menu item writes the cropped result as a JPEG into the app cache under a
 * random name and opens HSecondary with that file path under "NAME". Going back, by key or toolbar
 * arrow, also asks the shared AdManager to show an ad.
 */
package com.bramerel.artbackground.effect;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.java.common.AdManager;
import org.java.common.EffectApplication;
import org.java.crop.CropImageView;

public class Secondary extends AppCompatActivity implements View.OnClickListener {

	FrameLayout adBar;
	FrameLayout imageFrame;
	CropImageView cropView;

	/**
	 * Full image currently in the crop view; rotate and flip replace it with a transformed copy,
	 * so successive edits build on each other.
	 */
	Bitmap bitmap;

	Toolbar toolbar;

	/**
	 * Shared singleton; its designWidth (screen width stored by Start) scales every size here
	 * against a 720-pixel-wide reference.
	 */
	AdManager appConfig = AdManager.getInstance();

	ImageView rightIcon, flipHIcon, flipVIcon, squareIcon, square1Icon;
	LinearLayout bottomFrame;

	/**
	 * A negative scale on one axis mirrors the image: vertical negates y, horizontal negates x.
	 * The new bitmap keeps the same size and becomes both the field and the crop view's image.
	 */
	private void flipBitmap(boolean isVertical) {
		Matrix matrix = new Matrix();
		if(isVertical) {
			matrix.preScale(1.0f, -1.0f);
		}
	    else {
			matrix.preScale(-1.0f, 1.0f);
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		cropView.setImageBitmap(bitmap);
	}

	/**
	 * Turns the image 90 degrees clockwise, which swaps width and height; four taps bring it back
	 * to its starting orientation.
	 */
	private void rotateBitmap() {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		cropView.setImageBitmap(bitmap);
	}

	/**
	 * Authority checks for the system document providers; resolvePath uses them to pick how a
	 * document URI maps to a file path.
	 */
	private boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		appConfig.showRandomAd(Secondary.this, true);
	}

	@Override
	public void onClick(View pView) {
		if(pView == rightIcon) {
			rotateBitmap();
		} else if(pView == flipHIcon) {
			flipBitmap(false);
		} else if(pView == flipVIcon) {
			flipBitmap(true);
		} else if(pView == squareIcon) {
			cropView.setCropMode(CropImageView.CropMode.SQUARE);
		} else if(pView == square1Icon) {
			cropView.setCropMode(CropImageView.CropMode.RATIO_4_5);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondary);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appConfig.showRandomAd(Secondary.this, false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Crop");

		imageFrame = (FrameLayout) findViewById(R.id.image_frame);
		cropView=(CropImageView)findViewById(R.id.cropimageview);
		adBar=(FrameLayout)findViewById(R.id.adbar);
		bottomFrame = (LinearLayout) findViewById(R.id.bottom_frame);

		rightIcon = (ImageView) findViewById(R.id.right_icon);
		flipHIcon = (ImageView) findViewById(R.id.fliph_icon);
		flipVIcon = (ImageView) findViewById(R.id.flipv_icon);
		squareIcon = (ImageView) findViewById(R.id.square_icon);
		square1Icon = (ImageView) findViewById(R.id.square1_icon);

		rightIcon.setOnClickListener(this);
		flipHIcon.setOnClickListener(this);
		flipVIcon.setOnClickListener(this);
		squareIcon.setOnClickListener(this);
		square1Icon.setOnClickListener(this);

		int padding = 2*appConfig.designWidth/720;


		/**
		 * Adjust design of the views
		 */
		LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// Integer arithmetic scales 15 px at 720 wide: on a 1080-wide screen 15*1080/720 = 22.
		int margin = 15*appConfig.designWidth/720;
		fparams.rightMargin = margin;
		fparams.leftMargin = margin;
		fparams.bottomMargin = margin;
		fparams.topMargin = margin;
		imageFrame.setLayoutParams(fparams);

		// 25 px per 720 of width on every side: 27000/720 gives 37 on a 1080-wide screen.
		cropView.setPadding(25*appConfig.designWidth/720, 25*appConfig.designWidth/720, 25*appConfig.designWidth/720, 25*appConfig.designWidth/720);


		// Icons are square, 100 px per 720 of width (150 on 1080); one params instance is shared
		// by all five.
		int size = 100*appConfig.designWidth/720;
		LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(size, size);
		rightIcon.setLayoutParams(tparams);
		flipHIcon.setLayoutParams(tparams);
		flipVIcon.setLayoutParams(tparams);
		squareIcon.setLayoutParams(tparams);
		square1Icon.setLayoutParams(tparams);

		cropView.setCropMode(CropImageView.CropMode.RATIO_4_5);

		// If loading throws, there is nothing to crop: the user is told and the screen closes.
		try {
			// loadBitmap throws if the URI cannot be turned into a readable file, for example when
			// resolvePath returns null.
			bitmap = loadBitmap(getIntent().getData());
			cropView.setImageBitmap(bitmap);
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "This photo can't be opened", Toast.LENGTH_SHORT).show();
			finish();
		}

		/**
		 * Apply style to text
		 */
		appConfig.applyToolbarTypeface(toolbar);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secondary, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		int id = pMenuItem.getItemId();
		if(id == android.R.id.home) {
			super.onBackPressed();
			appConfig.showRandomAd(Secondary.this, true);
		} else if(id == R.id.okk) {
			saveAndOpenEditor(cropView.getCroppedBitmap());
		}
		return super.onOptionsItemSelected(pMenuItem);
	}

	/**
	 * Maps a URI to a filesystem path, or returns null when no case applies. On KitKat and later,
	 * document URIs are split by provider. External storage ids look like "primary:DCIM/a.jpg" and
	 * become the external storage directory plus "/DCIM/a.jpg". Download ids are numbers appended
	 * to the public downloads URI. Media ids like "image:123" query the matching MediaStore table
	 * with _id=123. Other content URIs are queried directly, and file URIs give their path.
	 */
	private String resolvePath(Uri pUri) {
		final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		String selection = null;
		String[] selectionArgs = null;
		if(needToCheckUri && DocumentsContract.isDocumentUri(getApplicationContext(), pUri)) {
			if(isExternalStorageDocument(pUri)) {
				final String docId = DocumentsContract.getDocumentId(pUri);
				final String[] split = docId.split(":");
				// Only the primary volume is handled; an id for any other volume returns null.
				if("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory()+"/"+split[1];
				}
				return null;
			} else if(isDownloadsDocument(pUri)) {
				final String id = DocumentsContract.getDocumentId(pUri);
				// A non-numeric id throws NumberFormatException, which reaches onCreate's catch.
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
				return queryDataColumn(getApplicationContext(), contentUri, null, null);
			} else if(isMediaDocument(pUri)) {
				final String docId = DocumentsContract.getDocumentId(pUri);
				final String[] split = docId.split(":");
				final String type = split[0];
				// A type other than image, video or audio leaves this null; the query then fails
				// inside queryDataColumn and the path comes back null.
				Uri contentUri = null;
				if("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				selectionArgs = new String[]{split[1]};
				return queryDataColumn(getApplicationContext(), contentUri, selection, selectionArgs);
			}
		} else {
			if("content".equalsIgnoreCase(pUri.getScheme())) {
				return queryDataColumn(getApplicationContext(), pUri, null, null);
			}else if("file".equalsIgnoreCase(pUri.getScheme())) {
				return pUri.getPath();
			}
		}
		return null;
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 into a fresh file in the application cache
	 * directory, then starts HSecondary with that path and closes this screen. If anything throws,
	 * the trace is printed and the user stays on the crop screen.
	 */
	private void saveAndOpenEditor(Bitmap bmp) {
		FileOutputStream stream;
		String path;
		try {
			File croppedFile = createUniqueFile(EffectApplication.getInstance().getCacheDir());
			stream = new FileOutputStream(croppedFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
			path = croppedFile.getPath();
			Intent intent = new Intent(Secondary.this, HSecondary.class);
			intent.putExtra("NAME", path);
			startActivity(intent);
			finish();
		} catch(Exception pException) {
			pException.printStackTrace();
		}
	}
	
	/**
	 * Tries random UUID names until one does not exist yet. The returned File is not created on
	 * disk; writing to it creates it.
	 */
	public File createUniqueFile(File directory) {
		File file;
		while(true) {
			file = new File(directory, UUID.randomUUID().toString());
			if(file.exists()) {
				continue;
			}
			return file;
		}
	}

	/**
	 * Two-pass decode. The first pass reads only the dimensions. These set a target box: a
	 * 3000x4000 image (aspect exactly 0.75) gets 612x816, 4000x3000 gets 612x459, and 1000x4000
	 * gets 204x816. An image already inside 612x816 keeps its own size. The second pass decodes a
	 * sub-sampled bitmap, which is then drawn scaled into a target-sized ARGB bitmap and finally
	 * rotated by EXIF.
	 */
	private Bitmap loadBitmap(Uri pUri) {
		String imagePath = resolvePath(pUri);
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and fills only outWidth and
		// outHeight, so b is null here.
		b = BitmapFactory.decodeFile(imagePath, options);
		int max_height = options.outHeight;
		int max_width = options.outWidth;
		float aspectRatio = (float) max_width / max_height;
		// Fit the image into 612x816, keeping its aspect ratio
		if(max_height > 816.f || max_width > 612.f) {
			if(aspectRatio < 0.75f) {
				float ratio = 816.f / max_height;
				max_width = (int) (ratio * max_width);
				max_height = 816;
			} else if(aspectRatio > 0.75f) {
				float ratio = 612.f / max_width;
				max_height = (int) (ratio * max_height);
				max_width = 612;
			} else {
				max_width = 612;
				max_height = 816;
			}
		}

		options.inSampleSize = calculateInSampleSize(options, max_width, max_height);
		options.inJustDecodeBounds = false;

		options.inPurgeable = true;
		options.inInputShareable = true;
		// 16 KB scratch buffer for the decoder.
		options.inTempStorage = new byte[16 * 1024];

		try {
			// If this runs out of memory, b stays null from the bounds pass and the drawBitmap
			// call below throws, which onCreate reports.
			b = BitmapFactory.decodeFile(imagePath, options);
		}catch (OutOfMemoryError exception){
			exception.printStackTrace();
		}

		Bitmap scaledBitmap = null;
		try{
			scaledBitmap = Bitmap.createBitmap(max_width, max_height, Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError exception){
			exception.printStackTrace();
		}
		// After the real decode, outWidth and outHeight hold the sampled bitmap's size. For
		// 3000x4000 the sample size is 5, which the decoder rounds down to 4, giving 750x1000;
		// ratioX = 612/750 = 0.816, so the sampled image fills the 612x816 box exactly.
		float ratioX = max_width / (float) options.outWidth;
		float ratioY = max_height / (float) options.outHeight;
		float middleX = max_width / 2.0f;
		float middleY = max_height / 2.0f;

		Matrix scaleMatrix = new Matrix();
		// Scaling about the centre, with the bitmap drawn centred on the same point, maps the
		// sampled image onto the whole target bitmap.
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(b, middleX - b.getWidth() / 2, middleY - b.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		ExifInterface ei = null;
		try{
                // EXIF is read from the original file but applied to the scaled copy. An
                // IOException skips rotation and the unrotated scaledBitmap is returned.
                ei = new ExifInterface(imagePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                // The three EXIF rotations mean turn by 90, 180 and 270 degrees to show the image
                // upright. Other values leave the matrix as identity.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                return (Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true));
            }catch (IOException e) {
                e.printStackTrace();
            }
		return scaledBitmap;
	}

	/**
	 * Returns the _data column of the first row, or null when no row matches or the query fails,
	 * including for a null URI.
	 */
	private String queryDataColumn(Context pContext, Uri pUri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String[] projection = new String[] { "_data" };
		try {
			cursor = pContext.getContentResolver().query( pUri, projection, selection, selectionArgs, null);
			// Only the first row is used. A missing _data column makes getColumnIndexOrThrow
			// throw, which the catch turns into null.
			if(cursor != null && cursor.moveToFirst()) {
				String dirPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
				cursor.close();
				return dirPath;
			}
			if(cursor != null) {
				cursor.close();
			}
			return null;
		} catch(Throwable th) {
			if(cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Starts from the smaller of the rounded height and width ratios, so neither side drops far
	 * below the request. It then raises the factor until the decoded pixel count is at most twice
	 * the requested area. Example: 3000x4000 into 612x816 gives round(4.90) = 5 for both ratios,
	 * and 12,000,000/25 = 480,000 is under the cap of 998,784, so 5 is returned. An image that
	 * already fits returns 1.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if(height > reqHeight || width > reqWidth) {
			inSampleSize = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			if(inSampleSize >= widthRatio) {
				inSampleSize = widthRatio;
			}
		}
		float totalPixels = width * height;
		float totalReqPixelsCap = reqWidth * reqHeight * 2;
		while(totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}
		return inSampleSize;
	}
}
