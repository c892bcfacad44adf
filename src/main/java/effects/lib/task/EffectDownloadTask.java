package effects.lib.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.artbackground.effect.Main;
import com.bramerel.artbackground.effect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import effects.lib.adapter.EffectAdapter;
import org.java.common.AdManager;

/**
 * Downloads an effect into the app's private folder under its file name, through a temporary
 * file so that a failed download leaves nothing behind, then redraws Main's grid.
 */
public class EffectDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private final Main main;
    private final String url;

    public EffectDownloadTask(Main main, String url) {
        this.main = main;
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        File dir = main.getDir(AdManager.getInstance().appTitle, Context.MODE_PRIVATE);
        // The file name is the URL's text after the last '/', the same name EffectAdapter and
        // HSecondary look up.
        File target = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        // Written under .part, so a half-written file never sits at the name that readers check.
        File temp = new File(dir, target.getName() + ".part");

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // try-with-resources closes both streams even on failure, before the connection is
            // dropped.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
            } finally {
                connection.disconnect();
            }
            // The rename puts the finished file in place, and its result is the task's result.
            return temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes any partial file.
            temp.delete();
            return false;
        }
    }

    /**
     * Runs on the UI thread; the grid is redrawn whether or not the download succeeded.
     */
    @Override
    protected void onPostExecute(Boolean done) {
        // Main's adapter is the grid's: reached through the RecyclerView that shows it.
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        ((EffectAdapter) grid.getAdapter()).refresh();
    }
}
