/*
 * Declares the contract between a view that shows save progress and messages, and a presenter that
 * saves an image from a URL for an activity.
 */
package com.bilibili.bplus.im.conversation;

import tv.danmaku.bili.ui.BaseActivity;
import app.player.LifecycleCallback;
import app.player.ResultListener;

public interface ConversationContract {

    interface ImageSaveView extends ResultListener {

        void showMessage(String message);

        void showProgress();

        void hideProgress();
    }


    interface ImagePresenter extends LifecycleCallback {
        void saveImage(BaseActivity activity, String url);
    }

}
