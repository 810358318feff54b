package app.player;

import android.app.Activity;

/**
 * The player of a half-screen iMax video page (PagePlayerProvider): as the full page's, with the
 * half page's controls.
 */
public class PagePlayerDelegate extends FeedPlayerDelegate {

    public PagePlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public ControllerProvider createController() {
        return new AdControllerProvider(getViewProviderHolder().getRootView(null), new AdHalfControlView());
    }
}
