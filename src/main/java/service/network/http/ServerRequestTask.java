package service.network.http;

import android.app.Activity;
import android.os.AsyncTask;

import org.java.common.AdManager;
import org.json.JSONArray;

import java.util.ArrayList;

import effects.lib.model.AdItem;

/**
 * Parses the data server's response into AdManager.adItems, then reports to the listener.
 * The response is a JSON array of groups, each an array of effect URLs:
 * [["http://host/files/1_still_100100.jpg", ...], ...]. A response that does not parse, or
 * that holds no effect, is a failure.
 */
public class ServerRequestTask extends AsyncTask<Void, Void, ArrayList<AdItem>> {

    public interface Listener {
        void onSuccess(String s);
        void onFailure(String s);
    }

    private final String response;
    private final Listener listener;

    public ServerRequestTask(Activity activity, String response, Listener listener) {
        this.response = response;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AdItem> doInBackground(Void... voids) {
        ArrayList<AdItem> items = new ArrayList<>();
        try {
            // A response or group that is not an array throws into the catch below.
            JSONArray groups = new JSONArray(response);
            for (int i = 0; i < groups.length(); i++) {
                JSONArray group = groups.getJSONArray(i);
                ArrayList<String> paths = new ArrayList<>();
                for (int j = 0; j < group.length(); j++) paths.add(group.getString(j));
                // Empty groups are skipped, so every AdItem holds at least one path.
                if (!paths.isEmpty()) items.add(new AdItem(paths));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // One bad group fails the whole response; nothing parsed is kept.
            items.clear();
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<AdItem> items) {
        // On failure, adItems keeps its previous contents.
        if (items.isEmpty()) {
            listener.onFailure(response);
            return;
        }
        // Swapped on the main thread after parsing, so readers there never see a half-built list.
        AdManager.getInstance().adItems.clear();
        AdManager.getInstance().adItems.addAll(items);
        listener.onSuccess(response);
    }
}
