/*
 * Fetches each logo over HTTP on a background thread and writes it into the private "logos"
 * folder. Each saved file's path goes through publishProgress to onProgressUpdate.
 * onProgressUpdate runs on the main thread, so localImagePaths grows by one entry as each download
 * completes, in list order.
 */
package org.java.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the local interstitial's logos (AdManager.urlPrefix + logo) into the app's private
 * storage and adds each downloaded file's path to AdManager.localImagePaths.
 */
public class LogoDownloadTask extends AsyncTask<Void, String, Void> {

    private final File folder;
    private final ArrayList<String> logos;

    public LogoDownloadTask(Activity activity, ArrayList<String> logos) {
        this.folder = activity.getDir("logos", Context.MODE_PRIVATE);
        // This copy means the background loop is not affected by later changes to the caller's
        // list.
        this.logos = new ArrayList<>(logos);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (String logo : logos) {
            // Only the part after the last slash names the file. For "img/a.png" the file is
            // "a.png"; a logo with no slash keeps its whole name.
            File file = new File(folder, logo.substring(logo.lastIndexOf('/') + 1));
            try {
                InputStream in = new URL(AdManager.getInstance().urlPrefix + logo).openStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                out.close();
                in.close();
                publishProgress(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed download, the partly written file is removed and no path is
                // published. The loop then goes on to the next logo.
                file.delete();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... paths) {
        AdManager.getInstance().localImagePaths.add(paths[0]);
    }
}
