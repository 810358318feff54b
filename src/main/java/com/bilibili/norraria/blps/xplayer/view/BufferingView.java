/*
 * Operations of a buffering indicator: show buffering or offline states, toggle tips, hide, query
 * visibility and delay its appearance.
 */
package com.bilibili.norraria.blps.xplayer.view;

public interface BufferingView {

	void showBuffering();

	void showOffline();

	boolean isShowing();

	void showTips();

	void hideTips();

	void hide();

	boolean isVisible();

	void showDelayed(long ms);
}
