/*
 * Holds one static method, dispatchEvent, taking a WebContainer and a PvInfo message.
 */
package com.bilibili.lib.biliweb;

import app.player.PvInfo;

public abstract class WebContainerHelper {

    public static void dispatchEvent(WebContainer webContainer, PvInfo message) {
    }
}
