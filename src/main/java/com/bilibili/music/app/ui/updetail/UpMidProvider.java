/*
 * Lets child pages ask the host for the current up's mid.
 */
package com.bilibili.music.app.ui.updetail;

public interface UpMidProvider {
    long getUpMid();
}
