/*
 * Abstract base for command responses, carrying a non-null command string.
 */
package com.bilibili.norraria.danmaku.beans;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public abstract class BaseCommandResponse {
    @NonNull
    public String cmd;
}
