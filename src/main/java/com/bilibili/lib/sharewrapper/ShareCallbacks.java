package com.bilibili.lib.sharewrapper;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The callbacks of a share: the share paths report the outcome for a platform to a
 * {@link ShareCallback}; a caller extends {@link ShareCallbackAdapter}, which also hands over the
 * content to share on the chosen platform.
 */
public final class ShareCallbacks {

    private ShareCallbacks() {
    }

    public interface ShareCallback {
        void onSuccess(String platform, ShareResult result);

        void onFailure(String platform, ShareResult result);

        void onCancel(String platform, ShareResult result);
    }

    /**
     * Each outcome goes on to its onShare hook, which does nothing unless overridden.
     */
    public abstract static class ShareCallbackAdapter implements ShareCallback {

        /** The content (title, text, url, image...) to share on the platform; null shares nothing. */
        @Nullable
        public abstract Bundle getShareContent(String platform);

        @Override
        public void onSuccess(String platform, ShareResult result) {
            onShareSuccess(platform, result);
        }

        @Override
        public void onFailure(String platform, ShareResult result) {
            onShareFail(platform, result);
        }

        @Override
        public void onCancel(String platform, ShareResult result) {
            onShareCancel(platform, result);
        }

        public void onShareSuccess(String platform, ShareResult result) {
        }

        public void onShareFail(String platform, ShareResult result) {
        }

        public void onShareCancel(String platform, ShareResult result) {
        }
    }
}
