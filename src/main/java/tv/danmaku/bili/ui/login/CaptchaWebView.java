/*
 * A captcha dialog whose reload step loads one fixed passport captcha page.
 */
package tv.danmaku.bili.ui.login;

import app.player.CaptchaDialog;

/**
 * 加载登录验证码页面
 *
 */
public class CaptchaWebView extends CaptchaDialog{

	@Override
	protected void reloadCaptcha() {
		loadCaptcha("https://passport.videoapp.example/captcha");
	}
}
