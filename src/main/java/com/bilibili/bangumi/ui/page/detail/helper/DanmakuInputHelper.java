package com.bilibili.bangumi.ui.page.detail.helper;

/**
 * The danmaku input that the season page opens over its player (a dialog) in place of the input
 * bar below it. While none is open (nothing opens one yet), the page's input bar takes the
 * account changes.
 */
public class DanmakuInputHelper {

    private boolean inputEnabled;
    private boolean signedIn;
    private String reason;

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /** The open dialog shows the account's new state and why input is refused, if it is. */
    public void updateInputDialog(boolean isLogin, String reason) {
        this.signedIn = isLogin;
        this.reason = reason;
    }
}
