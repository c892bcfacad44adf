package org.java.image;

/**
 * The photo grid limited to the most recent photos; Primary reloads it when its tab is shown.
 */
public class RecentFragment extends AllFragment {

    static final int RECENT_COUNT = 20;

    public RecentFragment() {
        // Set in the constructor, before onCreateView first lists the photos.
        limit = RECENT_COUNT;
    }
}
