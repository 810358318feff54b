package app.player;

import android.text.TextUtils;

/**
 * 文本型验证码对话框
 *
 * <p>在 {@link CaptchaDialog} 基础上，通过设置验证码 URL 加载图片式验证码。
 * 调用 {@link #setCaptchaUrl(String)} 传入验证码地址，对话框会下载并展示图片。
 */
public class TextCaptchaDialog extends CaptchaDialog {

    /** 当前验证码图片 URL */
    private String captchaUrl;

    /** 刷新验证码图片：{@link #captchaUrl} 非空时重新加载。 */
    @Override
    protected void reloadCaptcha() {
        // With no URL set, nothing loads and the spinner stays visible.
        if (!TextUtils.isEmpty(captchaUrl)) {
            loadCaptcha(this.captchaUrl);
        }
    }

    /**
     * 设置验证码图片 URL。若 URL 变化则立即触发加载。
     *
     * @param url 验证码图片 URL
     */
    public void setCaptchaUrl(String url) {
        // An unchanged URL does not reload. A null URL that differs from the stored one fails in
        // URL parsing and ends in showLoadError.
        if (!TextUtils.equals(url, this.captchaUrl)) {
            loadCaptcha(url);
        }
        this.captchaUrl = url;
    }
}
