/*
 * Overlay controller for a list video player that shows a progress bar and a mute toggle.
 * createView inflates the root, and onAttached binds the views once. onShown makes the mute icon
 * visible and posts a task that hides it after 3 seconds, then calls the onIconHidden hook for
 * subclasses. Clicks on the icon toggle the global sound state, and clicks anywhere else on the
 * root report to the listener. Progress is refreshed on each tick from the listener's position and
 * duration, not from the tick arguments.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class EndCardController extends BaseOverlayController implements FollowingControls {

	/**
	 * When true, scheduleHide keeps the mute icon invisible instead of showing it.
	 */
	private boolean controlsHidden = false;
	private boolean viewsBound;
	@Nullable
	protected ViewGroup rootView;
	@Nullable
	protected ProgressBar progressBar;
	@Nullable
	protected ImageView muteIcon;
	@Nullable
	protected Listener listener8;

	/**
	 * Uses a main-looper handler so the hide task touches views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable hideIconTask = new Runnable() {
		@Override
		public void run() {
			if (muteIcon != null && muteIcon.isShown()) {
				muteIcon.setVisibility(View.INVISIBLE);
				onIconHidden();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both the mute icon and the root view, so the view id decides
			// between toggling sound and reporting.
			if (v.getId() == FollowingRes.ViewIds.mute_icon) {
				SoundStateManager.toggleSound();
				if (listener8 != null) {
					listener8.onMuteChanged(SoundStateManager.isSoundEnabled());
				}
			} else {
				if (listener8 != null) {
					listener8.onReport();
				}
			}
		}
	};

	protected int getLayoutId() {
		return FollowingRes.LayoutIds.bili_app_layout_following_list_player_controller_view;
	}

	@Override
	protected ViewGroup createView(Context context, ViewGroup parent) {
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
		return rootView;
	}

	@Override
	protected void onAttached() {
		super.onAttached();
		findViews();
	}

	protected void findViews() {
		// The viewsBound guard keeps repeated attach cycles, or a subclass calling findViews
		// again, from rebinding. rootView must already exist from createView.
		if (!viewsBound && rootView != null) {
			autoHideDelay = 1000L;
			progressBar = (ProgressBar) rootView.findViewById(FollowingRes.ViewIds.progress_bar);
			muteIcon = (ImageView) rootView.findViewById(FollowingRes.ViewIds.mute_icon);
			updateMuteIcon(SoundStateManager.isSoundEnabled());
			if (muteIcon != null) {
				muteIcon.setOnClickListener(clickListener);
			}
			rootView.setOnClickListener(clickListener);
			viewsBound = true;
		}
	}

	public void updateMuteIcon(boolean enabled) {
		if (muteIcon != null) {
			if (enabled) {
				muteIcon.setImageResource(FollowingRes.DrawableIds.ic_vol_mute);
			} else {
				muteIcon.setImageResource(FollowingRes.DrawableIds.ic_vol_normal);
			}
		}
	}

	@Override
	protected void onHideView(ViewGroup container) {
	}

	protected void setControlsHidden(boolean controlsHidden) {
		this.controlsHidden = controlsHidden;
		if (muteIcon != null) {
			if (controlsHidden) {
				muteIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onHidden() {
		super.onHidden();
		if (isAttached()) {
			// While still attached, showPersistent is called again after the hide.
			showPersistent();
		}
		if (muteIcon != null) {
			muteIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDetached() {
		super.onDetached();
		hide();
	}

	@Override
	public void onShown() {
		super.onShown();
		scheduleHide();
	}

	private void scheduleHide() {
		if (controlsHidden && muteIcon != null) {
			muteIcon.setVisibility(View.INVISIBLE);
		} else {
			if (muteIcon != null && !muteIcon.isShown()) {
				muteIcon.setVisibility(View.VISIBLE);
			}
			if (handler != null) {
				// Removing the pending task first restarts the 3-second timer on every show
				// instead of stacking several hide tasks.
				handler.removeCallbacks(hideIconTask);
				handler.postDelayed(hideIconTask, 3000L);
			}
		}
	}

	protected void onIconHidden() {
	}

	@Override
	protected void onTick(int position, long duration, boolean seeking) {
		super.onTick(position, duration, seeking);
		if (listener8 != null) {
			updateProgress(listener8.getCurrentPosition(), listener8.getDuration());
		}
	}

	private void updateProgress(int current, int max) {
		// Negative positions and a non-positive duration are ignored. A position past the end is
		// clamped, for example 5200 of 5000 becomes 5000.
		if (current < 0 || max <= 0)
			return;
		if (current > max)
			current = max;
		if (progressBar != null) {
			progressBar.setMax(max);
			progressBar.setProgress(current);
		}
	}

	public void setListener(Listener listener) {
		// Ticks are reset only when a different listener instance is set; setting the same one
		// again keeps them.
		boolean sameListener = this.listener8 == listener;
		this.listener8 = listener;
		if (!sameListener) {
			resetTicks();
		}
	}

}
