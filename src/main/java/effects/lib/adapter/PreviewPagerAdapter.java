/*
 * The pager calls instantiateItem for each page it needs and destroyItem for each it drops. Each
 * page's view is itself the key object, which is why isViewFromObject compares by identity. A path
 * ending in .mp4 gets the video view; any other path is loaded from its file into the image view
 * by Glide.
 */
package effects.lib.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bramerel.artbackground.effect.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * One full-screen page per saved effect: an image or GIF by Glide, a video in a looping VideoView.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> paths;

    public PreviewPagerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.nursery_page, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.page_image);
        VideoView video = (VideoView) page.findViewById(R.id.page_video);
        String path = paths.get(position);

        if (path.endsWith(".mp4")) {
            image.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(path);
            // Looping can be set only once the player is prepared; start is called straight away,
            // and VideoView begins playing when preparation ends.
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
            video.start();
        } else {
            Glide.with(context).load(new File(path)).into(image);
        }

        // instantiateItem has to add the page to the container itself; the pager does not add it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
