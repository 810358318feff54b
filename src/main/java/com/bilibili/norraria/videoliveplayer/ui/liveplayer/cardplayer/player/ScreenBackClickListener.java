/*
 * Package-local alias for ScreenCompatLayout's back-click listener that adds no methods.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

interface ScreenBackClickListener extends ScreenCompatLayout.OnBackClickListener {
}
