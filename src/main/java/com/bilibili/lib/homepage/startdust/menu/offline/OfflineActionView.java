/*
 * Shows a menu action icon whose number badge follows the second value read from the download
 * count content URI. The constructor sets a tinted offline vector icon. Attaching to a window
 * registers a content observer and reads the counts at once, each later change notification
 * rereads them, and detaching unregisters. The mAttached flag keeps registration and
 * unregistration paired when attach or detach is called more than once.
 */
package com.bilibili.lib.homepage.startdust.menu.offline;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;

import app.player.BadgeInfo;
import app.player.HomepageResources;
import app.player.ThemeUtils;

import com.bilibili.lib.homepage.widget.MenuActionView;

@Keep
public class OfflineActionView extends MenuActionView {
    /**
     * The Handler is created on the thread that builds the view, so callbacks are posted to that
     * thread's looper; both onChange forms end in updateText and the Uri is ignored.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateText();
        }
    };
    private boolean mAttached;

    public OfflineActionView(Context context) {
        this(context, null);
    }

    public OfflineActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfflineActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), HomepageResources.DrawableResources.ic_vector_menu_offline, null);
        // create can return null; setIcon then gets null and MenuActionView falls back to its own
        // default vector.
        if (icon != null) {
            DrawableCompat.setTint(icon, ThemeUtils.getThemeColor(context, HomepageResources.ColorResources.theme_color_primary_tr_icon));
        }
        setIcon(icon);
    }

    private void updateText() {
        int[] result = VideoDownloadCounter.queryCounts(getContext().getApplicationContext());
        // Only index 1 of the three counts drives the badge: counts {0, 3, 0} show a badge of 3,
        // while 0 or a failed query (all zeros) hides it.
        if (result[1] > 0) {
            showBadge(BadgeInfo.ofNumber(result[1]));
        } else {
            hideBadge();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering once per attached period avoids adding the same observer twice, and the
        // immediate read makes the badge correct before any change arrives.
        if (!mAttached) {
            mAttached = true;
            VideoDownloadCounter.registerObserver(getContext().getApplicationContext(), mObserver);
            updateText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            VideoDownloadCounter.unregisterObserver(getContext().getApplicationContext(), mObserver);
            mAttached = false;
        }
    }
}
