/*
 * Page-tracking helper whose isTrackable check returns true for every page.
 */
package app.player;

public abstract class PageTrackUtils {

    public static boolean isTrackable(TrackablePage page) {
        return true;
    }

}
