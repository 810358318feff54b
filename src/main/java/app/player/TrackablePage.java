/*
 * Implemented by activities that report a page name, page parameters and whether tracking is on.
 */
package app.player;

import android.os.Bundle;

public interface TrackablePage {
    boolean isTrackable();

    String getPageName();

    Bundle getPageParams();
}
