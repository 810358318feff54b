/*
 * Drives a buffering overlay made of a container, a tips text and an optional Lottie animation,
 * bound once through bindViews. The offline flag, set by showOffline and cleared by hide, keeps
 * showBuffering from replacing the offline message. Every method does nothing until bindViews has
 * run.
 */
package com.bilibili.norraria.blps.xplayer.view;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.HandlerFactory;
import player.ResourceIds;

import com.airbnb.lottie.LottieAnimationView;

public class BufferingViewImpl implements BufferingView {

	@Nullable
	private ViewGroup container;

	@Nullable
	private TextView tipsView;

	@Nullable
	private LottieAnimationView lottieView;

	private boolean offline = false;

	public void bindViews(ViewGroup container) {
		this.container = container;

		tipsView = (TextView) this.container.findViewById(ResourceIds.id.buffering_tips);

		// The animation is only used if the view with that id really is a LottieAnimationView.
		if(this.container.findViewById(ResourceIds.id.buffering_view) instanceof LottieAnimationView){
			lottieView = (LottieAnimationView) this.container.findViewById(ResourceIds.id.buffering_view);
		}
	}

	@Override
	public void showBuffering() {
		// Acts only while the container is hidden. The container becomes visible only if the tips
		// view was found, though the animation starts either way.
		if (container != null && container.getVisibility() != View.VISIBLE && !offline) {
			if (lottieView != null) {
				lottieView.playAnimation();
			}

			if (tipsView != null) {
				tipsView.setText(ResourceIds.string.VideoView_buffering);
				container.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void showOffline() {
		if (container != null && container.getVisibility() != View.VISIBLE) {
			if (lottieView != null) {
				lottieView.playAnimation();
			}

			if (tipsView != null) {
				tipsView.setText(ResourceIds.string.VideoView_buffering_offline);
				container.setVisibility(View.VISIBLE);
				offline = true;
			}
		}
	}

	@Override
	public boolean isShowing() {
		// True only while the overlay is visible in the offline state.
		return container != null && container.getVisibility() == View.VISIBLE && offline;
	}

	@Override
	public void showTips() {
		if (tipsView != null) {
			tipsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideTips() {
		// Tips are hidden only while the container itself is not visible.
		if (tipsView != null && container != null && container.getVisibility() != View.VISIBLE) {
			tipsView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void hide() {
		if (container != null && container.getVisibility() == View.VISIBLE) {
			if (lottieView != null) {
				lottieView.cancelAnimation();
			}

			container.setVisibility(View.GONE);
			offline = false;
		}
	}

	@Override
	public boolean isVisible() {
		return container != null && container.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showDelayed(long ms) {

		if (container != null) {
			// Visibility is not changed. The container stays transparent for ms milliseconds, then
			// a handler from HandlerFactory makes it opaque again.
			container.setAlpha(0.0F);

			HandlerFactory.getHandler(0).postDelayed(() -> container.setAlpha(1.0F), ms);
		}
	}
}
