/*
 * Receives a view together with an integer relative Y position.
 */
package app.player;

import android.view.View;

public interface OnViewPositionListener {

    void onViewPositioned(View view, int relativeY);
}
