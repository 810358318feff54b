package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Shows, hides and locks the inline players that a list page's fragment manager holds: a page
 * hides them when it pauses or stops and shows them again when it resumes; a page that is shown
 * locks its players to it, a hidden page lets them go.
 */
public class InlinePlayerController {
    private static final InlinePlayerController INSTANCE = new InlinePlayerController();

    public static InlinePlayerController getInstance() {
        return INSTANCE;
    }

    public void setControlsVisible(FragmentManager fm, boolean visible) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof InlinePlayerControl && fragment.getView() != null) {
                fragment.getView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (!visible) {
                    ((InlinePlayerControl) fragment).pausePlayer();
                }
            }
        }
    }

    public void setLocked(FragmentManager fm, boolean locked) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof InlinePlayerControl) {
                fragment.setUserVisibleHint(locked);
            }
        }
    }
}
