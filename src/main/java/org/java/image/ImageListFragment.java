/*
 * Lists a folder on external storage, named by AdManager's appTitle, keeping the files with the
 * requested name ending, newest first, and shows them through a ThumbAdapter. A tap starts
 * PGraduate with the whole path list and the tapped index, so that screen gets the same files in
 * the same order as the grid.
 */
package org.java.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bramerel.artbackground.effect.PGraduate;
import com.bramerel.artbackground.effect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.java.common.AdManager;

/**
 * Grid of the saved effects whose names end with the "WHAT" argument; a tap opens PGraduate there.
 */
public class ImageListFragment extends Fragment {

    ArrayList<String> paths = new ArrayList<>();

    /**
     * Paths of the files in folder whose names end with extension, newest first. A missing folder
     * gives an empty list.
     */
    public static ArrayList<String> listSaved(File folder, String extension) {
        ArrayList<String> result = new ArrayList<>();
        File[] files = folder.listFiles();

        // listFiles gives null when the path is not a directory or cannot be read; an empty grid
        // is shown then.
        if (files == null) return result;

        // Sorting comes before filtering, so the paths that are kept stay newest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            // The isFile check drops subfolders, and endsWith is case sensitive, so ".gif" does
            // not match "A.GIF".
            if (f.isFile() && f.getName().endsWith(extension)) result.add(f.getAbsolutePath());
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nursery_grid, container, false);
        GridView grid = (GridView) root.findViewById(R.id.nursery_grid);
        File folder = new File(Environment.getExternalStorageDirectory(), AdManager.getInstance().appTitle);

        // The field is reassigned here, and the click listener reads this field, so the list it
        // sends is the list the grid shows.
        paths = listSaved(folder, getArguments().getString("WHAT"));
        grid.setAdapter(new ThumbAdapter(paths, R.layout.nursery_item));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PGraduate.class);
                intent.putStringArrayListExtra("LIST", paths);
                // "NAME" carries the tapped position as an int, not a file name.
                intent.putExtra("NAME", position);
                startActivity(intent);
            }
        });
        return root;
    }
}
