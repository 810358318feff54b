/*
 * Player adapter that listens on the event hub for three events: show the author attention-tag
 * popup, dismiss it, and follow or unfollow the video's author. The popup is created on the first
 * show event and reused afterwards. Follow and unfollow read the author mid from the player params
 * and wrap the caller's callback.
 */
package tv.danmaku.bili.ui.video.player.endpage.attention;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.AttentionLimitHelper;
import app.player.EventHub;
import app.player.PlayerContext2;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.relation.api.RelationApi;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;

public final class DemandAttetionAdapter extends PlayerAdapter implements EventHub.EventListener {
	
	private AttentionWindow mAttentionWindow;
	
	public DemandAttetionAdapter(@NonNull PlayerContext2 ctx) {
		super(ctx);
	}

	@Override
	public void onAttached() {
		super.onAttached();
		registerEvent(this,
				"DemandPlayerEventShowAuthorAttentionTag",
				"DemandPlayerEventDismissAllPopupWindow",
				"DemandPlayerEventFollowUp");
	}

	@Override
	public void onEvent(String eventId, Object... args) {
		if ("DemandPlayerEventShowAuthorAttentionTag".equals(eventId)) {
			String aid = (String) args[0];
			showFavoriteLayout(aid);
		} else if ("DemandPlayerEventDismissAllPopupWindow".equals(eventId)) {
			dismiss();
        } else if ("DemandPlayerEventFollowUp".equals(eventId)) {
        	// No arguments means follow, as does a first argument of Boolean.TRUE; anything else
        	// unfollows. For example, (false, cb) unfollows and reports to cb.
        	int follow = args.length == 0 || Boolean.TRUE.equals(args[0]) ? 1 : 0;
            // The callback is taken only from a second argument that is an ApiCallback; otherwise
            // results are not reported.
            ApiCallback<Void> callback = (args.length > 1 && args[1] instanceof ApiCallback) ? (ApiCallback<Void>) args[1] : null;
            if (follow == 1) {
            	follow(callback);
            } else {
            	unFollow(callback);
            }
        }
	}
	
	private void dismiss() {
		if (mAttentionWindow != null) {
			mAttentionWindow.dismiss();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning to portrait closes the popups.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			dismiss();
		}
	}

	private void showFavoriteLayout(String authorId) {		
		// The window keeps the author id it was built with, so later show events with another id
		// still use the first one.
		if (mAttentionWindow == null) {
			mAttentionWindow = new AttentionWindow(getContext(), authorId);
			// A new-folder click posts a report event with fixed arguments.
			mAttentionWindow.setListener(v -> postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_follow_create_click", "click", "", ""));
		}
		mAttentionWindow.show(getRootView(), getCurrentScreenMode());
		hideMediaControllers();
	}
	
	private void follow(ApiCallback<Void> callback) {
		Context context = getContext();
		if (context != null) {
			// The mid defaults to 0 when absent, and a non-positive mid skips the request, so the
			// caller's callback is never called.
			long mid = (Long) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_params_author_mid", (Object) Long.valueOf(0L));
			if (mid > 0) {
				RelationApi.follow(BiliAccount.getInstance(context).getAccessKey(), mid, 33, new FollowCallback(callback));
			}
		}
	}

	private void unFollow(ApiCallback<Void> callback) {
		Context context = getContext();
		if (context != null) {
			long mid = (Long) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_params_author_mid", (Object) Long.valueOf(0L));
			if (mid > 0) {
				RelationApi.unfollow(BiliAccount.getInstance(context).getAccessKey(), mid, 33, new FollowCallback(callback));
			}
		}
	}
	
	private class FollowCallback extends ApiCallback<Void> {
		private ApiCallback<Void> callback;
		public FollowCallback(ApiCallback<Void> callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(@Nullable Void result) {
			if (callback != null)
				callback.onSuccess(result);
		}

		@Override
		public void onError(Throwable error) {
			// A limit error is handled by the dialog, so the caller gets no error
            if (AttentionLimitHelper.isLimitError(error)) {
            	error = null;
            	AttentionLimitHelper.showLimitDialog(getActivity());
			}
			if (callback != null)
				callback.onError(error);
		}
	}
	
}
