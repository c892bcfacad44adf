/*
 * Shows a fixed three-row list. A tap passes the row's position to the DrawerCallback the host
 * sets, and setUp connects the drawer's open and close to the toolbar's navigation icon. callback
 * is read on every tap, so setCallback has to run before the list can be tapped.
 */
package org.java.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bramerel.artbackground.effect.R;

/**
 * Main's navigation drawer: "Created Effects", "Rate" and "Share" (positions 0, 1, 2), joined
 * to the toolbar by an ActionBarDrawerToggle.
 */
public class DrawerFrag extends Fragment {

    public interface DrawerCallback {
        void onDrawerItemSelected(int position);
    }

    private DrawerCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.drawer_list, container, false);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new String[]{"Created Effects", "Rate", "Share"}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is passed on as it is, so the order of the strings above
                // decides which number each row sends: Share is 2.
                callback.onDrawerItemSelected(position);
            }
        });
        return list;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        // As a drawer listener, the toggle hears the drawer slide open and shut and updates the
        // toolbar icon to match.
        drawerLayout.addDrawerListener(toggle);
        // syncState is posted to the drawer's message queue, so it runs after the current setup
        // finishes and the icon then matches the drawer's open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                toggle.syncState();
            }
        });
    }

    public void setCallback(DrawerCallback callback) {
        this.callback = callback;
    }
}
