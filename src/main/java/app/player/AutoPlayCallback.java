/*
 * Callback that starts auto play for the card at an adapter index, optionally given its view.
 */
package app.player;

import android.view.View;

public interface AutoPlayCallback {

    void playAt(int index, View card);
}
