/*
 * Shows the notice at the end of a preview and reports a tap anywhere on its view to a
 * PreviewNotifyCallback. Like PegasusEndController, it shows itself again as persistent whenever
 * it is hidden while still attached, and it hides itself on detach.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BaseOverlayController;
import app.player.R;

/**
 * Pegasus 预览视频提示控制器
 */
public class PreviewNotifyController extends BaseOverlayController {
    @Nullable
    private ViewGroup notifyView;
    /**
     * May stay null; taps are then ignored.
     */
    @Nullable
    private PreviewNotifyCallback callback;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onNotifyClicked();
            }
        }
    };

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        //创建view
        notifyView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bili_app_list_video_preview_play_notify_msg, parent, false);
        return notifyView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        if (notifyView != null) {
            // The listener is attached only after the view exists; if createView has not run, no
            // listener is set.
            notifyView.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onHideView(ViewGroup controllerParent) {

    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (isAttached()) {
            showPersistent();
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    public void setCallback(PreviewNotifyCallback callback) {
        this.callback = callback;
        resetTicks();//确保onTick 的处理
    }

    public interface PreviewNotifyCallback {
        void onNotifyClicked();

        void onNotifyDismissed();

    }

}
