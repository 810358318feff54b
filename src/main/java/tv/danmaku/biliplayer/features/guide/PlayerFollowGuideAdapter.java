/*
 * Shows a floating author-avatar follow prompt over the player controls during a configured window
 * of playback, and follows the author when it is tapped. Player events, screen-mode changes,
 * end-page changes and a remote switch each recompute shouldShowGuide and pass the result to
 * GuideShowController. The controller polls the playback position every 800 ms and posts
 * refreshTask or hideTask to show or remove the view. The view is inflated lazily in setupViews,
 * faded in by show, and detached and nulled when hide's fade-out ends, so its presence and
 * visibility decide whether the guide counts as shown. onAttached must run before the activity
 * callbacks, which use the controller it creates without a null check.
 */
package tv.danmaku.biliplayer.features.guide;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.ApiCall;
import app.player.AttentionLimitHelper;
import app.player.EventHub;
import app.player.PlayerRouting.PlayerConfig;
import app.player.PlayerContext2;
import app.player.PlayerSettings;
import app.player.R;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.relation.api.RelationApi;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;
import tv.danmaku.biliplayer.features.endpage.EndPageChangeNotifier;
import tv.danmaku.biliplayer.features.navigationbar.NaviHiderPlayerAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public final class PlayerFollowGuideAdapter extends PlayerAdapter implements View.OnClickListener, EventHub.EventListener, EndPageChangeNotifier.EndPageChangeListener {

    private static final String TAG = "FollowGuideAdapter";
    /**
     * Delay in milliseconds between two position checks in GuideShowController.run.
     */
    private static final long PULSE_INTERVAL = 800L;
    /**
     * Once shown, the position check will not hide the guide until this many milliseconds have
     * passed since lastShowTime; showForDuration also adds it to the animation length.
     */
    private static final long GUIDE_FOLLOW_MIN_SHOW_TIME = 3000L;

    //player params
    private long authorId;
    private String avatarUrl;
    /**
     * Set from the player params, from end-page changes and on a successful follow; while true,
     * follow requests are ignored and the guide is disabled.
     */
    private boolean followed = false;
    /**
     * Updated from the Boolean first argument of DemandPlayerEventGifRecording.
     */
    private boolean mGifRecording;
    //views
    private FrameLayout avatarLayout;
    private View followGuideView;
    private LottieAnimationView lottieAnimationView;
    /**
     * Blocks a second follow request while one is in flight; both callbacks clear it.
     */
    private boolean isApiLoading;
    /**
     * Result of the remote switch query: false until a successful reply, and reset to false on
     * error.
     */
    private boolean guideSwitch;
    /**
     * -1 means not measured yet; the first measured width is cached.
     */
    private int navigationBarWidth = -1;
    /**
     * Set on follow success and consumed by onChange, so the animation plays once per follow.
     */
    private boolean shouldPlayFollowAnim = false;
    /**
     * Posted by the controller, so the guide is set up on the adapter's handler rather than during
     * the position check.
     */
    private Runnable refreshTask = this::onRefresh;
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Reads followGuideView when it runs, so it acts on whatever view is current at that
            // moment.
            hide(followGuideView);
        }
    };
    /**
     * Created in onAttached.
     */
    private GuideShowController guideShowController;

    public PlayerFollowGuideAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Each of these events is handled in onEvent.
        registerEvent(this,
                "BasePlayerEventPlayPauseToggle",
                "BasePlayerEventOnVideoUpdate",
                "BasePlayerEventOnLogin",
                "BasePlayerEventNavigationVisibility",
                "DemandPlayerEventGifRecording");

        // An existing controller is kept on reattach, so its running state survives.
        if (guideShowController == null) {
            guideShowController = new GuideShowController(false);
        }
    }

    @Override
    public void onRelease() {
        // Fades out and then detaches the guide; hide itself does nothing unless the view is
        // visible.
        if (followGuideView != null) {
            hide(followGuideView);
        }
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        // Starts polling before passing the current decision; setGuideEnabled would also start it
        // when the value changes.
        guideShowController.start();
        guideShowController.setGuideEnabled(shouldShowGuide());
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Stops the pulse so no position checks run while the activity is stopped.
        guideShowController.stop();
    }

    @Override
    public void onActivityCreate(@Nullable Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Params are read first because the switch query needs authorId and returns at once when
        // it is 0.
        readFromPlayParam();
        getFollowGuideSwitch();
        // Removed again in onActivityDestroy.
        EndPageChangeNotifier.getInstance().addListener(this);
    }

    private void readFromPlayParam() {
        if (getPlayerParams() == null) {
            return;
        }
        // Keys missing from the bundle fall back to 0, false and an empty string.
        ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
        authorId = bundle.getValue("bundle_key_player_params_author_mid", 0L);
        followed = bundle.getValue("bundle_key_player_params_favorite_follow", false);
        avatarUrl = bundle.getValue("bundle_key_player_params_author_name", "");

    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);
        // The guide is only allowed in landscape or vertical full screen, so every mode change
        // re-evaluates it.
        guideShowController.setGuideEnabled(shouldShowGuide());
        // Leaving those modes hides a visible guide at once, without waiting for the minimum show
        // time.
        if (!isInVerticalFullScreenMode() && !isInLandscapeScreenMode()){
            guideShowController.hideIfShown();
        }
    }

    private boolean shouldShowGuide() {
        // Milliseconds needed for the offset plus the show window; e.g. an offset of 10 s and a
        // show time of 5 s give 15000, so a 12-second video never shows the guide.
        int delta = PlayerConfig.getShowPosTime() * 1000 + PlayerConfig.getShowTime() * 1000;
        boolean isAboveGuideDuration = getDuration() > delta;
        // Every condition must hold: switch on, not followed, viewer not the author, playing, no
        // GIF recording, a full-screen mode, the user setting on, and a long enough video.
        return  guideSwitch && !followed && !isSelf() && !isPaused() && !mGifRecording
                && (isInLandscapeScreenMode() || isInVerticalFullScreenMode())
                && PlayerSettings.PlaybackSettings.isFollowGuide(getContext()) && isAboveGuideDuration;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        EndPageChangeNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onChange(@NonNull BiliVideoDetailEndpage endPage) {

        // Returns unless endPage.duration equals the current avid from getAvid.
        if (getAvid() != endPage.duration) {
            return;
        }

        // The followed state is taken from endPage.visible.
        this.followed = endPage.visible;

        // While the follow animation runs, it is left alone and the guide is not re-evaluated.
        if (lottieAnimationView != null && lottieAnimationView.isAnimating()) {
            return;
        }

        if (followed) {
            // The first change after a successful follow plays the animation; clearing the flag
            // keeps later changes from replaying it.
            if (shouldPlayFollowAnim) {
                //关注成功后关注协助浮层显示
                shouldPlayFollowAnim = false;
                if (lottieAnimationView != null) {
                    lottieAnimationView.playAnimation();
                }
            } else {
                if (followGuideView != null && followGuideView.getVisibility() == View.VISIBLE && lottieAnimationView != null) {
                    // Otherwise a visible guide jumps to the last animation frame, showing the
                    // followed state without animating.
                    lottieAnimationView.setProgress(1);
                }
            }
        }

        // With followed true this disables the guide; the controller keeps running while the view
        // is still visible.
        guideShowController.setGuideEnabled(shouldShowGuide());
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventOnVideoUpdate".equals(event)) {
            // A new video may have a different author, so params are reloaded: a followed author
            // hides the guide now, otherwise the switch is queried again.
            readFromPlayParam();
            if (followed) {
                guideShowController.hideIfShown();
            } else {
                getFollowGuideSwitch();
            }
            guideShowController.setGuideEnabled(shouldShowGuide());
        } else if ("BasePlayerEventOnLogin".equals(event)) {
            // After login the viewer may be the author or may already follow them.
            if (followed || isSelf()) {
                guideShowController.hideIfShown();
            }
            guideShowController.setGuideEnabled(shouldShowGuide());
        } else if ("BasePlayerEventNavigationVisibility".equals(event)) {
            // Padding is only adjusted while the guide is visible in a full-screen mode.
            if (avatarLayout == null || followGuideView == null || followGuideView.getVisibility() != View.VISIBLE) {
                return;
            }
            if (args == null || args.length <= 0) {
                return;
            }
            if (!isInVerticalFullScreenMode() && !isInLandscapeScreenMode()) {
                return;
            }
            // Arguments are the bar visibility, then optionally left, top, right and bottom
            // padding; padding is applied only when exactly five arguments arrive.
            int visibility = (int) args[0];
            if (visibility == View.VISIBLE) {
                if (args.length == 5) {
                    int left = (int) args[1];
                    int top = (int) args[2];
                    int right = (int) args[3];
                    int bottom = (int) args[4];
                    avatarLayout.setPadding(left, top, right, bottom);
                }
            } else {
                // A hidden navigation bar needs no inset, so padding is cleared.
                avatarLayout.setPadding(0, 0, 0, 0);
            }
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            guideShowController.setGuideEnabled(shouldShowGuide());
        } else if ("DemandPlayerEventGifRecording".equals(event)) {
            if (args.length <= 0) {
                return;
            }
            // A non-Boolean first argument is ignored.
            if (args[0] instanceof Boolean) {
                mGifRecording = (Boolean) args[0];
                //如果关注浮层展示了要瞬间隐藏,其它情况走引导判断
                if (mGifRecording && isGuideViewShow()) {
                    guideShowController.hideIfShown();
                } else {
                    guideShowController.setGuideEnabled(shouldShowGuide());
                }
            }
        }
    }

    private void onRefresh() {
        // Conditions are checked again because the task is posted and may run after the state has
        // changed.
        if (guideSwitch && !followed && !isSelf()) {
            setupViews();
        }
    }

    private boolean isSelf() {
        // A logged-out account has a mid of 0, so isSelf is false.
        long accountMid = BiliAccount.getInstance(getContext()).getMid();
        return accountMid > 0 && authorId > 0 && accountMid == authorId;
    }

    private boolean isGuideViewShow() {
        // hide nulls the field when its fade-out ends, so during the fade-out the view still
        // counts as shown.
        return followGuideView != null && followGuideView.getVisibility() == View.VISIBLE;
    }

    private void setupViews() {

        // Prevents showing or re-inflating a guide that is already visible.
        if (isGuideViewShow()) {
            return;
        }

        // Inflated again after each hide, because hide's fade-out end nulls the field.
        if (followGuideView == null) {
            int controllerViewIndex = getControllerContainer().indexOfChild(findViewById(R.id.controller_view));
            if (controllerViewIndex > -1) {
                followGuideView = LayoutInflater.from(getContext()).inflate(R.layout.bili_player_layout_follow_guide, null);
            }
            // addView inserts at the controller view's index, placing the guide below the controls
            // in drawing order.
            getControllerContainer().addView(followGuideView, controllerViewIndex);

            avatarLayout = followGuideView.findViewById(R.id.avatar_layout);
            ImageView avatar = followGuideView.findViewById(R.id.avatar);
            lottieAnimationView = followGuideView.findViewById(R.id.lottie_follow_guide);
            avatar.setOnClickListener(this);
            // The loaded avatar is the tap target that reaches onClick.
            ImageLoader.getInstance().loadImage(avatarUrl, avatar);
        }

        //全屏且控制栏显示
        if (isMediaControllersShown()) {
            if (navigationBarWidth == -1) {
                navigationBarWidth = NaviHiderPlayerAdapter.getRightNavigationBarWidth(getActivity());
            }
            // Right padding keeps the avatar clear of the right navigation bar while the controls
            // are shown.
            avatarLayout.setPadding(0, 0, navigationBarWidth, 0);
        } else {
            avatarLayout.setPadding(0, 0, 0, 0);
        }

        show(followGuideView);
    }

    private void show(View view) {
        if (view == null) {
            return;
        }

        // The exposure report is sent only when player params exist.
        if (getPlayerParams() != null) {
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_playing_follow_show", "show",
                    "", "");
        }

        view.setVisibility(View.VISIBLE);
        // Cancels any running fade before the fade-in starts.
        view.clearAnimation();
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        // fillAfter keeps the final alpha after the 300 ms fade ends.
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);

        // If the controls are already showing, the guide is dimmed at once, as
        // onMediaControllersShow would do.
        if (isMediaControllersShown()) {
            alphaOnControllerChange(true);
        }
    }

    private void hide(View view) {
        // Returns when the guide is not visible, so repeated hides do not restart the fade.
        if (view == null || !isGuideViewShow()) {
            return;
        }

        view.clearAnimation();
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching and nulling the view on fade end makes isGuideViewShow false and lets
                // the next setupViews inflate a fresh view.
                if (followGuideView != null) {
                    getControllerContainer().removeView(followGuideView);
                    followGuideView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onMediaControllersShow() {
        super.onMediaControllersShow();
        alphaOnControllerChange(true);
    }

    @Override
    public void onMediaControllersHide() {
        super.onMediaControllersHide();
        alphaOnControllerChange(false);
    }

    /**
     * Animates the view's alpha property to 0.2 while the controls are shown and back to 1 when
     * they hide.
     */
    private void alphaOnControllerChange(boolean show) {
        if (isGuideViewShow()) {
            if (show) {
                ObjectAnimator.ofFloat(followGuideView, "alpha", 1f, 0.2f).setDuration(300).start();
            } else {
                ObjectAnimator.ofFloat(followGuideView, "alpha", 0.2f, 1f).setDuration(300).start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getPlayerParams() != null) {
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_playing_follow_click", "click",
                    "", "");
        }

        // A logged-out tap asks the player to request login and sends no follow request.
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            postEvent("DemandPlayerEventRequestLogin");
            return;
        }

        follow();
    }

    private void follow() {
        if (getContext() == null) {
            return;
        }
        // Ignores taps while a request is in flight or after the author is followed.
        if (isApiLoading) {
            return;
        }
        if (followed) {
            return;
        }

        isApiLoading = true;

        // The value 30 is passed to RelationApi.follow as it stands.
        RelationApi.follow(BiliAccount.getInstance(getContext()).getAccessKey(), authorId, 30, new ApiCallback<Void>() {
            @Override
            public boolean isCancel() {
                // Callbacks are treated as cancelled once the adapter has no context.
                return getContext() == null;
            }

            @Override
            public void onDataSuccess(@Nullable Void aVoid) {
                isApiLoading = false;
                followed = true;

                String msg = getContext().getString(R.string.attention_follow_success);
                PlayerToastFactory.postShow(PlayerFollowGuideAdapter.this, PlayerToastFactory.createTopToast(msg));

                shouldPlayFollowAnim = true;

                // Reports extra event 20003 with the new followed state.
                feedExtraEvent(20003, followed);

                // followed is now true, so this disables the guide; the controller keeps running
                // because the view is still visible.
                guideShowController.setGuideEnabled(shouldShowGuide());

                // Keeps the guide for the animation length plus the minimum show time before
                // stopping and hiding; e.g. a 1500 ms animation hides it after 4500 ms, and with
                // no animation view, after 3000 ms.
                long animDuration = lottieAnimationView != null ? lottieAnimationView.getDuration() : 0;
                guideShowController.showForDuration(animDuration);
            }

            @Override
            public void onError(Throwable throwable) {
                isApiLoading = false;
                // A failed request leaves the author unfollowed.
                followed = false;
                if (throwable == null || getContext() == null) {
                    return;
                }
                String str = null;
                if (throwable instanceof BiliApiException) {
                    BiliApiException exception = (BiliApiException) throwable;
                    // Limit error codes show a dialog instead of a toast.
                    if (AttentionLimitHelper.isLimitCode(exception.mCode)) {
                        AttentionLimitHelper.showLimitDialog(getActivity());
                        return;
                    }
                    str = exception.getMessage();
                }
                // Falls back to the generic message when the error is not an API error or has no
                // message.
                if (TextUtils.isEmpty(str)) {
                    str = getContext().getString(R.string.attention_follow_failed);
                }
                PlayerToastFactory.postShow(PlayerFollowGuideAdapter.this, PlayerToastFactory.createTopToast(str));
            }
        });
    }

    private void getFollowGuideSwitch() {
        // With no author the query is skipped and guideSwitch keeps its previous value.
        if (authorId == 0) {
            return;
        }

        String accessKey = BiliAccount.getInstance(getContext()).getAccessKey();
        ServiceFactory.createService(FollowGuideApi.class)
                .getFollowGuideSwitch(
                        TextUtils.isEmpty(accessKey) ? "" : accessKey,
                        String.valueOf(authorId))
                .enqueue(new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        guideSwitch = false;
                    }

                    @Override
                    public void onDataSuccess(@Nullable JSONObject data) {
                        // A missing or non-true "show" field leaves the switch off.
                        guideSwitch = data != null && data.getBooleanValue("show");
                        guideShowController.setGuideEnabled(shouldShowGuide());
                    }
                });
    }

    private long getAvid() {
        PlayerParams params = getPlayerParams();
        // Returns 0 when there are no player params.
        return params != null ? params.videoParams.getResolveParams().mAvid : 0;
    }

    @BaseUrl("https://app.video-service.example")
    interface FollowGuideApi {

        /**
         * Switch query; vmid carries the author id.
         */
        @GET("/x/v2/view/follow")
        ApiCall<GeneralResponse<JSONObject>> getFollowGuideSwitch(
                @Query("access_key") String accessKey,
                @Query("vmid") String vmid
        );
    }

    // 定时轮询播放进度,控制关注引导浮层的显示与隐藏,通过setGuideEnabled控制定时器启停。
    private class GuideShowController implements Runnable{

        /**
         * Last value given to setGuideEnabled; checkPlaybackPosition reads it under the lock.
         */
        private volatile boolean guideEnabled;
        /**
         * True while showForDuration's delayed task waits; position checks are skipped meanwhile.
         */
        private volatile boolean hidePending;
        /**
         * This adapter passes false, so pulses run on the adapter's handler.
         */
        private boolean useHandlerThread;
        private Handler pulseHandler;
        /**
         * Wall-clock time the guide was last scheduled to show; reset to 0 when it is hidden.
         */
        private volatile long lastShowTime;
        private volatile boolean running;

        GuideShowController(boolean useHandlerThread){
            this.useHandlerThread = useHandlerThread;
        }

        /**
         * Does nothing if already running; thread mode starts a new HandlerThread on every start.
         */
        private synchronized void start(){
            if (running) return;
            if (useHandlerThread){
                HandlerThread thread = new HandlerThread("guide_follow_pulse");
                thread.start();
                pulseHandler = new Handler(thread.getLooper());
            }else {
                // getHandler may return null, in which case running stays false and nothing polls.
                pulseHandler = getHandler();
            }

            if (pulseHandler != null){
                pulseHandler.post(this);
                running = true;
            }
        }

        @Override
        public void run() {
            if (pulseHandler == null ) return;
            // Rescheduling before the check keeps the loop going until stop removes the callback
            // or quits the looper.
            pulseHandler.postDelayed(this, PULSE_INTERVAL);
            checkPlaybackPosition();
        }

        private synchronized void checkPlaybackPosition(){
            if (!running || hidePending) {
                return;
            }
            long currentPosition = getCurrentPosition();
            if (currentPosition <= 0) {
                return;
            }
            String showPos = PlayerConfig.getShowPosition();
            int showPosTime = PlayerConfig.getShowPosTime() * 1000;
            // Window start is an offset from the beginning for "begin", otherwise from the end;
            // e.g. a 60000 ms video with "end", 10 s offset and 5 s show time gives 50000 to 55000
            // ms.
            long showStartTime = "begin".equals(showPos) ? showPosTime : getDuration() - showPosTime;
            int showTime = PlayerConfig.getShowTime() * 1000;
            long showEndTime = showStartTime + showTime;
            // The end is capped one second before the video ends; e.g. "end", 3 s offset and 5 s
            // show time on 60000 ms gives 57000 to 59000 ms.
            showEndTime = Math.min(getDuration() - 1000, showEndTime);

            // Inside the window with the guide enabled, a show is posted only if the guide is not
            // yet visible.
            if (currentPosition >= showStartTime && currentPosition <= showEndTime && isGuideEnabled()) {
                if (!isGuideViewShow()) {
                    lastShowTime = System.currentTimeMillis();
                    post(refreshTask);
                }
            } else if (isGuideViewShow() && (System.currentTimeMillis() - lastShowTime) >= GUIDE_FOLLOW_MIN_SHOW_TIME) {
                lastShowTime = 0;
                post(hideTask);
            }
        }

        private synchronized void postDelayedTask(long delayMillis, Runnable runnable){
            if (pulseHandler != null){
                // Suspends the position checks until the delayed task runs.
                hidePending = true;
                pulseHandler.postDelayed(() -> {
                    hidePending = false;
                    runnable.run();
                }, delayMillis);
            }
        }

        private void showForDuration(long duration){
            postDelayedTask(duration+ GUIDE_FOLLOW_MIN_SHOW_TIME,() -> {
                stop();
                lastShowTime = 0;
                post(hideTask);
            });
        }

        private synchronized void setGuideEnabled(boolean enabled){
            // Polling starts only when the value changes while stopped.
            if (guideEnabled != enabled && !running){
                start();
            }

            // Disabling stops polling only when no guide is visible, so a shown guide is still
            // hidden later by the minimum-time check.
            if (!enabled && !isGuideViewShow()){
                stop();
            }

            guideEnabled = enabled;
        }

        /**
         * Hides at once, bypassing the minimum show time.
         */
        private synchronized void hideIfShown(){
            if (isGuideViewShow()){
                post(hideTask);
                lastShowTime = 0;
            }
        }

        private synchronized boolean isGuideEnabled(){
            return guideEnabled;
        }

        private synchronized void stop(){
            if (running && pulseHandler != null){
                // In thread mode the looper is quit and start creates a new thread; quitSafely on
                // API 18 and later still runs messages already due.
                if (useHandlerThread){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                        pulseHandler.getLooper().quitSafely();
                    }else {
                        pulseHandler.getLooper().quit();
                    }
                }else {
                    // On the shared handler only the pulse is removed; a task queued by
                    // postDelayedTask stays scheduled.
                    pulseHandler.removeCallbacks(this);
                }
                running = false;
            }
        }
    }
}
