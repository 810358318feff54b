package com.bilibili.bplus.clipvideo.ui.newdetail;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import app.player.ClipOptionDialog;

/**
 * The clip page's menu: the clip option sheet (share, copy the id, collect or uncollect, report),
 * its entries handed to the page's menu actions.
 */
public class ClipMoreDialog extends ClipOptionDialog {

    public ClipMoreDialog(@NonNull FragmentActivity context, long vcId, long uid, boolean isFav) {
        super(context, vcId, uid, isFav);
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        setListener(new ClipOptionListener() {
            @Override
            public void onShare(FragmentActivity context) {
            }

            @Override
            public void onCopy(long id) {
                listener.copyVideoId(id);
            }

            @Override
            public void onCollect(long id, String action) {
                listener.toggleFavorite(id, action);
            }

            @Override
            public void onReport(long id) {
                listener.reportClip(id);
            }
        });
    }

    public interface OnMenuActionListener {
        void copyVideoId(long videoId);

        void toggleFavorite(long clipId, String action);

        void reportClip(long clipId);

        void deleteClip(long clipId);
    }
}
