/*
 * Read-only holder for a single string, filterDesc.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

class FilterDescription(val filterDesc: String) {
}
