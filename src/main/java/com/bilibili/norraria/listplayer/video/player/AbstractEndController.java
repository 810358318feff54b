/*
 * Base for end-of-playback presenters that adds progress seeking on top of AbsPlayerPresenter and
 * leaves binding, hiding, restoring, detaching and mute handling to subclasses.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.AbsPlayerPresenter;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public abstract class AbstractEndController extends AbsPlayerPresenter {

    public AbstractEndController(@NonNull Context context,
                                 boolean landscape,
                                 PlayerDelegateHolder.Delegate delegate) {
        super(context, landscape, delegate);
    }

    /**
     * Does nothing while playerController is null, so a seek requested before a controller exists
     * is dropped; msec is passed through unchanged as the target position.
     */
    public void setProgress(int msec) {
        if (playerController != null) {
            playerController.setTargetSeekPosition(msec);
        }
    }

    /**
     * bind params
     */
    public abstract void bindParams(PlayerParams params);

    public abstract void onHide();

    public abstract void restoreFromExistingContext();

    public abstract void onDetach();

    public abstract void setMuted(boolean muted);


}
