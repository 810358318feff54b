/*
 * Marker type that adds no members to PlayerLifecycleCallbacks.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

public interface PlayerLifecycleListener extends PlayerLifecycleCallbacks {
}
