/*
 * Declares the two sides of the clip detail screen: a Presenter driven by lifecycle calls, which
 * owns the ClipDetailAdapter and the current position and loads pages through refresh and
 * loadMore, and a ClipDetailView that receives results through ResultListener and exposes loading,
 * empty, error, fullscreen and tab state.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

import android.app.Activity;
import android.view.Window;

import app.player.ResultListener;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

public interface ClipDetailContract {
    interface Presenter {
        void onCreate();

        void attachActivity(Activity activity);

        void attachWindow(Window window);

        ClipDetailAdapter getAdapter();

        void scrollToPosition(int position);

        ClipVideoItem getCurrentItem();

        void setCurrentPosition(int position);

        void refresh();

        void loadMore();

        void onResume();

        public void onPause();

        public void onDestroy();
    }

    interface ClipDetailView extends ResultListener {
        void showItem(ClipVideoItem item);

        void showMessage(String msg,String title);

        void setLoading(boolean loading);

        void setPageIndex(int video_view_page);

        void setTabSelected(int position, boolean set);

        void setVideoId(long mVideoId);

        void setFullscreen(boolean full);

        void setAvid(long videoId);

        /**
         * ClipViewHolder is a package-private inner class, so implementations of this method must
         * live in this package.
         */
        ClipDetailAdapter.ClipViewHolder getClipViewHolder();

        int getCurrentPosition();

        boolean isAttached();

        boolean isPaused();

        long getVideoId();

        void onPlayerReady();

        void showLoading();

        void hideLoading();

        void showError();

        void showEmpty();

        void hideEmpty();
    }

}
