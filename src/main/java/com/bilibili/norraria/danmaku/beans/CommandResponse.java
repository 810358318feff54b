/*
 * Concrete command response that adds an optional message to the inherited command string; the
 * constructor sets both fields.
 */
package com.bilibili.norraria.danmaku.beans;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class CommandResponse extends BaseCommandResponse {
    @Nullable
    public String msg;

    public CommandResponse(String cmd, String msg) {
        this.cmd = cmd;
        this.msg = msg;
    }
}
