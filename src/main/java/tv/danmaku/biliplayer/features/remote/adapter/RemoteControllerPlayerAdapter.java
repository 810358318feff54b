/*
 * Connects the remote cast controllers to the player and to the shared RemoteCastHelper. Whenever
 * the media controller changes, the new vertical or landscape controller receives one shared
 * action callback. If the controller supplies cast listeners, they are attached to the helper. The
 * callback turns user actions into helper calls such as seek, pause and resume, into statistics
 * events, and into extra player events. Event-hub messages for resolve success, feedback and
 * search are handled from the current resolve params, and the helper's listeners are released when
 * the activity is destroyed.
 */
package tv.danmaku.biliplayer.features.remote.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.ThemeUtils;
import app.player.EventHub;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerListenerProvider;
import app.player.RemoteLandscapeController;
import app.player.RemoteVerticalController;
import com.bilibili.commons.StringUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.suiseiseki.ConnectListener;
import com.bilibili.suiseiseki.DeviceInfo;
import com.bilibili.suiseiseki.PlayerListener;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.features.remote.feedback.CastFeedbackDialogFragment;
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class RemoteControllerPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

	private static final String TAG = "RemoteControllerPlayerAdapter";

	/**
	 * One instance serves both controller orientations, so actions behave the same after the
	 * screen mode switches.
	 */
	protected RemoteVerticalController.BasicActionCallback mCallback = new RemoteVerticalController.BasicActionCallback() {
		@Override
		public void onRetryConnect() {
			// Retrying the connection is handled as a back press.
			performBackPressed();
		}

		@Override
		public CharSequence getDisplayLabel() {
			return getTitle();
		}

		@Override
		@Nullable
		public String getDeviceName() {
			// With no connected device the name is an empty string rather than null.
			DeviceInfo device = RemoteCastHelper.instance.getCurrentDevice();
			return device == null ? "" : device.getName();
		}

		@Override
		public void onSeekTo(int progress) {
			BLog.i(TAG, "DemandMediaController: seek from gesture " + progress);
			// The value is divided by 1000 with integer division before it reaches the helper, so
			// a progress of 65400 is sent as 65.
			RemoteCastHelper.instance.seekTo(progress / 1000);
			// In this statistic, vertical playing is reported as "2" and landscape as "1", and the
			// helper's session id fills the third slot.
			postEvent("BasePlayerEventFullInfoEyesV2", "001384", RemoteCastHelper.instance.getSessionId(),
					"vplayer_lb_screencast_seek_times", isVerticalPlaying() ? "2" : "1", "");
		}

		@Override
		public void onPlayPause(int playing) {
			BiliAccount accountInfo = BiliAccount.getInstance(BiliContext.getApplication());
			if (accountInfo.isLoggedIn()) {
				String token = accountInfo.getAccessKey();
				long mid = accountInfo.getMid();
				long expires = accountInfo.getExpireTime();
				if (accountInfo.isTokenValid()) {
					try {
						AccessToken.create(token, mid, expires).toJson();
					} catch (Exception e) {
						// ignore
					}
				}
			}

			// Nothing happens before player params exist. A playing value of 0 resumes; any other
			// value pauses.
			if (getPlayerParams() != null) {
				if (playing == 0) {
					RemoteCastHelper.instance.resumePlayback();
				} else { // 暂停
					RemoteCastHelper.instance.pausePlayback();
				}
			}
		}

		@Override
		public void onDanmakuToggle(String status) {
			postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screencast_danmakuswitch_click", "click", isVerticalPlaying() ? "1" : "2", "");
		}

		@Override
		public void onSettingsOpen() {
			// Without a player controller the action is ignored.
			if (mPlayerController != null) {
				// Playback restarts from page 0 only when the returned index is positive, lies
				// past the last page and the completion mode is 4 (loop). For example, with 3 pages a result of 3
				// restarts.
				int result = mPlayerController.switchToNextResource(false);
				// A negative result skips the restart check.
				if (result >= 0) {
					ResolveResourceParams[] pages = mPlayerController.getPlayerContext().params.videoParams.getResolveParamsArray();
					if (pages != null && result > 0 && result >= pages.length && isCompleteActionLoop()) {
						showBufferingView();
						mPlayerController.startPlaybackAt(0);
					}
				}
			}
		}

		@Override
		public boolean canSwitchDevice() {
			// Device switching is offered only while a next page exists.
			return hasNextEpisode();
		}

		@Override
		public void onDeviceSwitch() {
			postEvent("BasePlayerEventFullInfoEyesV2", "001384", RemoteCastHelper.instance.getSessionId(),
					"vplayer_lb_screencast_changedevice_click", isVerticalPlaying() ? "2" : "1", "");
			// Extra event 60002 is fed after the statistics event is posted.
			feedExtraEvent(60002);
		}

		@Override
		public void onExit() {
			// Feedback opened from the controller uses the dark theme; the remote_show_feedback
			// event opens it with the light one.
			feedback(true);
		}

		@Override
		public void onQuit(boolean fromEnd) {
			postEvent("BasePlayerEventFullInfoEyesV2", "001384", RemoteCastHelper.instance.getSessionId(),
					"vplayer_lb_screencast_quit_click", isVerticalPlaying() ? "2" : "1", "");
			// fromEnd is passed through with event 60003, and the video view model is then marked
			// as not collapsed.
			feedExtraEvent(60003, fromEnd);
			PlayerUgcVideoViewModel.setCollapsed(getActivity(), false);
		}
	};

	public RemoteControllerPlayerAdapter(@NonNull PlayerContext2 context) {
		super(context);
	}

	@Override
	public void onAttached() {
		super.onAttached();
		// Registers for these five events. onEvent handles them, two of them with no action.
		registerEvent(this,
				"BasePlayerEventPlayingPageChanged",
				"BasePlayerEventOnVideoUpdate",
				"BasePlayerEventResolveSuccess",
				"remote_show_feedback",
				"remote_show_search_apctivity");
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		super.onPrepared(mp);
	}

	@Override
	public void onMediaControllerChanged(OverlayController oldController, OverlayController controller) {
		// Both controller types receive the same mCallback, so callback state does not depend on
		// orientation.
		if (controller instanceof RemoteVerticalController) {
			((RemoteVerticalController) controller).setActionCallback(mCallback);
		} else if (controller instanceof RemoteLandscapeController) {
			((RemoteLandscapeController) controller).setActionCallback(mCallback);
		}

		// controller attached 时更新 dlna listener
		if (controller instanceof PlayerListenerProvider) {
			// Each controller that provides listeners hands its player and connect listeners to
			// the helper when it becomes the media controller.
			PlayerListener playerListener = ((PlayerListenerProvider) controller).getPlayerListener();
			ConnectListener connectListener = ((PlayerListenerProvider) controller).getConnectListener();
			RemoteCastHelper.instance.attach(playerListener, connectListener);
		}

		// The superclass runs last, after the callback and listeners are in place.
		super.onMediaControllerChanged(oldController, controller);
	}

	@Override
	public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode screenMode) {
		super.onPlayerScreenModeChanged(oldMode, screenMode);
		// Controllers are kept always visible after every screen mode change.
		showMediaControllersAlways();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Only the helper's listeners are released here. release() itself is called from
		// RemoteBasicPlayerAdapter.onActivityStart.
		RemoteCastHelper.instance.releaseListeners();
	}

	private boolean isLogin() {
		return BiliAccount.getInstance(getContext()).isLoggedIn();
	}

	/**
	 * Same rules as RemoteBasicPlayerAdapter.getTitle. An episode with numeric index "2" and page
	 * title "Intro" gives the formatted index plus " - Intro". Otherwise "Intro" with stored title
	 * "Show" gives "Intro-Show", and an empty result falls back to the stored title.
	 */
	protected String getTitle() {
		String oldTitle = null;
		String newTitle = null;
		PageSelector holder = getPlayerParamsHolder();
		if (holder != null && holder.params != null) {
			PlayerParams playerParams = holder.params;
			ResolveResourceParams params = playerParams.videoParams.getResolveParams();
			ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
			oldTitle = (String) bundle.getValue("bundle_key_player_params_title", (Object) "");
			// episodes: numeric page index gets formatted, page title is appended
			if (playerParams.isEpisode()) {
				String pageIndex = "";
				if (!TextUtils.isEmpty(params.mPageIndex)) {
					pageIndex = params.mPageIndex;
					if (StringUtils.isNumeric(params.mPageIndex)) {
						pageIndex = String.format(Locale.US, getContext().getString(AppResources14.Strings.player_page_index_fmt), params.mPageIndex);
					}
					if (!TextUtils.isEmpty(params.mPageTitle)) {
						pageIndex = String.format(Locale.US, "%s - %s", pageIndex, params.mPageTitle);
					}
				}
				newTitle = pageIndex;
			} else if (params != null && params.mPageTitle != null) {
				newTitle = holder.params.videoParams.getResolveParams().mPageTitle + "-" + oldTitle;
			}
		}
		return !TextUtils.isEmpty(newTitle) ? newTitle : oldTitle;
	}

	@Override
	public void onEvent(String event, Object... args) {
		switch (event) {
			case "BasePlayerEventResolveSuccess":
				// Resolve success is forwarded as extra event 1026.
				feedExtraEvent(1026);
				break;
			case "BasePlayerEventPlayingPageChanged":
			case "BasePlayerEventOnVideoUpdate":
				// Both events are registered but have no action here.
				break;
			case "remote_show_feedback":
				feedback(false);
				break;
			case "remote_show_search_apctivity":
				Activity activity = getActivity();
				PlayerParams params = getPlayerParams();
				// Needs params and at least two args: the first is the hint keyword and the second
				// the auto-input flag. Values of the wrong type fall back to "" and false.
				if (params != null && args != null && args.length >= 2) {
					Object keywordArg = args[0];
					Object autoInput = args[1];
					String textHint = keywordArg instanceof String ? (String) keywordArg : "";
					boolean autoInput2 = autoInput instanceof Boolean ? (Boolean) autoInput : false;
					// All ids are sent as strings. A null season id makes the fourth startSearch
					// argument true, and the null id itself is passed along.
					String avid = String.valueOf(params.videoParams.getResolveParams().mAvid);
					String cid = String.valueOf(params.videoParams.getResolveParams().mCid);
					String seasonId = params.videoParams.getResolveParams().mSeasonId;
					String epid = String.valueOf(params.videoParams.getResolveParams().mEpisodeId);
					String page = String.valueOf(params.videoParams.getResolveParams().mPage);
					// The position is passed in whole seconds, so 125300 becomes "125" and 0 stays
					// "0".
					String time = getCurrentPosition() != 0 ? String.valueOf(getCurrentPosition() / 1000) : "0";
					RemoteCastHelper.instance.startSearch(activity, textHint, autoInput2, seasonId == null, seasonId, epid, avid, cid, page, time);
				}
				break;
		}
	}

	/**
	 * Does nothing without params, or when the unwrapped activity is not a FragmentActivity.
	 */
	private void feedback(boolean isDark) {
		final PlayerParams params = getPlayerParams();
		if (params != null) {
			String avid = String.valueOf(params.videoParams.getResolveParams().mAvid);
			String cid = String.valueOf(params.videoParams.getResolveParams().mCid);
			String seasonId = params.videoParams.getResolveParams().mSeasonId;
			String epid = String.valueOf(params.videoParams.getResolveParams().mEpisodeId);
			String page = String.valueOf(params.videoParams.getResolveParams().mPage);

			final Activity activity = ThemeUtils.unwrapActivity(getActivity());
			if (activity instanceof FragmentActivity) {
				FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
				// Reuses a dialog already registered under the factory's log tag and creates a new
				// one otherwise, so repeated requests share one instance.
				Fragment exists = manager.findFragmentByTag(CastFeedbackDialogFragment.FACTORY.getLogTag());
				if (exists == null) {
					exists = CastFeedbackDialogFragment.FACTORY.newInstance();
				}
				// The error code is "0" when the season id is null and "1" otherwise. The season
				// id is the detail, and the episode, av, content and page ids fill the four
				// extras.
				if (exists instanceof CastFeedbackDialogFragment) {
					((CastFeedbackDialogFragment) exists).setFromPlayer(false);
					((CastFeedbackDialogFragment) exists).setDarkTheme(isDark);
					((CastFeedbackDialogFragment) exists).setCastErrorCode(seasonId == null ? "0" : "1");
					((CastFeedbackDialogFragment) exists).setCastErrorDetail(seasonId);
					((CastFeedbackDialogFragment) exists).setCastExtra1(epid);
					((CastFeedbackDialogFragment) exists).setCastExtra2(avid);
					((CastFeedbackDialogFragment) exists).setCastExtra3(cid);
					((CastFeedbackDialogFragment) exists).setCastExtra4(page);
					// The dialog is shown only if it is not already added. Pending transactions
					// run at once, so the fragment is added before this method returns and a later
					// lookup by tag finds it.
					if (!exists.isAdded()) {
						((CastFeedbackDialogFragment) exists).show(manager, CastFeedbackDialogFragment.FACTORY.getLogTag());
						manager.executePendingTransactions();
					}
				}
			}
		}
	}

	/**
	 * Uses the selected index of the params holder. With 3 pages, index 1 gives true and index 2
	 * gives false. An empty or null page array gives false.
	 */
	private boolean hasNextEpisode() {
		boolean result = false;
		if (getPlayerParamsHolder() != null) {
			int currentPosition = getPlayerParamsHolder().getSelectedIndex();
			ResolveResourceParams[] pages = getPlayerParamsHolder().params.videoParams.getResolveParamsArray();
			if (pages != null && pages.length > 0 && currentPosition < pages.length - 1) {
				result = true;
			}
		}
		return result;
	}

	private boolean isCompleteActionLoop() {
		PlayerParams params = getPlayerParams();
		// True only when the params exist and the completion mode is 4 (loop).
		return params != null && params.videoParams.completionMode == 4;
	}
}
