package com.bilibili.biligame.api.call;

import android.support.annotation.NonNull;

import com.bilibili.biligame.api.BiligameApiResponse;

/**
 * Hands a game center answer's data to its list: the kept answer to {@link #onCacheSuccess}, the
 * network's to {@link #onSuccess}; a network answer that failed or holds no data goes to
 * {@link #onFailure}, as a failed request does. What the handlers throw goes to
 * {@link #onHandlerError}. A cached answer that failed or holds no data is skipped.
 */
public abstract class GameListCallback<T> extends BiliGameCallback<BiligameApiResponse<T>> {

    private boolean cacheDelivered;

    public abstract void onSuccess(@NonNull T data);

    public abstract void onCacheSuccess(@NonNull T data);

    public abstract void onFailure(Throwable t);

    public abstract void onHandlerError(Throwable t);

    @Override
    public void onError(Throwable t) {
        onFailure(t);
    }

    @Override
    public void handleCache(@NonNull BiligameApiResponse<T> response) {
        try {
            if (response.isSuccess() && response.data != null) {
                cacheDelivered = true;
                onCacheSuccess(response.data);
            }
        } catch (Throwable t) {
            onHandlerError(t);
        }
    }

    @Override
    public void handleSuccess(@NonNull BiligameApiResponse<T> response) {
        if (!response.isSuccess() || response.data == null) {
            onFailure(new SimpleBiliGameApiCallback.ServerErrorException(response.code, response.message));
            return;
        }
        try {
            onSuccess(response.data);
        } catch (Throwable t) {
            onHandlerError(t);
        }
    }

    /** Whether a kept answer reached {@link #onCacheSuccess}. */
    public boolean isCacheDelivered() {
        return cacheDelivered;
    }
}
