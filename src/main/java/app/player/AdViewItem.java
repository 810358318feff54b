/*
 * Describes an ad view element: whether it is shown, an optional container, a non-null key and a
 * padding dimension resource, plus a listener for attach and detach events.
 */
package app.player;

import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

public interface AdViewItem {

    boolean isShown();

    @Nullable
    ViewGroup getContainer();

    @NonNull
    String getKey();

    @DimenRes
    int getPaddingRes();

    public static interface AdViewItemListener {
        void onItemAttached(@NonNull AdViewItem item);

        void onItemDetached(@NonNull AdViewItem item);
    }
}
