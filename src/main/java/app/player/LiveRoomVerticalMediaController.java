/*
 * Drives the control overlay of a live room in vertical layout: it inflates the layout, binds its
 * buttons once, and keeps title, room number, follow state, awards, clock and network tips in step
 * with the player. The base controller calls createView, then onAttached2, which binds views, and
 * onRefresh2, which pulls state through BasicActionCallback.getOption and redraws. Clicks are
 * matched to views by identity and forwarded as numbered events to the Printer callback or as an
 * exit request. The online count and follow flag are kept in fields so bindViews can apply them if
 * they were set before binding.
 */
package app.player;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.lib.account.BiliAccount;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class LiveRoomVerticalMediaController extends BaseMediaController implements View.OnClickListener {

    private View backButton;
    private TextView titleView;
    private TextView dateTimeView;
    private TextView tipsTitleView;
    private TextView roomNumberView;
    private TextView onlineNumberView;

    private TextView awardsButton;
    private View sendGiftButton;
    private View rankButton;
    private ImageView magicButton;
    private View shareButton;
    private View zoomButton;
    private TextView sendDanmakuButton;
    private TextView followButton;
    private View moreMenuButton;
    private TextView switchQualityView;

    /**
     * Last online count received; bindViews applies it when binding happens after
     * updateOnlineNumber2.
     */
    private String onlineNumber;
    /**
     * Follow state read from the player options on a forced refresh; bindViews uses it for the
     * button's initial selected state.
     */
    private boolean isFollowed;
    private BasicActionCallback basicActionCallback;
    private ViewGroup controlView;
    private BackgroundMusicCallback backgroundActionCallback;
    private NetworkStatusCallback networkStatusCallback;
    private Printer extraEventCallback;
    /**
     * Option-backed flag that sets the magic button's image level and is sent with the
     * gift-visibility event on click.
     */
    private boolean isGiftMagicOpen;
    private long awardsLeftTime;
    private boolean isAwardsFinished;
    /**
     * Created lazily by formatAwardsTime and reused after that.
     */
    private SimpleDateFormat countdownFormat;
    /**
     * Positive while a box activity is running; set by updateAwardsView2 and checked in onClick.
     */
    private int awardsActivityId;
    private ViewGroup bottomLayout;
    private QualityClickListener qualityClickListener;
    /**
     * Guards bindViews so repeated attach calls do not look up views and register listeners again.
     */
    private boolean viewsBound;


    @Override
    protected ViewGroup createView(Context context, ViewGroup viewGroup) {
        // Inflated without attaching to viewGroup; the view is also kept in controlView, which
        // resolveContext and bindViews depend on.
        controlView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.xplayer_live_room_normal_vertical_v2_ctrl_view, viewGroup, false);
        return controlView;
    }

    @Override
    protected void onAttached2() {
        super.onAttached2();
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "onAttached()");
        bindViews();
    }

    private Context resolveContext() {
        return controlView != null ? controlView.getContext() : null;
    }

    private void bindViews() {
        // Returns early once bound, and also while controlView is null, in which case a later
        // attach can try again.
        if (viewsBound) {
            return;
        }
        Context context = resolveContext();
        if (context == null) {
            return;
        }
        bottomLayout = controlView.findViewById(R.id.bottom_layout);
        backButton = controlView.findViewById(R.id.back);
        titleView = controlView.findViewById(R.id.title);
        dateTimeView = controlView.findViewById(R.id.date_time);
        tipsTitleView = controlView.findViewById(R.id.tips_title);
        moreMenuButton = controlView.findViewById(R.id.live_menu_more);
        roomNumberView = controlView.findViewById(R.id.room_number);
        onlineNumberView = controlView.findViewById(R.id.online_number);
        // Shows an online count that was set before the views existed.
        if (!TextUtils.isEmpty(onlineNumber)) {
            onlineNumberView.setText(onlineNumber);
        }
        followButton = controlView.findViewById(R.id.follow_button);
        followButton.setSelected(isFollowed);
        switchQualityView = controlView.findViewById(R.id.switch_quality);
        sendDanmakuButton = controlView.findViewById(R.id.live_send_danmaku);
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        // The title gets a third of the screen width, for example 360 px on a 1080 px wide screen;
        // requestLayout makes the new width take effect.
        layoutParams.width = ScreenUtils2.getScreenWidth(context) / 3;
        titleView.setSelected(true);
        titleView.requestLayout();
        backButton.setOnClickListener(this);
        moreMenuButton.setOnClickListener(this);
        awardsButton = controlView.findViewById(R.id.btn_awards);
        sendGiftButton = controlView.findViewById(R.id.btn_send_gift);
        rankButton = controlView.findViewById(R.id.btn_rank);
        magicButton = controlView.findViewById(R.id.btn_magic);
        shareButton = controlView.findViewById(R.id.btn_share);
        zoomButton = controlView.findViewById(R.id.btn_zoom);
        awardsButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        magicButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        switchQualityView.setOnClickListener(this);
        sendDanmakuButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        viewsBound = true;
    }

    @Override
    public void onClick(View view) {
        LiveLog.logInfo("LiveNRoomVerticalV2MediaController", () -> "onClick(), v:" + view);
        if (backButton == view) {
            basicActionCallback.onExitRequested();
        } else if (moreMenuButton == view) {
            extraEventCallback.logAtLevel(537, PlayerScreenMode.LANDSCAPE, moreMenuButton);
        } else if (awardsButton == view) {
            if (awardsActivityId > 0) {
                extraEventCallback.logAtLevel(534, PlayerScreenMode.LANDSCAPE);
            } else {
                extraEventCallback.logAtLevel(534, PlayerScreenMode.LANDSCAPE);
            }
        } else if (sendGiftButton == view) {
            extraEventCallback.logAtLevel(529, PlayerScreenMode.LANDSCAPE); // send gift
        } else if (rankButton == view) {
            extraEventCallback.logAtLevel(528, PlayerScreenMode.LANDSCAPE); // rank
        } else if (magicButton == view) {
            // The magic button passes itself instead of a screen mode, then sends the current
            // gift-visibility flag as a named message.
            extraEventCallback.logAtLevel(535, magicButton);
            extraEventCallback.logMessage("LivePlayerEventToggleGiftVisibility", isGiftMagicOpen);
        } else if (shareButton == view) {
            extraEventCallback.logAtLevel(523, PlayerScreenMode.LANDSCAPE); // share
        } else if (zoomButton == view) {
            // Zoom logs the zoom event and two quit-fullscreen click names, then requests exit the
            // same way as the back button.
            extraEventCallback.logAtLevel(542, PlayerScreenMode.LANDSCAPE); // zoom
            extraEventCallback.logAtLevel(556, "live_room_quitfull_click");
            extraEventCallback.logAtLevel(556, "room_quitfullscreen_click");
            basicActionCallback.onExitRequested();
        } else if (sendDanmakuButton == view) {
            extraEventCallback.logAtLevel(530, PlayerScreenMode.LANDSCAPE);
        } else if (followButton == view) {
            extraEventCallback.logAtLevel(532, PlayerScreenMode.LANDSCAPE);
        } else if (switchQualityView == view && qualityClickListener != null) {
            qualityClickListener.onQualityClick(switchQualityView, bottomLayout);
            EventReporter.report(new LiveClickEventTask.Builder().setEventId("live_quality_button_click").build());
        }
    }

    /**
     * magicButton must already be bound; the image level chooses between the drawable's two
     * states.
     */
    public void updateMagicButtonStatus(boolean isVisible) {
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "updateMagicBtnStatus(), isVisible:" + isVisible);
        if (isVisible) {
            magicButton.setImageLevel(0);
        } else {
            magicButton.setImageLevel(1);
        }
    }

    public void bindBackgroundActionCallback2(BackgroundMusicCallback callback) {
        // Callbacks are compared by reference, and only a different instance hides the controller
        // through hideNow, so rebinding the same one changes nothing but the log; the three other
        // bind methods follow the same pattern.
        boolean alreadyBind = backgroundActionCallback == callback;
        backgroundActionCallback = callback;
        if (!alreadyBind) {
            hideNow();
        }
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "bindBackgroundActionCallback(), alreadyBind:" + alreadyBind);
    }

    public void bindExtraEventCallback2(Printer callback) {
        boolean alreadyBind = extraEventCallback == callback;
        extraEventCallback = callback;
        if (!alreadyBind) {
            hideNow();
        }
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "bindExtraEventCallback(), alreadyBind: " + alreadyBind);
    }

    /**
     * The value is kept even when the view is not bound yet, so bindViews can show it later.
     */
    public synchronized void updateOnlineNumber2(String num) {
        this.onlineNumber = num;
        if (onlineNumberView != null) {
            onlineNumberView.setText(this.onlineNumber);
        }
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "updateOnlineNumber(), num: " + num);
    }

    /**
     * Updates only the button, switching its label between the followed and the follow text; the
     * isFollowed field that bindViews reads is set separately in updateRoomInfo.
     */
    public void updateFollowStatus2(boolean isFollowed) {
        if (followButton != null) {
            followButton.setSelected(isFollowed);
            followButton.setText(isFollowed ? "已关注" : "+关注");
        }
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "updateFollowStatus(), isFollowed: " + isFollowed);
    }

    public void updateAwardsView2() {
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "updateAwardsView()");
        // A positive box activity id shows the chest image with no text; otherwise the button
        // shows the countdown from the options, or is hidden once awards are finished.
        awardsActivityId = basicActionCallback.getOption("bundle_key_player_params_live_box_activity_id", 0);
        if (awardsActivityId > 0) {
            awardsButton.setBackgroundResource(R.drawable.ic_live_player_chest);
            awardsButton.setText("");
            awardsButton.setVisibility(View.VISIBLE);
        } else {
            isAwardsFinished = basicActionCallback.getOption("bundle_key_player_params_live_is_awards_finished", false);
            // Left time is in seconds and defaults to 0L, which formats as OPEN or --:-- depending
            // on login.
            awardsLeftTime = basicActionCallback.getOption("bundle_key_player_params_live_awards_left_time", 0L);
            String awardsTime = formatAwardsTime(awardsLeftTime);
            if (awardsButton != null) {
                awardsButton.setVisibility(isAwardsFinished ? View.GONE : View.VISIBLE);
            }
            if (awardsButton != null && !TextUtils.isEmpty(awardsTime)) {
                awardsButton.setText(awardsTime);
            }
        }
    }

    public View getFollowButton() {
        return followButton;
    }

    public void setVisibilityListener(BasicActionCallback callback) {
        boolean areadyBind = basicActionCallback == callback;
        basicActionCallback = callback;
        if (!areadyBind) {
            hideNow();
        }
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "setBasicActionCallbck, areadyBind:" + areadyBind);
    }

    public void bindNetworkStatusCallback(NetworkStatusCallback callback) {
        boolean alreadyBinded = networkStatusCallback == callback;
        networkStatusCallback = callback;
        if (!alreadyBinded) {
            hideNow();
        }
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "bindNetworkStatusCallbck(), alreadyBind: " + alreadyBinded);
    }

    @Override
    protected void onRefresh2(int times, long interval, boolean force) {
        // The base refresh runs first, then every part of the overlay is refreshed with the same
        // tick count and force flag.
        super.onRefresh2(times, interval, force);
        LiveLog.logDebug("LiveNRoomVerticalV2MediaController", () -> "onRefresh(), count: "
                + times + ", period:" + interval + ",force:" + force);
        refreshAll(times, interval, force);
    }

    /**
     * Each part decides from times and force whether to redraw.
     */
    private void refreshAll(int times, long interval, boolean force) {
        updateRoomInfo(force);
        updateDateTime(times, interval, force);
        updateTipsTitle(times, interval, force);
        checkBasicActionState(-1);
    }

    private void updateRoomInfo(boolean force) {
        // Without a callback, or when force is false, nothing here changes, so title, follow,
        // magic, awards and online visibility update only on forced refreshes.
        if (basicActionCallback != null &&
                force) {
            CharSequence title = basicActionCallback.getOption("bundle_key_player_params_live_room_title", "");
            // Text is set only when it differs, so repeated forced refreshes with the same title
            // leave the views untouched.
            if (title != null && !TextUtils.equals(title.toString(), titleView.getText().toString())) {
                titleView.setText(title);
            }
            String number = basicActionCallback.getOption("bundle_key_player_params_live_room_number", "");
            if (number != null && !TextUtils.equals(number, roomNumberView.getText().toString())) {
                roomNumberView.setText(number);
            }
            this.isFollowed = basicActionCallback.getOption("bundle_key_player_params_live_is_followed", false);
            updateFollowStatus2(this.isFollowed);
            // The default passed here is true, unlike the other flags.
            this.isGiftMagicOpen = basicActionCallback.getOption("bundle_key_player_params_live_gift_magic_open", true);
            updateMagicButtonStatus(this.isGiftMagicOpen);
            updateAwardsView2();
            // GONE is used so the hidden online text takes no space.
            boolean isHideOnline = basicActionCallback.getOption("bundle_key_player_params_live_hide_online", false);
            if (onlineNumberView != null) {
                onlineNumberView.setVisibility(isHideOnline ? View.GONE : View.VISIBLE);
            }
        }
    }

    private String formatAwardsTime(long left) {
        if (left <= 0) {
            // Zero or negative time shows OPEN or --:--, with the login state read from the
            // account on every call.
            return BiliAccount.getInstance(AppHolder.getApplication()).isLoggedIn() ? "OPEN" : "--:--";
        }
        if (countdownFormat == null) {
            // UTC keeps the device time zone from shifting the value, so the seconds count formats
            // as a duration: 125 seconds becomes 125000 ms and prints 02:05.
            countdownFormat = new SimpleDateFormat("mm:ss");
            countdownFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return countdownFormat.format(left * 1000);
    }

    private void updateDateTime(int enterTime, long interval, boolean force) {
        // Redraws the clock on a forced refresh, on a negative tick count, or on every 20th tick
        // such as 0, 20 and 40; interval is not used.
        if (force || enterTime < 0 || enterTime % 20 == 0) {
            String dataTime = TimeFormat2.currentClockTime();
            dateTimeView.setText(dataTime);
        }
    }

    private void updateTipsTitle(int enterTime, long interval, boolean force) {
        // Same rule as the clock but every 6th tick, and only when the tips view exists.
        if ((force || enterTime < 0 || enterTime % 6 == 0) && tipsTitleView != null) {
            Context context = resolveContext();
            if (context == null) {
                return;
            }
            {
                StringBuilder info = new StringBuilder();
                // A non-empty status text from networkStatusCallback takes priority; the
                // background-music note is appended after a separator, and the method returns
                // without checking the network.
                if (networkStatusCallback != null) {
                    String status = networkStatusCallback.getStatusText();
                    if (!TextUtils.isEmpty(status)) {
                        info.append(status);
                        if (backgroundActionCallback != null && backgroundActionCallback.isBackgroundMusicEnabled()) {
                            info.append(" · ");
                            info.append(AppHolder.getApplication().getResources().getString(R.string.xplayer_live_options_title_background_music_enabled_233));
                        }
                        this.tipsTitleView.setText(info.toString());
                        return;
                    }
                }
                // Otherwise the text comes from the active network: none gives the disabled
                // string, an empty type name the unknown string, and any other name is upper-cased
                // with Locale.US, so wifi becomes WIFI.
                NetworkInfo networkInfo = NetworkUtils2.getActiveNetworkInfo(context);
                boolean networkAvailable = networkInfo != null;
                if (!networkAvailable) {
                    info.append(AppHolder.getApplication().getResources().getString(R.string.xplayer_live_controller_title_network_disable));
                } else {
                    String activeTypeName = NetworkUtils5.getNetworkName(networkInfo);
                    if (TextUtils.isEmpty(activeTypeName)) {
                        info.append(AppHolder.getApplication().getResources().getString(R.string.xplayer_live_controller_title_network_un_know));
                    } else {
                        info.append(activeTypeName.toUpperCase(Locale.US));
                    }
                }
                tipsTitleView.setVisibility(View.VISIBLE);
                if (backgroundActionCallback != null && backgroundActionCallback.isBackgroundMusicEnabled()) {
                    if (info.length() > 0) {
                        info.append(" · ");
                    }
                    info.append(AppHolder.getApplication().getResources().getString(R.string.xplayer_live_options_title_background_music_enabled_233));
                }
                tipsTitleView.setText(info.toString());
            }
        }
    }

    public void checkBasicActionState(int state) {
        if (basicActionCallback != null) {
            if (state != -1) {
                return;
            }
            if (!basicActionCallback.isPlayerReady()) {
                return;
            }
        }
    }

    /**
     * Supplies exit handling, player readiness and options; getOption's return type is inferred
     * from its second argument and the target, so passing 0L gives a long and "" a String.
     */
    public interface BasicActionCallback {
        void onExitRequested();

        <T> T getOption(String key, T value);

        boolean isPlayerReady();
    }

    /**
     * Reports whether background music is on; the tips line adds a note when it is.
     */
    public interface BackgroundMusicCallback {
        boolean isBackgroundMusicEnabled();
    }

    /**
     * Supplies a status text that, when non-empty, replaces the network-derived tips text.
     */
    public interface NetworkStatusCallback {
        String getStatusText();
    }

    /**
     * Receives the quality view and the bottom layout when the quality button is tapped.
     */
    public interface QualityClickListener {
        void onQualityClick(TextView qualityView, View bottomLayout);
    }

}
