/*
 * Splash screen that prepares the app and decides where to go next. onCreate initializes the ad
 * SDKs, stores the screen size and typeface in the shared AdManager, decrypts endpoint text from
 * bundled assets, and sizes the logo, loader and message views against a 720x1280 reference. With
 * a network connection it starts two background tasks. MetaFetchTask posts the package name, keeps
 * the JSON "data" array and hands it to parseAdConfig, which fills AdManager's ad lists and sets
 * status, force, version and needsUpdate. PostDataTask posts to appConfig.imagePrefix and passes
 * the reply to ServerRequestTask, whose onSuccess or onFailure either shows a dialog or opens
 * Main. onSuccess reads needsUpdate, status and force as they stand when it runs; only
 * parseAdConfig sets them.
 */
package com.bramerel.artbackground.effect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import org.java.common.AdManager;
import org.java.common.CryptoUtil;
import org.java.common.LogoDownloadTask;
import org.java.common.UnlockStore;

import service.network.http.HttpRequester;
import service.network.http.ServerRequestTask;
import service.network.http.StartupHelper;

public class Start extends AppCompatActivity implements ServerRequestTask.Listener{

	UnlockStore unlockStore;
	/**
	 * status starts at 502 and force at 0 until parseAdConfig overwrites them. 501 leads to the
	 * new-app dialog, 503 to the server-error dialog, and anything else to a version check; force
	 * 0 adds a "Later" button.
	 */
	private int status = 502, force = 0;
	/**
	 * Version advertised by the server, compared numerically against this app's versionName.
	 */
	double version = 2;
	String responseData;
	String changeLog = null;
	boolean needsUpdate = false;
	/**
	 * Each background task has its own requester, so the two requests can run at the same time.
	 */
	HttpRequester metaClient = new HttpRequester();
	HttpRequester postClient = new HttpRequester();
	AdManager appConfig = AdManager.getInstance();

	/**
	 * Written on MetaFetchTask's background thread and read on the main thread in parseAdConfig,
	 * which runs from onPostExecute.
	 */
	JSONArray dataArray;
	String postResponse;
	ImageView logoView, progressView;
	TextView messageView;

	/**
	 * Empty on purpose: the back key is ignored so the splash cannot be dismissed while loading.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * success becomes true only if the reply contains "data" and parses as an object holding a
	 * "data" array. On any failure parseAdConfig is not called and AdManager keeps its current
	 * values.
	 */
	private class MetaFetchTask extends AsyncTask<String, String, String> {
		boolean success = false;

		@Override
		protected String doInBackground(String... pStrings) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("app", getPackageName()));
				// The endpoint is the decrypted text of the error_log.json asset; the request
				// carries one field, "app", set to the package name.
				String metaResponse = metaClient.makeRequest(CryptoUtil.decrypt("meta", readErrorLogFile(getApplicationContext())),
						"POST", nameValuePairs);
				// A cheap substring test before parsing; a reply without "data" anywhere is
				// skipped.
				if (metaResponse.contains("data")) {
					try{
						dataArray = new JSONObject(metaResponse).getJSONArray("data");
						success = true;
					}catch (Exception exception){
					}
				}
			}catch (Exception exception){
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(success){
				parseAdConfig();
			}
		}
	}

	private class PostDataTask extends AsyncTask<String, String, String> {
		boolean success = false;
		@Override
		protected String doInBackground(String... pStrings) {
			try{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				postResponse = postClient.makeRequest(appConfig.imagePrefix, "POST", nameValuePairs);
				success = true;
			}catch (Exception exception){
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(success){
				requestServerData(postResponse);
			}else{
				progressView.setVisibility(View.GONE);
				messageView.setVisibility(View.VISIBLE);
				messageView.setText("Some problem occured, Please try again");
			}
		}
	}

	/**
	 * The dialog cannot be cancelled. "Later" is added only when f is 0, so a non-zero force
	 * leaves only "Update". The title (found through the system "alertTitle" id), message and
	 * negative button get the app typeface.
	 */
	private void showUpdateDialog(int f) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Start.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("Update");
		alertDialogBuilder.setMessage("There is new version of this application available, Please update now.");
		alertDialogBuilder.setPositiveButton("Update", new UpdateButtonListener(this));
		if (f == 0) {
			alertDialogBuilder.setNegativeButton("Later", new UpdateLaterListener(this));
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		int alertTitle = Start.this.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tvAlertTitle = (TextView)alertDialog.findViewById(alertTitle);
		tvAlertTitle.setTypeface(appConfig.typeface);
		TextView tvAlertMessage = (TextView)alertDialog.findViewById(android.R.id.message);
		tvAlertMessage.setTypeface(appConfig.typeface);
		Button tvAlertNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		tvAlertNo.setTypeface(appConfig.typeface);
	}

	private void requestServerData(String pResponse) {
		// This activity is both the context and the listener, so the outcome returns through
		// onSuccess or onFailure.
		ServerRequestTask postTask = new ServerRequestTask(Start.this, pResponse, Start.this);
		postTask.execute();
	}

	void parseAdConfig() {
		// Each element is sorted by the first marker key it has, checked in order: "ads", "int",
		// "ntv_big", "ntv_small". Its "package" and "logo" are appended to the matching pair of
		// parallel lists, and an element with no marker goes whole into appConfig.jsonArray. The
		// lists are appended to, not cleared.
		try {
			if (dataArray != null && dataArray.length() > 0) {
				try{
					for(int i=0; i<dataArray.length(); i++){
						if(dataArray.getJSONObject(i).has("ads")){
							appConfig.frameNames.add(dataArray.getJSONObject(i).getString("package"));
							appConfig.frameUrls.add(dataArray.getJSONObject(i).getString("logo"));
						}else if(dataArray.getJSONObject(i).has("int")){
							appConfig.interstitialPackages.add(dataArray.getJSONObject(i).getString("package"));
							appConfig.interstitialLogos.add(dataArray.getJSONObject(i).getString("logo"));
						}else if(dataArray.getJSONObject(i).has("ntv_big")){
							appConfig.bannerPaths.add(dataArray.getJSONObject(i).getString("package"));
							appConfig.bannerUrls.add(dataArray.getJSONObject(i).getString("logo"));
						}else if(dataArray.getJSONObject(i).has("ntv_small")){
							appConfig.nativeSmallPackages.add(dataArray.getJSONObject(i).getString("package"));
							appConfig.nativeSmallLogos.add(dataArray.getJSONObject(i).getString("logo"));
						}else{
							appConfig.jsonArray.put(dataArray.getJSONObject(i));
						}
					}

					// Element 0 must also carry the ad unit ids and the update fields. A missing
					// key throws JSONException, which skips ad loading, the update decision and
					// the logo download, but the lists filled above keep their entries.
					appConfig.bannerAdUnitId = dataArray.getJSONObject(0).getString("banner");
					appConfig.interstitialAdUnitId = dataArray.getJSONObject(0).getString("interstitial");
					appConfig.nativeAdUnitId = dataArray.getJSONObject(0).getString("native");
					appConfig.rewardedAdUnitId = dataArray.getJSONObject(0).getString("video");
					appConfig.fbInterstitialId = dataArray.getJSONObject(0).getString("fb_inter");
					appConfig.fbNativeId = dataArray.getJSONObject(0).getString("fb_native");
					status = dataArray.getJSONObject(0).getInt("status");
					force = dataArray.getJSONObject(0).getInt("force");
					version = dataArray.getJSONObject(0).getDouble("version");
					changeLog = dataArray.getJSONObject(0).getString("change");

					appConfig.loadAdMobInterstitial(this);
					appConfig.loadFbInterstitial(getApplicationContext());
					appConfig.loadNativeAd(getApplicationContext());
					appConfig.loadFbNativeAd(getApplicationContext());

					// 501 and 503 both set needsUpdate; onSuccess tells them apart by status.
					// Otherwise a server version of 2.1 against a versionName of "2.0" sets it
					// true. A versionName that is not a plain number, such as "2.0.1", throws
					// NumberFormatException, which the outer catch takes, also skipping the logo
					// download.
					if (status == 501) {
						needsUpdate = true;
					} else if (status == 503) {
						needsUpdate = true;
					} else {
						try {
							PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
							if (version > Double.parseDouble(pInfo.versionName)) {
								needsUpdate = true;
							} else {
								needsUpdate = false;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					// Fetches the interstitial logo images collected above.
					LogoDownloadTask bitmapLoader = new LogoDownloadTask(Start.this, appConfig.interstitialLogos);
					bitmapLoader.execute();

				}catch (Exception e){
					e.printStackTrace();
				}

			}

		}catch (Exception e){
		}
	}

	/**
	 * Returns the decrypted text, or an empty string if decryption throws.
	 */
	public String decryptString(String pString) {
		String des = "";
		try {
			des = CryptoUtil.decrypt("YourSecKey", pString);
		} catch(Exception pException) {
			pException.printStackTrace();
		}
		return des;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jr_kg);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			MobileAds.initialize(this, getResources().getString(R.string.app_id));
		} catch (Exception exception){
			exception.printStackTrace();
		}

		try {
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
			StartAppAd.disableAutoInterstitial();
			StartAppAd.disableSplash();
		} catch (Exception e) {
		}

		unlockStore = new UnlockStore(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		appConfig.designHeight = metrics.heightPixels;
		appConfig.designWidth = metrics.widthPixels;

		// urlPrefix comes from decrypting the getbanner.json asset with decryptString.
		appConfig.urlPrefix = decryptString(readAssetFile(getApplicationContext(), "getbanner.json"));
		StartupHelper startupHelper = new StartupHelper();
		startupHelper.init(Start.this);

		appConfig.typeface = Typeface.createFromAsset(getAssets(), "Bariol_Bold.otf");

		logoView = (ImageView) findViewById(R.id.logo);
        messageView = (TextView) findViewById(R.id.text);
        progressView = (ImageView) findViewById(R.id.progress);

		/**
		 * Adjust design of the loader
		 */
		int w = 450*appConfig.designWidth/720;
		// The loader is 450 per 720 of width and keeps a 450:253 shape: on a 1080-wide screen w =
		// 675 and h = 170775/450 = 379.
		int h = w*253/450;
		FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		fparams.bottomMargin = 30*appConfig.designHeight/1280;
		progressView.setLayoutParams(fparams);

		/**
		 * Adjust design of the logo
		 */
		w = 300*appConfig.designWidth/720;
		fparams = new FrameLayout.LayoutParams(w, w, Gravity.CENTER);
		fparams.bottomMargin = 100*appConfig.designHeight/1280;
		logoView.setLayoutParams(fparams);

		/**
		 * Adjust design of the text displayed at the bottom of the screen
		 */
		fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
		fparams.bottomMargin = 30*appConfig.designHeight/1280;
		messageView.setLayoutParams(fparams);
		// Text size in raw pixels, 35 per 720 of width: 37800/720 gives 52 on a 1080-wide screen.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35*appConfig.designWidth/720);

		// On start, there must be an active network connection
		if(appConfig.isNetworkConnected(Start.this)) {

			new MetaFetchTask().execute();

			new PostDataTask().execute();

			// Load the loader drawable into the progress view
			com.bumptech.glide.GifTypeRequest<Integer> requestBuilder = com.bumptech.glide.Glide.with(Start.this).load(R.drawable.loader).asGif();
			requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
			requestBuilder.into(progressView);
		} else { // If no network connection, show some error message
			progressView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(String s) {
		progressView.setVisibility(View.GONE);
		responseData = s;
		if(needsUpdate) {
			if (status == 501) {
				showNewAppDialog();
			} else if (status == 503) {
				showServerErrorDialog();
			} else {
				showUpdateDialog(force);
			}
		}else{
			Intent intent = new Intent(Start.this, Main.class);
			intent.putExtra("NAME", s);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onFailure(String pResponse) {
		progressView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText("Some problem occured, Please try again");
	}

	/**
	 * Reads a whole asset into a buffer sized by available(), in a single read call, decoded as
	 * UTF-8; an IOException gives an empty string.
	 */
	public String readAssetFile(Context context, String filename) {
		try {
			InputStream inputStream = context.getAssets().open(filename);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			return new String(buffer, "UTF-8");
		} catch(IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void showServerErrorDialog() {
		// Has only an "Ok" button; the negative button is never set here.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Start.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("Server Error!!");
		alertDialogBuilder.setMessage("There was a problem in our server, Please try again after some time!");
		alertDialogBuilder.setPositiveButton("Ok", new ServerErrorOkListener(this));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		int alertTitle = Start.this.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tvAlertTitle = (TextView)alertDialog.findViewById(alertTitle);
		tvAlertTitle.setTypeface(appConfig.typeface);
		TextView tvAlertMessage = (TextView)alertDialog.findViewById(android.R.id.message);
		tvAlertMessage.setTypeface(appConfig.typeface);
		Button tvAlertNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		tvAlertNo.setTypeface(appConfig.typeface);
	}

	/**
	 * Same read as readAssetFile, fixed to error_log.json, whose text MetaFetchTask decrypts into
	 * its endpoint.
	 */
	public String readErrorLogFile(Context context) {
		try {
			InputStream inputStream = context.getAssets().open("error_log.json");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			return new String(buffer, "UTF-8");
		} catch(IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void showNewAppDialog() {
		// Like showUpdateDialog, but reads the force field directly; "Later" appears only when
		// force is 0.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Start.this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle("New App!");
		alertDialogBuilder.setMessage("There is new upgraded app available, Please install that app and enjoy amazing effects!");
		alertDialogBuilder.setPositiveButton("Go", new NewAppGoListener(this));
		if(force == 0) {
			alertDialogBuilder.setNegativeButton("Later", new NewAppLaterListener(this));
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		int alertTitle = Start.this.getResources().getIdentifier("alertTitle", "id", "android");
		TextView tvAlertTitle = (TextView)alertDialog.findViewById(alertTitle);
		tvAlertTitle.setTypeface(appConfig.typeface);
		TextView tvAlertMessage = (TextView)alertDialog.findViewById(android.R.id.message);
		tvAlertMessage.setTypeface(appConfig.typeface);
		Button tvAlertNo = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		tvAlertNo.setTypeface(appConfig.typeface);
	}
}
