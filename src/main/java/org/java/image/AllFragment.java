/*
 * Walks the DCIM and Pictures folders and their subfolders, collects image files by name ending,
 * sorts them by modification time and cuts the result to limit. reload refills the photos list,
 * which both the ThumbAdapter and the click handler read, so a tapped position always points into
 * the list the grid is showing. onCreateView binds the grid and loads the photos once.
 */
package org.java.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bramerel.artbackground.effect.R;
import com.bramerel.artbackground.effect.Secondary;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Grid of the device's photos (JPEG and PNG under DCIM and Pictures), newest first. A tap opens
 * Secondary with the photo's file Uri.
 */
public class AllFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Integer.MAX_VALUE means no cap. A subclass lowers it in its constructor, before onCreateView
     * calls reload.
     */
    int limit = Integer.MAX_VALUE;
    final ArrayList<File> photos = new ArrayList<>();
    final ThumbAdapter adapter = new ThumbAdapter(photos, R.layout.primary_photo_item);

    /**
     * The newest photos first, at most limit of them.
     */
    public static ArrayList<File> listPhotos(int limit) {
        ArrayList<File> found = new ArrayList<>();
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        // Comparing b to a puts the newest modification time first.
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // The subList is copied so the result is not a view over found. With limit 20 and 35
        // photos, the 20 newest are kept; with 12 photos, found comes back whole.
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    private static void addPhotos(File folder, ArrayList<File> found) {
        // A folder that does not exist lists as null.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Lower-casing with Locale.ROOT lets "IMG_1.JPG" match, and the device language cannot
            // change how the letters are lower-cased.
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                // Subfolders are searched to any depth, so photos in album folders under DCIM are
                // found as well.
                addPhotos(file, found);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                found.add(file);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.primary_photo_grid, container, false);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        reload();
        return grid;
    }

    /**
     * Lists the photos again.
     */
    public void reload() {
        photos.clear();
        photos.addAll(listPhotos(limit));
        // The adapter holds this same list object, so notifying it is enough to redraw the grid.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), Secondary.class);
        intent.setData(Uri.fromFile(photos.get(position)));
        startActivity(intent);
    }
}
