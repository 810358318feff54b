/*
 * Defines the callback that receives ad events by name, with optional arguments.
 */
package com.bilibili.ad.adview.basic;

public interface AdEventListener {
    void onAdEvent(String eventName, Object... args);
}
