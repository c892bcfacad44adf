package effects.lib.model;

import java.util.ArrayList;

/**
 * One group of effects loaded from the data server: the effects' paths (full URLs).
 */
public class AdItem {

    /**
     * Kept as given, and getPaths returns this same list, so any change made through it shows
     * here.
     */
    private final ArrayList<String> paths;

    public AdItem(ArrayList<String> paths) {
        this.paths = paths;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }
}
