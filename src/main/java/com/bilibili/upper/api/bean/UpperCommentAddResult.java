/*
 * Holds the result of posting a comment: whether a captcha is needed, a url, and the new rpid both
 * as an int and as a string.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

@Keep
public class UpperCommentAddResult {
    public boolean need_captcha;
    public String url;
    public int rpid;
    public String rpid_str;
}
