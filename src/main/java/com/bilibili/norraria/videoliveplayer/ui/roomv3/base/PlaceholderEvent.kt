/*
 * Holds no data, so each instance equals only itself under the default equals.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class PlaceholderEvent
