/*
 * Turns request failures into either a short toast or a call to the subclass's onGenericError.
 * Live API errors with a non-empty message that lacks "ServerError" are toasted as is, a
 * ConnectException cause shows the no-network tip, and every other case goes to onGenericError.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import android.text.TextUtils;

import app.player.ResourceIds4;
import app.player.SilentErrorSubscriber;
import app.player.ToastHelper;

import com.bilibili.base.AppHolder;
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;

import java.net.ConnectException;

/**
 * 统一处理请求错误：有可读的错误信息时直接提示，否则交给子类处理
 */


public abstract class ErrorHandlingCallback<T> extends SilentErrorSubscriber<T> {

    public ErrorHandlingCallback() {
        super(null);
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof LiveBiliApiException) {
            LiveBiliApiException error = (LiveBiliApiException) t;
            String message = error.getMessage();
            // Empty messages and messages containing "ServerError" are not shown; the subclass
            // decides what to do.
            if (!TextUtils.isEmpty(message) && !message.contains("ServerError")) {
                ToastHelper.showShort(AppHolder.getApplication(), message);
            } else {
                onGenericError();
            }
        } else if (t.getCause() instanceof ConnectException) {
            ToastHelper.showShort(AppHolder.getApplication(), ResourceIds4.string.tip_no_network);
        } else {
            onGenericError();
        }
    }


    protected abstract void onGenericError();
}
