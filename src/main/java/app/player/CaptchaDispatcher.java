/*
 * Connects bridge instances, which WebProxy builds itself, to the dialog that is currently open,
 * by way of one shared static instance. The dialog sets itself as delegate when constructed and
 * clears it on dismiss. While no delegate is set, each callback is dropped.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Map;

public class CaptchaDispatcher implements CaptchaBridge.CaptchaCallback {
    public static CaptchaDispatcher instance = new CaptchaDispatcher();
    CaptchaBridge.CaptchaCallback delegate;

    public void setDelegate(CaptchaBridge.CaptchaCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCaptcha(@NonNull Map<String, String> params) {
        if (null != delegate)
            delegate.onCaptcha(params);
    }

    @Override
    public void onImageCaptcha(int code, @NonNull Map<String, String> params) {
        if (null != delegate)
            delegate.onImageCaptcha(code, params);
    }

    @Override
    public void onCaptchaClose() {
        if (null != delegate)
            delegate.onCaptchaClose();
    }

}
