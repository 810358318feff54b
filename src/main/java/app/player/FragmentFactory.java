/*
 * Static entry points that take an AdFragmentFactory plus either a player event listener or an
 * index listener and return a Fragment; callers must handle a null result.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public abstract class FragmentFactory {

    public static Fragment createFragmentFromItem(@Nullable AdFragmentFactory factory,
                                                  PlayerEventListener2 listener){
        return null;
    }

    public static  Fragment createFragmentWithListener(final AdFragmentFactory factory, final AdFragmentFactory.IndexListener listener){
        return null;
    }
}
