/*
 * Holds a single flag, isNewLiveStreaming, which is false until a caller sets it.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

@Keep
public class NewLiveStreamingConfigInfo {

    public boolean isNewLiveStreaming = false;


}
