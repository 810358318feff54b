/*
 * Contract for the player's on-screen controls: binding the layout, showing and hiding, locking,
 * toggle and back listeners, progress, and lifecycle release.
 */
package com.bilibili.norraria.blps.xplayer.view;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

public interface PlayerControls {

	void show();

	void setProgress(int progress);

	void setPreloadingClickListener(View.OnClickListener listener);

	void setOverlayTouchListener(View.OnTouchListener listener);

	void bindViews(ViewGroup controller);

	void setLocked(boolean enabled);

	void hideAll();

	void setBackClickListener(View.OnClickListener listener);

	void setToggleHidden(boolean hidden);

	void setToggleClickListener(@Nullable View.OnClickListener listener);

	boolean isShowing();

	void dismiss();

	void hideControls();

	void lock();

	void unlock();

	View getView();

	void onDestroy();

	ViewState getListener();

	void release();
}
