/*
 * Extends the end-card overlay with an info panel that shows duration, view count and danmaku
 * count. createView keeps the container and the context, and onAttached binds the extra views and
 * shows the panel. The panel is hidden again when the base class's delayed task hides the mute
 * icon, so both disappear together. The setters do nothing until findViews has bound their text
 * views.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.magicasakura.widgets.TintTextView;

public class FollowingVideoController extends EndCardController implements FollowingControls {

	/**
	 * Starts true so the first showInfo call makes the panel visible.
	 */
	private boolean hidden = true;
	private boolean inflated;

	@Nullable
	private Context context;
	@Nullable
	private ViewGroup container3;
	@Nullable
	private View videoInfoView;
	@Nullable
	private TintTextView durationText;
	@Nullable
	private TintTextView viewCountText;
	@Nullable
	private TintTextView danmuCountText;

	@Override
	protected ViewGroup createView(Context context, ViewGroup parent) {
		container3 = super.createView(context, parent);
		this.context = context;
		return container3;
	}

	@Override
	protected void onAttached() {
		super.onAttached();
		// super.onAttached already runs this override through findViews, so the inflated and
		// viewsBound guards make this second call a no-op.
		findViews();
		showInfo();
	}

	@Override
	protected void onIconHidden() {
		super.onIconHidden();
		hideInfo();
	}

	private void showInfo() {
		// Acts only while hidden is set, so repeated attaches do not set the visibility again.
		if (videoInfoView != null && hidden) {
			videoInfoView.setVisibility(View.VISIBLE);
			hidden = false;
		}
	}

	private void hideInfo() {
		if (videoInfoView != null) {
			videoInfoView.setVisibility(View.GONE);
			hidden = true;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		// container3 is set by createView, so binding waits until the view exists.
		if (!inflated && container3 != null) {
			autoHideDelay = 1000L;
			videoInfoView = container3.findViewById(FollowingRes.ViewIds.video_info_container);
			durationText = (TintTextView) container3.findViewById(FollowingRes.ViewIds.video_duration);
			viewCountText = (TintTextView) container3.findViewById(FollowingRes.ViewIds.view_count);
			danmuCountText = (TintTextView) container3.findViewById(FollowingRes.ViewIds.danmu_count);
			inflated = true;
		}
	}

	@Override
	protected void onHideView(ViewGroup container) {
	}

	public void setDuration(long millis) {
		if (durationText != null)
			durationText.setText(TimeFormatter3.formatDuration(millis));
	}

	public void setViewCount(long count) {
		if (viewCountText != null) {
			assert context != null;
			// The localized format string receives the count after formatWan has formatted it. The
			// context comes from createView.
			viewCountText.setText(String.format(context.getString(FollowingRes.StringIds.following_view_count), NumberFormatter.formatWan(count)));
		}
	}

	public void setDanmuCount(long count) {
		if (danmuCountText != null) {
			assert context != null;
			danmuCountText.setText(String.format(context.getString(FollowingRes.StringIds.danmaku_count), NumberFormatter.formatWan(count)));
		}
	}

	@Override
	public void onHidden() {
		super.onHidden();
	}

	@Override
	protected void onDetached() {
		super.onDetached();
		hide();
	}

	@Override
	public void onShown() {
		super.onShown();
	}

	@Override
	public void setListener(Listener listener) {
		// Follows the base class rule: ticks reset only when the listener instance changes.
		boolean sameListener = this.listener8 == listener;
		this.listener8 = listener;
		if (!sameListener) {
			resetTicks();
		}
	}

}
