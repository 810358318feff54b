/*
 * Describes a typed source of fragments, built either with an index-change listener or with a
 * nullable player event listener.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface AdFragmentFactory {
    int getType();

    Fragment createFragment(IndexListener indexListener);

    Fragment createFragmentWithListener(@Nullable PlayerEventListener2 playerEventListener2);

    interface IndexListener {
        void onIndexChanged(int index);
    }
}
