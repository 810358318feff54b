/*
 * Creates a placeholder view that inflates itself into the given ViewStub.
 */
package app.player;

import android.view.ViewStub;

public interface PlaceHolderViewFactory {
    PlaceHolderView createPlaceHolderView(ViewStub parent);
}
