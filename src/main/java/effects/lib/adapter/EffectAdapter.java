/*
 * The adapter holds the caller's list itself, not a copy, so changes to it show only after
 * refresh. getItemViewType compares each entry with AdManager.adsFolder to choose one of two view
 * types. onCreateViewHolder then builds an empty FrameLayout or inflates effect_item, and
 * onBindViewHolder fills the frame with a native ad or sets the thumbnail, the lock mark and the
 * download control. Clicks go back through the listener, by adapter position for an effect and by
 * path for a download.
 */
package effects.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.artbackground.effect.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.java.common.AdManager;
import org.java.common.UnlockStore;

/**
 * The effect grid's adapter: an entry equal to AdManager.adsFolder is a native ad tile, any
 * other entry an effect tile with its thumbnail, lock mark and, for a video not yet downloaded,
 * a download control.
 */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * RecyclerView reuses holders only within a view type, so an ad frame is never bound as an
     * effect tile.
     */
    private static final int TYPE_EFFECT = 0;
    private static final int TYPE_AD = 1;

    public interface EffectListener {
        void onEffectClick(int position);

        void onDownloadRequest(String path);
    }

    private final Context ctx;
    private final ArrayList<String> paths;
    private final EffectListener listener;
    private final UnlockStore unlockStore;
    private final AdManager appHelper = AdManager.getInstance();

    public EffectAdapter(Context ctx, ArrayList<String> paths, EffectListener listener) {
        this.ctx = ctx;
        this.paths = paths;
        this.listener = listener;
        unlockStore = new UnlockStore(ctx);
    }

    /** Redraws every tile, after the paths, the lock states or the downloads changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry is an ad slot only when it equals adsFolder exactly; every other string is
        // treated as an effect path.
        return paths.get(position).equals(appHelper.adsFolder) ? TYPE_AD : TYPE_EFFECT;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout frame = new FrameLayout(ctx);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so the ad holder is an empty anonymous subclass
            // that wraps only the frame.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return new EffectHolder(LayoutInflater.from(ctx).inflate(R.layout.effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof EffectHolder)) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A recycled frame still holds the previous ad's view, so it is emptied before the new
            // native ad is loaded into it.
            frame.removeAllViews();
            appHelper.loadNativeAdView(ctx, frame, R.layout.ads_admob_native);
            return;
        }

        EffectHolder effect = (EffectHolder) holder;
        final String path = paths.get(position);
        // The downloaded copy sits in the private folder named by appTitle, under the URL's last
        // segment, where EffectDownloadTask writes it; so a finished download is found here on the
        // next bind.
        File cached = new File(ctx.getDir(appHelper.appTitle, Context.MODE_PRIVATE), path.substring(path.lastIndexOf('/') + 1));

        Glide.with(ctx).load(cached.exists() ? cached.getAbsolutePath() : path).asBitmap().into(effect.thumb);
        // A lock state of "1" shows the lock mark; any other value hides it.
        effect.lock.setVisibility(unlockStore.getLockState(path).equals("1") ? View.VISIBLE : View.GONE);
        // The control shows only for an .mp4 path that has no local copy yet; after a download,
        // refresh hides it.
        effect.download.setVisibility(path.endsWith(".mp4") && !cached.exists() ? View.VISIBLE : View.GONE);

        // The listeners are set again on every bind, replacing those for whatever path the
        // recycled holder showed before.
        effect.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadRequest(path);
            }
        });
        effect.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows items that moved after the
                // bind; it can be NO_POSITION (-1) while a layout is pending.
                listener.onEffectClick(effect.getAdapterPosition());
            }
        });
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final View lock, download;

        EffectHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.effect_thumb);
            lock = view.findViewById(R.id.effect_lock);
            download = view.findViewById(R.id.effect_download);
        }
    }
}
