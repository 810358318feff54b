/*
 * Holds playback behind a confirmation dialog whenever isNetworkAvailable, which reports
 * NetworkUtils5.isMobileNetwork, is true. A connectivity broadcast receiver and the player's own
 * callbacks call tryPlay; while no answer exists, tryPlay posts networkCheckTask, which suspends
 * playback and shows the dialog. The answer is stored in the static playState and applied by
 * handlePlayState. Callers of onCommand for two command codes are held on a shared lock until
 * notifyWaiters runs, which handlePlayState, errors, view teardown and several events trigger.
 * Because playState is static, one answer applies to every instance.
 */
package app.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.media.resource.PlayerCodecConfig;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NetworkStatePlayerAdapter extends BasePlayerAdapter2 implements View.OnClickListener {
	/**
	 * Shared by every instance: onCommand waits on it, and notifyWaiters wakes all waiters.
	 */
	protected final static Object lock = new Object();

	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!receiverEnabled)
				return;

			boolean isNetworkAvalibale = isNetworkAvailable();
			// lastNetworkAvailable starts as null, so the first broadcast always counts as a
			// change; later broadcasts act only when the result flips.
			if (!Boolean.valueOf(isNetworkAvalibale).equals(lastNetworkAvailable)) {
				if (isNetworkAvalibale)
					onMeteredNetworkOn();
				else
					onMeteredNetworkOff();
				lastNetworkAvailable = isNetworkAvalibale;

				checkActiveNetwork();
			}
		}
	}

	/**
	 * Notifies an update when no network is active at all.
	 */
	private void checkActiveNetwork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) BiliContext
					.getApplication().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			// Only the case with no active network at all triggers notifyUpdate; any exception
			// from the lookup is ignored.
			if (networkInfo == null) {
				notifyUpdate();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * While false, the receiver ignores broadcasts; onStart may clear it on the first start and
	 * always sets it back to true after 100 ms.
	 */
	private boolean receiverEnabled = true;

	protected boolean resumeAfterMetered = false;
	/**
	 * Position recorded by networkCheckTask for the native player before it suspends.
	 */
	protected int savedPosition = 0;
	@Deprecated
	protected boolean autoPlay = true;
	protected boolean blocking = false;

	protected boolean showTipsOnce = true;
	protected boolean mobileTipsEnabled = true;

	protected boolean inBackground;

	/**
	 * Position captured in handlePlayState when play is refused but resumed anyway; it is consumed
	 * and reset to 0 when play is later allowed.
	 */
	private int seekPosition;
	@Nullable
	private NetworkChangeReceiver networkReceiver;
	@Nullable
	private Boolean lastNetworkAvailable;

	private Runnable networkCheckTask = new Runnable() {
		@Override
		public void run() {
			// Nothing happens during a session or when playback is within 3 seconds of its end.
			if (hasSessionFlag() || isNearEnd())
				return;

			if (isNetworkAvailable()) {
				boolean isIjk = isIjkPlayer();
				// In the background, a non-ijk player is resumed with a toast instead of a dialog.
				if (inBackground && !isIjk) {
					onResumePlayback();
					ToastHelper.showShort(getContext(), R.string.unicom_network_video_playing_with_metered);
				} else {
					// Both branches suspend; the native player also keeps its position first if it
					// is positive.
					if (isNativePlayer()) {
						int currentPosition = getCurrentPosition();
						if (currentPosition > 0)
							savedPosition = currentPosition;
						onSuspend();
					} else {
						onSuspend();
					}
					showMeteredDialog();
				}
			}
		}
	};

	protected boolean isNativePlayer() {
		return !isIjkPlayer();
	}

	protected boolean isIjkPlayer() {
		PlayerCodecConfig codeConfig = getCodecConfig();
		if (codeConfig != null)
			return PlayerCodecConfig.Player.IJK_PLAYER.equals(codeConfig.player);
		return false;
	}

	@Override
	public void onAttach() {
		super.onAttach();
		forwardEvent(this, new String[]{"BasePlayerEventOnVideoSeek", "BasePlayerEventPlayingPageChanged",
				"BasePlayerEventSwitchingQuality"});
	}

	@Override
	public void onCreate(Bundle userArgs) {
		super.onCreate(userArgs);
		// If the check is false at creation, a later refusal in the dialog resumes playback
		// instead of closing the activity.
		resumeAfterMetered = !isNetworkAvailable();
	}

	protected void onMeteredNetworkOn() {
		retryPlay();
		// The event is logged unless playing on this network is already allowed.
		if (playState != 1)
			logEvent("BasePlayerEventMeteredNetworkOn");
	}

	@Override
	public void onStart() {
		super.onStart();
		inBackground = false;
		if (networkReceiver == null) {
			// On the first start the receiver is registered once; when an activity exists and
			// getCurrentState() is 0, broadcasts are ignored until the delayed task re-enables
			// them.
			receiverEnabled = getActivity() == null || getCurrentState() != 0;
			registerNetworkReceiver();
			// 延迟开启, 避免由上面registerNetworkReceiver()引起的状态初始化回调(一次)
			postDelayed(() -> receiverEnabled = true, 100);
		} else if (isNetworkAvailable()) {
			// On later starts, playback is retried only when the check holds and a core exists
			// that is not playing.
			PlayerContext core = getPlayerCore();
			if (core == null || core.isPlaying())
				return;
			retryPlay();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		inBackground = true;
	}

	protected void onMeteredNetworkOff() {
		onMeteredOffHook();
		logEvent("BasePlayerEventMeteredNetworkOff");
	}

	@Override
	public void onViewDestroy() {
		super.onViewDestroy();
		// Releases any onCommand caller still waiting, so it is not left blocked after the view is
		// gone.
		notifyWaiters();
	}

	@Override
	public void onPrepared(IMediaPlayer player) {
		super.onPrepared(player);
		// A prepare while the dialog is showing resets playState to 0 and suspends, so the next
		// tryPlay runs networkCheckTask again.
		if (playState == -1) {
			playState = 0;
			onSuspend();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = super.handleMessage(msg);
		if (hasSessionFlag())
			return result;

		// For message 10001, a pending dialog state is reset to 0 before retrying, as in
		// onPrepared.
		if (msg.what == 10001) {
			if (playState == -1) {
				playState = 0;
			}
			if (isNetworkAvailable()) {
				retryPlay();
			}
		}
		return result;
	}

	private boolean isNearEnd() {
		int position = getCurrentPosition();
		int end = getDuration();
		if (position > 0 && end > 0) {
			// For example, position 58000 and duration 60000 give 61000 ≥ 60000, so playback
			// counts as near the end; a position or duration of 0 never does.
			return position + 3000 >= end;
		} else {
			return false;
		}
	}

	private boolean hasEnoughBuffer() {
		PlayerContext core = getPlayerCore();
		if (core == null)
			return false;
		Long cachedDuration = core.getValue("GetCachedDuration", 0L);
		Long LONG_500 = 500L;
		// The buffer counts as enough only when the core's cached duration is above 500; with no
		// core the result is false.
		return (cachedDuration > LONG_500);
	}

	@Override
	public boolean onCommand(int event, Bundle args) {
		boolean result = false;
		super.onCommand(event, args);
		// These two commands are taken only when no session flag is set, the check holds and play
		// is not yet allowed; if play is already allowed, the tips are posted instead and the
		// command is not taken.
		if (event == 131075 || event == 131077) {
			if (hasSessionFlag() || !isNetworkAvailable() || playState == 1) {
				if (playState == 1 && isNetworkAvailable()) {
					post(this::showMobileDataTips);
				}
				return result;
			}
			result = true;
			// blocking stays true while the calling thread sits in lock.wait until notifyWaiters
			// runs, for example once the posted retryPlay or the dialog answer reaches
			// handlePlayState.
			blocking = true;
			synchronized (lock) {
				// Posted while holding lock, so its wake-up cannot come before the wait starts.
				post(new Runnable() {
					@Override
					public void run() {
						retryPlay();
					}
				});
				try {
					lock.wait();
				} catch (InterruptedException e) {
					BLog.e("NetworkStatePlayerAdapter", e);
				}
			}
			blocking = false;
		}
		return result;
	}

	@Override
	public void onPlayerEvent(int what, Object... args) {
		super.onPlayerEvent(what, args);
		if (what == 65568) {
			notifyWaiters();
		}
	}

	@Override
	public boolean onError(IMediaPlayer player, int what, int extra) {
		notifyWaiters();
		return super.onError(player, what, extra);
	}

	protected boolean isNetworkAvailable() {
		ContextWrapper act = getActivity();
		if (act == null) {
			act = AppHolder.getApplication();
		}
		// Falls back to the application when no activity is attached; the result is whatever
		// NetworkUtils5.isMobileNetwork reports.
		return act != null && NetworkUtils5.isMobileNetwork(act);
	}

	protected void retryPlay() {
		tryPlay();
	}

	protected void onMeteredOffHook() {

	}

	protected void tryPlay() {
		// With no answer yet, any queued check is removed before a new one is posted, so at most
		// one is pending; with the dialog open nothing happens; otherwise the stored answer is
		// applied directly.
		if (playState == 0) {
			removeCallback(networkCheckTask);
			postDelayed(networkCheckTask, 0);
		} else if (playState != -1) {
			handlePlayState();
		}
	}

	protected void handlePlayState() {
		// Waiters are released first, so blocked onCommand callers return even if the activity is
		// gone.
		notifyWaiters();

		Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return;
		if (playState == 2) {
			if (resumeAfterMetered) {
				int position = getCurrentPosition();
				// Only positions past 10 seconds are kept: at 15000 ms, seekPosition becomes
				// 15000; it is applied through onStateChanged the next time play is allowed and
				// then reset to 0.
				if (position > 10000)
					seekPosition = position;
				onResumePlayback();
				logEvent("BasePlayerEventShowErrorTips");
			} else {
				activity.finish();
			}
		} else if (playState == 1) {
			onPlay();
			if (seekPosition > 0) {
				int position = seekPosition;
				seekPosition = 0;
				BLog.i("NetworkStatePlayerAdapter", "seek when resume in metered network " + position);
				onStateChanged(position);
			}
		}
	}

	protected static int playState = 0;// -1,显示弹窗; 0,未发出标准; 1,允许播放流量; 2.不允许播放流量

	protected final void notifyWaiters() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	protected void showMeteredDialog() {
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return;
		// No second dialog opens while one is showing; playState becomes -1 only after show, and
		// the click listener replaces it with 1 for the positive button or 2 otherwise.
		if (playState == -1) {
			return;
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				playState = (which == DialogInterface.BUTTON_POSITIVE) ? 1 : 2;
				handlePlayState();
			}
		};

		new AlertDialog.Builder(activity, R.style.AppTheme_AppCompat_Dialog_Alert)
				.setMessage(R.string.PlayerReactTips_no_wifi)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener)
				.create()
				.show();
		playState = -1;
	}

	@Override
	public void onEvent(String event, Object... args) {
		super.onEvent(event, args);
		if (event.equals("BasePlayerEventOnVideoSeek")) {
			// A seek restarts the check only when the check holds, more than 500 of buffer is
			// cached and play is not already allowed.
			if (!isNetworkAvailable() || !hasEnoughBuffer() || playState == 1)
				return;
			tryPlay();
		} else if (event.equals("BasePlayerEventSwitchingQuality") || event.equals("BasePlayerEventPlayingPageChanged")) {
			notifyWaiters();
		}
	}

	private void registerNetworkReceiver() {
		// No receiver is registered for local playback (a session flag or a "downloaded" source)
		// or without an activity, and never a second one.
		if (getActivity() == null || (isLocalPlayback()))
			return;

		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver();
		} else
			return;

		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			getActivity().registerReceiver(networkReceiver, networkFilter);
		} catch (Exception e) {
			ErrorReporter2.report(e);
		}
	}

	private void unregisterNetworkReceiver() {
		if (getActivity() == null || networkReceiver == null)
			return;

		try {
			getActivity().unregisterReceiver(networkReceiver);
		} catch (Exception e) {
		}
		// Cleared even if unregistering throws, so a later registerNetworkReceiver can create a
		// new receiver.
		networkReceiver = null;
	}

	protected boolean isLocalPlayback() {
		PlayerParams params = getPlayerParams();
		return hasSessionFlag()
				|| (params != null && TextUtils.equals(params.videoParams.getResolveParams().mFrom, "downloaded"));
	}

	protected void markMeteredAllowed() {
		playState = 1;
	}

	protected void showMobileDataTips() {
		String message = getContext().getResources().getString(R.string.live_player_play_with_mobile_data);
		// The tip event 557 is sent at most once per instance.
		if (showTipsOnce) {
			sendEvent(557, message);
			showTipsOnce = false;
		}
	}

	@Override
	public void onDestroy() {
		unregisterNetworkReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any click on a view using this listener closes the activity.
		if (getActivity() != null)
			getActivity().finish();
	}
}
