package org.java.image;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * A grid of file thumbnails by Glide, for the photo picker and the saved effects. The items are
 * files or their paths; a video shows its first frame where Glide can read one.
 */
class ThumbAdapter extends BaseAdapter {

    /**
     * Held, not copied: callers change the list and then notify the adapter.
     */
    private final List<?> files;
    private final int itemLayout;

    ThumbAdapter(List<?> files, int itemLayout) {
        this.files = files;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView, so the root of itemLayout must be an ImageView.
        ImageView thumb = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        // String.valueOf gives the path for File and String items alike; Glide cancels the
        // recycled view's earlier load.
        Glide.with(parent.getContext()).load(new File(String.valueOf(files.get(position)))).asBitmap().centerCrop().into(thumb);
        return thumb;
    }
}
