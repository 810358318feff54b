package com.bilibili.bangumi.ui.page.detail.helper;

/**
 * The danmaku input dialog that a season page may open over its player in place of the input bar
 * below it (as the video page's input helper does). The season page opens none, so input stays
 * with its bar (DanmakuInputController), which then takes the account changes.
 */
public class DanmakuInputHelper {

    /** Whether the dialog takes the input: never while none is open. */
    public boolean isInputEnabled() {
        return false;
    }

    /** The open dialog would show the account's new state; with none open there is nothing to update. */
    public void updateInputDialog(boolean isLogin, String reason) {
    }
}
