/*
 * Declares how a card's view resources are released and its click handling bound.
 */
package app.player;

import android.view.View;

public interface CardActions {
    void release();

    void bindClick(View commentCount, String formatRepostCount, SvgaAnimationFragment.SvgaAnimationListener listener);

}
