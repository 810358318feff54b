/*
 * Static helpers that report playlist and collection-popup click events through EventReporter2,
 * each with a fixed event id string and the same false first argument.
 */
package app.player;

import java.util.HashMap;
import java.util.Map;

public class PlaylistTracker {

    public static void clickMyFoundPlaylist() {
        EventReporter2.reportClick(
                false,
                "playlist.my-favorite.myfoundpl.0.click"
        );
    }

    public static void clickMyCollectPlaylist() {
        EventReporter2.reportClick(
                false,
                "playlist.my-favorite.mycollectpl.0.click"
        );
    }

    public static void clickMyFavoriteLaterWatch() {
        EventReporter2.reportClick(
                false,
                "playlist.my-favorite.myfavorite-laterwatch.0.click"
        );
    }

    public static void clickCollectionPopupShow() {
        EventReporter2.reportClick(
                false,
                "main.ugc-video-detail.collection-popwindow.1.click"
        );
    }

    public static void reportCollectionPopup(boolean isDefaultCollect, int count) {
        // A capacity of 2 fits the two parameters below; e.g. isDefaultCollect true and count 3
        // send DefaultPL "1" and PLnum "3".
        Map<String, String> par = new HashMap<>(2);
        par.put("DefaultPL", isDefaultCollect ? "1" : "0");
        par.put("PLnum", String.valueOf(count));
        EventReporter2.reportClick(
                false,
                "main.ugc-video-detail.collection-popwindow.2.click",
                par
        );
    }
}
