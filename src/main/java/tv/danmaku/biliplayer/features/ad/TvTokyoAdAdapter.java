package tv.danmaku.biliplayer.features.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.ViewGroup;

import player.AdActionCallback;
import player.AdCompactController;
import app.player.AdControllerProvider;
import player.AdFullController;
import app.player.AppResources14;
import app.player.ControllerProvider;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.SystemUiHelper;
import app.player.EventHub;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.AdParams;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.demand.DemandRootPlayerAdapter;
import tv.danmaku.biliplayer.demand.PlayerActivity;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Runs ads before the video. It keeps the ad state in AdParams, swaps in ad controllers, swallows
 * key presses and hides video controls while an ad plays.
 */
public class TvTokyoAdAdapter extends DemandRootPlayerAdapter implements EventHub.TickListener {
	
	private boolean mIsPrepared = false;
	
	private ControllerProvider mAdControllerSwitcher;
	
	private AdActionCallback mAdActionCallback = new AdActionCallback(){
		@Override
		public void onBack() {
			performBackPressed();
		}

		@Override
		public void onSkip() {
			AdParams params = getAdParams();
			// Without skipable params the skip press is ignored.
			if ( params != null && params.skipable ) {
				skipAd();
			}
		}

		@Override
		public void onAdClick() {
			postEvent("BasePlayerEventFullInfoEyesV2","000226","vplayer_ad_click","click","","");
		}

		@Override
		public void onFullscreenClick() {
			postEvent("BasePlayerEventRequestLandscapePlaying", true);
			
			Activity activity = getActivity();
			if ( activity != null ) {
				SystemUiHelper.hideSystemUi(activity);
			}
		}

		@Override
		public CharSequence getCountdownText() {
			CharSequence text = "";
			Activity activity = getActivity();
			AdParams params = getAdParams();
			if ( mPlayerController != null && activity != null && params != null ) {
				// Seconds = (position − status code) / 1000, e.g. (15000 − 5000) / 1000 = 10. Java
				// division truncates toward zero, so −500 gives 0 and shows "0", not empty.
				int currentSeconds = ( (mPlayerController.getCurrentPosition() - mPlayerController.getPlayerStatusCode()) / 1000 );
				if ( currentSeconds < 0 ) {
					text = "";
				}  else {
					int format;
					if ( params.skipable ) {
						format = AppResources14.Strings.bplayer_ad_countdown_text_skip;
					} else {
						format = AppResources14.Strings.bplayer_ad_countdown_text;
					}
					
					// The format string holds HTML markup, so the result is parsed with
					// Html.fromHtml.
					text = Html.fromHtml(activity.getString(format, String.valueOf(currentSeconds)));
				}
			}
			return text;
		}

		@Override
		public CharSequence getSubtitle() {
			return null;
		}

		@Override
		public void onDismiss() {
			
		}

	};

	public TvTokyoAdAdapter(@NonNull PlayerContext2 playerContext){
		super(playerContext);
	}
	
	public AdActionCallback getAdActionCallback() {
		return mAdActionCallback;
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		registerEvent(this, "BasePlayerEventPlayingPageChanged","BasePlayerEventPlaybackStoped");
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		if ( isAdPlaying() && isPaused() ) {
			// The ad state is not checked again when this runs 800 ms later.
			postDelay(new Runnable() {
			
				@Override
				public void run() {
					resume();
					hideMediaControllers();
				}
			}, 800L);
		}
	}
	
	@Override
	public void onActivityStop() {
		super.onActivityStop();
		enableAdControllerRefresh(false);
	}
	
	@Override
	public void onActivityStart() {
		super.onActivityStart();
		enableAdControllerRefresh(true);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		detachAdController();
	}
	
	
	@Override
	public void onMediaControllersShow() {
		// While an ad plays, every request to show video controls becomes a hide.
		if ( isAdPlaying() ) {
			hideMediaControllers();
		} else {
			super.onMediaControllersShow();
		}
	}


	
	@Override
	public boolean onInterceptKeyDown(int keyCode, KeyEvent event,
			boolean isVerticalScreen) {
		// Consumes every key-down while an ad plays.
		return isAdPlaying();
	}

	@Override
	public void onPlayerScreenModeChanged(PlayerScreenMode oldMode,
			PlayerScreenMode newMode) {
		super.onPlayerScreenModeChanged(oldMode, newMode);
		
		
		// Until onPrepared has run, having ad params only hides controls; no ad controller is
		// attached yet.
		if ( ! mIsPrepared && getAdParams() != null ) {
			onMediaControllersHide();
		} else if ( isAdPlaying() ) {
			detachVideoController();
			postEvent("DemandPlayerEventDismissAllPopupWindow");
			// Built on the first ad screen-mode change and reused after that.
			if ( mAdControllerSwitcher == null ) {
				mAdControllerSwitcher = new AdControllerProvider((ViewGroup) findViewById(AppResources14.Ids.controller_view));
			}
			OverlayController old = mAdControllerSwitcher.getController();
			int index;
			// VERTICAL_THUMB picks index 0 and LANDSCAPE index 1. Other modes, e.g.
			// VERTICAL_FULLSCREEN, leave the current ad controller selected.
			if ( newMode == PlayerScreenMode.VERTICAL_THUMB ) {
				index = 0;
				mAdControllerSwitcher.getControllerAt(index);
			} else if ( newMode == PlayerScreenMode.LANDSCAPE ) {
				index = 1;
				mAdControllerSwitcher.getControllerAt(index);
			}
			

			// Reporting the change is what attaches the ad action callback to the new controller.
			onMediaControllerChanged(old, mAdControllerSwitcher.getController());
			
			enableAdControllerRefresh(true);
		} else {
			detachAdController();
			switchController(newMode);
		}
	}
	
	
	
	@Override
	public void onPrepared(IMediaPlayer mp) {
		super.onPrepared(mp);
		mIsPrepared = true;
		
		int adState = getAdState();
		
		// States 2 and 3 both become 3 here. Any other state takes the non-ad path, which shows
		// danmaku again unless the user closed it.
		if ( adState == 2 
				|| adState == 3 ) {
			setAdState( 3 );
			
			PlayerParams params = getPlayerParams();
			if ( params != null && ! params.danmakuParams.isDanmakuClosed() ) {
				// Hides danmaku for the ad only if the user has not closed it.
				postEvent("BasePlayerEventToggleDanmakuVisibility", "ad_disable");
			}
			
			refreshController();
			
			feedExtraEvent(10004);
			
			postEvent("DemandPlayerEventAudioPlayVisibilityState", false,"block_from_ad");
		}  else {
			refreshController();
			hideMediaControllers();
			PlayerParams params = getPlayerParams();
			if ( params != null && ! params.danmakuParams.isDanmakuClosed() && mPlayerController != null && ! mPlayerController.isDanmakuShowing() ) {
				postEvent("BasePlayerEventToggleDanmakuVisibility", true);
			}
			
			feedExtraEvent(10005);
			postEvent("DemandPlayerEventAudioPlayVisibilityState", true,"block_from_ad");
		}
		
		if ( isAdPlaying() ) {
			hideMediaControllers();
			
			postEvent("BasePlayerEventFullInfoEyesV2","000226","vplayer_ad_show","show","","");
		}
	}
	@Override
	public void onCompletion(IMediaPlayer mp) {
		super.onCompletion(mp);
		if ( isAdPlaying() ) {
			// Posted, so skipAd runs after this completion callback has returned.
			post(new Runnable() {
				@Override
				public void run() {
					skipAd();
				}
			});
		}
	}
	
	@Override
	public boolean onHandleMessage(Message msg) {
		// Super handles the message first, and its result is returned unchanged. The state updates
		// below never mark a message handled.
		boolean handled = super.onHandleMessage(msg);
		
		if (msg.what == 10103) {
			setAdState(1);
		} else if (msg.what == 10104) {
			setAdState(2);
		} else if (msg.what == 10105) {
			setAdState(5);
		}
		
		return handled;
	}

	@Override
	public void onMediaControllerChanged(@Nullable OverlayController old,
			OverlayController current) {
		super.onMediaControllerChanged(old, current);
		if ( current instanceof AdFullController ) {
			((AdFullController)current).setActionCallback(getAdActionCallback());
		} else if ( current instanceof AdCompactController ) {
			((AdCompactController)current).setActionCallback(getAdActionCallback());
		}
	}
	
	

	@Override
	public void onEvent(String event, Object... args) {
		super.onEvent(event, args);
		if ( "BasePlayerEventPlayingPageChanged".equals(event) ) {
			// The page change is applied only when both args are Integers; the ad controller is
			// detached either way.
			if ( args.length >= 2 && ( args[0] instanceof Integer ) && ( args[1] instanceof Integer ) ) {
				onPageChanged(( (Integer) args[0] ), ( (Integer) args[1] ));
			}
			
			detachAdController();
		}
	}
	
	protected void onPageChanged(int fromPage, int toPage) {
		AdParams params = getAdParams();
		if ( params != null ) {
			// repeatType 1 resets the state to 0 unless it is 4. repeatType 0 always resets, and
			// any other type keeps the state.
			if(params.repeatType == 1){
				if(params.getState() != 4)
					params.setState(0);
			} else if ( params.repeatType == 0 ) {
				params.setState(0);
			}
		}
	}
	
	protected void skipAd() {
		// Only state 3 moves to 4; from any state, playback still resumes.
		if ( 3 == getAdState() ) {
			setAdState(4);
		}
		refreshController();
		showBufferingView();
		play();
	}

	protected void refreshController() {
		if (isInLandscapeScreenMode()) {
			updatePlayerScreenMode(PlayerScreenMode.LANDSCAPE);
		} else if (isInVerticalFullScreenMode()) {
			updatePlayerScreenMode(PlayerScreenMode.VERTICAL_FULLSCREEN);
		} else if (isInVerticalThumbScreenMode()) {
			updatePlayerScreenMode(PlayerScreenMode.VERTICAL_THUMB);
		}
	}
	
	protected void detachAdController() {
		enableAdControllerRefresh(false);
		if ( mAdControllerSwitcher != null ) {
			mAdControllerSwitcher.getControllerAt(-1);
		}
	}
	
	protected void detachVideoController() {
		if ( getMediaControllerSwitcher() != null ) {
			getMediaControllerSwitcher().getControllerAt(-1);
		}
		onMediaControllersHide();
	}
	
	protected void enableAdControllerRefresh(boolean enable) {
		if ( mAdControllerSwitcher != null ) {
			OverlayController controller = mAdControllerSwitcher.getController();
			// Ticking starts only when an ad controller is the current one.
			if ( controller instanceof AdFullController 
					|| controller instanceof AdCompactController ) {
				startMonitorTick(this);
			}
		}
	}
	
	@Override
	public void onTick(int offset) {
		if ( mAdControllerSwitcher != null ) {
			OverlayController controller = mAdControllerSwitcher.getController();
			if ( controller instanceof AdFullController 
					|| controller instanceof AdCompactController ) {
				controller.tick();
			}
		}
	}
	
	protected void setAdState(int state) {
		AdParams params = getAdParams();
		if ( null != params ) {
			params.setState(state);
		}
	}
	
	protected int getAdState() {
		AdParams params = getAdParams();
		if ( null != params ) {
			return params.getState();
		} else {
			// With no ad params the state reads as 4, so onPrepared takes the non-ad path.
			return 4;
		}
	}
	
	protected AdParams getAdParams() {
		PlayerParams params = getPlayerParams();
		// Null when player params or video params are missing.
		return ( params != null && params.videoParams != null )
				? params.videoParams.getResolveParams().mAdParams
				: null;
	}
	
	protected boolean isAdPlaying() {
		AdParams params = getAdParams();
		return params != null && params.isPlaying();
	}
	
	@Override
	public boolean onBackPressed() {
		Activity activity = getActivity();
		// Outside multi-window and outside PlayerActivity, back steps down a screen mode. Vertical
		// fullscreen asks for portrait, thumb returns false, and anything else forces portrait
		// orientation. Otherwise the activity finishes.
		if (!isInMultiWindowMode() && !(activity instanceof PlayerActivity)) {
			if (isInVerticalFullScreenMode()) {
				postEvent("BasePlayerEventRequestPortraitPlaying", true);
			} else if (isInVerticalThumbScreenMode()) {
				return false;
			} else {
				if (activity != null) {
					int orientation = activity.getRequestedOrientation();
					// The switch event is reported only when leaving a landscape or
					// reverse-landscape request.
					if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
						postEvent("BasePlayerEventNeuronsReportEvent",
								new NeuronsEvents.Switch(NeuronsEvents.Switch.Type.FULL_HALF_SCREEN));
					}
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				return true;
			}
		} else {
			if (activity != null) {
				activity.finish();
			}
			return true;
		}
		// The vertical fullscreen case ends here and also reports back as handled.
		return true;
	}
}
