/*
 * Unwraps BiligameApiResponse envelopes for both cached and network results, passing payloads to
 * onDataReceived and failures to onErrorReceived, each with an isCache flag. A response counts as
 * data only when isSuccess() is true and data is non-null; otherwise a ServerErrorException
 * carrying the server code and message is reported. Exceptions thrown by onDataReceived are logged
 * and turned into onErrorReceived calls, and exceptions thrown inside those are only logged.
 * cachedData holds the last cached payload until a network result, error or cancel clears it.
 */
package com.bilibili.biligame.api.call;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ExceptionLogger;

import com.bilibili.biligame.api.BiligameApiResponse;

public abstract class SimpleBiliGameApiCallback<T> extends BiliGameCallback<BiligameApiResponse<T>> {

    /**
     * Readable through getCachedData between cache delivery and the network outcome; null at any
     * other time.
     */
    private T cachedData;

    /**
     * Only stops cached data from being stored; it does not override isCanceled, so results are
     * still dispatched.
     */
    private boolean canceled = false;

    @Override
    public void handleCache(@NonNull BiligameApiResponse<T> response) {
        handleCachedResponse(response);
    }

    @Override
    public void handleSuccess(@NonNull BiligameApiResponse<T> response) {
        handleResponse(response);
    }

    public final void handleResponse(@NonNull BiligameApiResponse<T> response) {
        try {
            if (response.isSuccess() && response.data != null) {
                onDataReceived(response.data, false);
                // Cleared on every network outcome, so getCachedData returns null once fresh data
                // or an error has arrived.
                cachedData = null;
            } else {
                onErrorReceived(new ServerErrorException(response.code, response.message), false);
                cachedData = null;
            }
        } catch (Throwable e) {
            cachedData = null;
            ExceptionLogger.logError(SimpleBiliGameApiCallback.this, "", e);
            // A throwing onErrorReceived is only logged here, so no exception leaks back into the
            // callback dispatch.
            try {
                onErrorReceived(e, false);
            } catch (Throwable throwable) {
                ExceptionLogger.logError(SimpleBiliGameApiCallback.this, "", throwable);
            }
        }
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        try {
            onErrorReceived(throwable, false);
            cachedData = null;
        } catch (Throwable e) {
            cachedData = null;
            ExceptionLogger.logError(SimpleBiliGameApiCallback.this, "", e);
        }
    }

    public void cancel() {
        cachedData = null;
        canceled = true;
    }

    public final void handleCachedResponse(@NonNull BiligameApiResponse<T> response) {
        try {
            if (response.isSuccess() && response.data != null) {
                onDataReceived(response.data, true);
                // After cancel(), cached data still reaches onDataReceived but is not retained.
                if (!canceled) {
                    cachedData = response.data;
                }
            } else {
                onErrorReceived(new ServerErrorException(response.code, response.message), true);
            }
        } catch (Throwable e) {
            ExceptionLogger.logError(SimpleBiliGameApiCallback.this, "", e);
            try {
                onErrorReceived(e, true);
            } catch (Throwable throwable) {
                ExceptionLogger.logError(SimpleBiliGameApiCallback.this, "", throwable);
            }
        }
    }

    public abstract void onDataReceived(T data, boolean isCache);

    public abstract void onErrorReceived(Throwable t, boolean isCache);

    @Nullable
    public T getCachedData() {
        return cachedData;
    }

    /**
     * Carries a server-side failure code and message from a response whose isSuccess() was false
     * or whose data was null.
     */
    public static class ServerErrorException extends RuntimeException {
        private int mCode;

        private String mErrorMsg;

        public ServerErrorException(int code, String errorMsg) {
            mCode = code;
            mErrorMsg = errorMsg;
        }

        public int getCode() {
            return mCode;
        }

        @Override
        public String getMessage() {
            // No separator is added between the parts: code 500 with message "busy" gives "code =
            // 500errorMsg = busy".
            return "code = " + mCode +
                    "errorMsg = " + mErrorMsg;
        }
    }
}
