/*
 * GeneralResponse variant whose error text sits in msg, which ServiceFactory's resolver reads.
 */
package com.bilibili.music.app.domain;

import android.support.annotation.Keep;

import com.bilibili.okretro.GeneralResponse;

@Keep
public class AudioGeneralResponse<T> extends GeneralResponse<T> {

    public String msg;
}
