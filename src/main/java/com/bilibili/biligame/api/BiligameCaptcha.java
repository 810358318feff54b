package com.bilibili.biligame.api;

import android.support.annotation.Keep;

/**
 * The captcha that a booking or a gift asks for: type 1 is a slide captcha (gt, challenge, userid, gs), type 2 an image captcha (url, token).
 */
@Keep
public class BiligameCaptcha {
    public int captchaType;
    public String gt;
    public String challenge;
    public String userid;
    public String gs;
    public String url;
    public String token;
}
