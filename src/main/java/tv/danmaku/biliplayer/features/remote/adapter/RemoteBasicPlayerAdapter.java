/*
 * Starts remote playback once player parameters are resolved. On message 10101 it takes the first
 * URL of the resolved media resource and hands it to the shared RemoteCastHelper. If there is no
 * URL, it reports a quit event, feeds extra event 60003 and shows a toast. It keeps the URL it
 * sent, so that when the activity starts again while the helper is casting another URL, the helper
 * is released. It also reattaches the controller view on message 10211 and saves the player params
 * into the instance state.
 */
package tv.danmaku.biliplayer.features.remote.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources14;
import app.player.HandlerFactory;
import app.player.PlayerContext2;
import app.player.PlayerEventListener;
import app.player.PlayerParamsStore;
import com.bilibili.commons.StringUtils;
import app.player.ToastHelper;

import com.bilibili.lib.media.resource.MediaResource;

import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class RemoteBasicPlayerAdapter extends PlayerAdapter {

	private static final String TAG = "RemoteBasicPlayerAdapter";

	private PlayerEventListener mPlayerEventListener;
	/**
	 * URL last handed to the cast helper. It stays null until params resolve, and is null or empty
	 * when the resource had no play URL.
	 */
	private String mCurrentPlayUrl = null;

	public RemoteBasicPlayerAdapter(@NonNull PlayerContext2 context) {
		super(context);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		BLog.i(TAG, "onViewCreated");
		HandlerFactory.post(0, () -> feedExtraEvent(60005));
	}

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        // the cast helper no longer plays this adapter's url: stop it
        if (mCurrentPlayUrl != null && !TextUtils.equals(mCurrentPlayUrl, RemoteCastHelper.instance.getCurrentUrl())) {
            // Nothing is released while mCurrentPlayUrl is null, because this adapter has not cast
            // anything yet.
            RemoteCastHelper.instance.release();
        }
    }

	@Override
	public void onActivitySaveInstanceState(Bundle outState) {
		super.onActivitySaveInstanceState(outState);
		// Stores the current params in the bundle so PlayerParamsStore can rebuild them from it
		// later.
		PlayerParamsStore.saveParams(getContext(), outState, getPlayerParams());
	}

	@Override
	public final boolean onHandleMessage(Message msg) {
		// handleMessage runs first, so its work happens even when the superclass also handles the
		// message. The result is true if either of them handled it.
		boolean handled = handleMessage(msg);
		BLog.ifmt(TAG, "handled:%d %s", msg.what, handled);
		return super.onHandleMessage(msg) || handled;
	}

	public boolean handleMessage(Message msg) {
		Context context = getContext();
		// Without a context, no message is handled and false is returned.
		if (context == null) {
			return false;
		}
		boolean ret = true;
		switch (msg.what) {
			case 10101:
				onPlayerParamsResolved();
				break;
			case 10211:
				ViewGroup rootView = getRootView();
				// Attaches only when a controller exists and is not already on the root view, so
				// repeated 10211 messages do not attach it twice.
				if (mPlayerController != null && !mPlayerController.isViewAttached(rootView)) {
					mPlayerController.attachView(rootView);
				}
				break;
			default:
				BLog.ifmt(TAG, "handled default:%d %s", msg.what, true);
				ret = false;
				break;
		}
		return ret;
	}

	/**
	 * Worked example for an episode: mPageIndex "3" is numeric, so it is formatted with the
	 * player_page_index_fmt string, and a page title "Intro" then appends " - Intro". For a
	 * non-episode, page title "Intro" and stored title "Show" give "Intro-Show". An empty result
	 * falls back to the stored title, which defaults to "".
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

	private void onPlayerParamsResolved() {
		// Signals buffering start before the cast request, so listeners see buffering while the
		// URL is sent.
		onInfo(null, IMediaPlayer.MEDIA_INFO_BUFFERING_START, -1, null);
		goToDLNAPlay(getPlayerParams());
		showMediaControllers();
		// No media controller may be attached yet, so resetting its ticks is skipped in that case.
		if (getMediaController() != null) {
			getMediaController().resetTicks();
		}
	}

	/**
	 * The play-times event at the end is posted whether or not a URL was found.
	 */
	private void goToDLNAPlay(final PlayerParams params) {
		mCurrentPlayUrl = getCurrentPlayUrl(params);
		if (!TextUtils.isEmpty(mCurrentPlayUrl)) {
			RemoteCastHelper.instance.playUrl(mCurrentPlayUrl);
		} else {
			// Without a castable URL, the quit statistic reports "1" for vertical and "2"
			// otherwise. Event 60003 with true is the same event the controller's quit action
			// feeds.
			postEvent("BasePlayerEventFullInfoEyesV2", "001384", "vplayer_lb_screencast_quit_click", "click", isVerticalPlaying() ? "1" : "2", "");
			feedExtraEvent(60003, true);
			ToastHelper.showShort(getContext(), AppResources14.Strings.player_canot_projection_screen_tip);
		}
		postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screencast_play_times", "click", "", "");
	}

	/**
	 * Returns null when the params, the media resource or its play index is missing. Otherwise it
	 * returns the play index's first URL, which may still be empty and is checked by the caller.
	 */
	private String getCurrentPlayUrl(final PlayerParams params) {
		String playUrl = null;
		if (params != null) {
			final MediaResource mediaResource = params.videoParams.getMediaResource();
			if (mediaResource != null && mediaResource.getPlayIndex() != null) {
				playUrl = mediaResource.getPlayIndex().getFirstUrl();
			}
		}
		return playUrl;
	}
}
