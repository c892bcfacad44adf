package service.network.http;

import android.app.Activity;

import com.bramerel.artbackground.effect.R;

import org.java.common.AdManager;

/**
 * Sets the data server's address from the setting the app ships (string resource server_url).
 */
public class StartupHelper {

    public void init(Activity activity) {
        // Overwrites imagePrefix on each call with the value packaged in this build.
        AdManager.getInstance().imagePrefix = activity.getString(R.string.server_url);
    }
}
