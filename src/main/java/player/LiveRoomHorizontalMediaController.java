package player;

import android.content.Context;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomRankInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.player.BaseMediaController;
import app.player.LiveLog;
import app.player.NetworkUtils2;
import app.player.NetworkUtils5;
import app.player.Printer;
import app.player.R;
import app.player.TimeFormat2;
import kotlin.Triple;

/**
 * The live room's landscape (full screen) controller, the one controller that the workers name
 * LiveRoomHorizontalMediaController, LiveRoomMediaController, LiveRoomLandMediaController and
 * LiveRoomController: room title, number, online count and clock on top; play/pause, danmaku,
 * input, gift, rank, quality and exit below; the room's operation rank, PK, voice and input
 * banners as the room sends them. Clicks go out through the extra event callback with the same
 * codes as the vertical controller's.
 */
public class LiveRoomHorizontalMediaController extends BaseMediaController implements View.OnClickListener {

    private static final String TAG = "LiveRoomHorizontalMediaController";

    private ViewGroup controlView;
    private View backButton;
    private TextView titleView;
    private TextView roomNumberView;
    private TextView onlineNumberView;
    private TextView dateTimeView;
    private TextView tipsTitleView;
    private TextView rankView;
    private TextView pkView;
    private TextView followButton;
    private View moreMenuButton;
    private TextView voiceBannerView;
    private TextView lolBannerView;
    private ViewGroup bottomLayout;
    private TextView playPauseButton;
    private ImageView danmakuButton;
    private TextView sendDanmakuButton;
    private TextView countdownView;
    private TextView inputBannersView;
    private TextView awardsButton;
    private ImageView magicButton;
    private View rankButton;
    private SimpleDraweeView giftIconView;
    private View sendGiftButton;
    private View shareButton;
    private TextView switchQualityView;
    private View zoomButton;

    private BasicActionCallback basicActionCallback;
    private BackgroundActionCallback backgroundActionCallback;
    private NetworkStatusCallback networkStatusCallback;
    private QualityListener qualityListener;
    private Printer extraEventCallback;

    private String onlineNumber;
    private boolean isFollowed;
    private boolean isGiftMagicOpen = true;
    private NorraRiaRoomRankInfo rankInfo;
    private String pkId;
    private SimpleDateFormat countdownFormat;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        controlView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.xplayer_live_room_normal_landscape_ctrl_view, parent, false);
        return controlView;
    }

    @Override
    protected void onAttached2() {
        super.onAttached2();
        if (backButton == null) {
            bindViews();
        }
        if (qualityListener != null) {
            qualityListener.onQualityClick(switchQualityView);
        }
    }

    private void bindViews() {
        backButton = controlView.findViewById(R.id.back);
        titleView = controlView.findViewById(R.id.title);
        roomNumberView = controlView.findViewById(R.id.room_number);
        onlineNumberView = controlView.findViewById(R.id.online_number);
        dateTimeView = controlView.findViewById(R.id.date_time);
        tipsTitleView = controlView.findViewById(R.id.tips_title);
        rankView = controlView.findViewById(R.id.live_operation_rank);
        pkView = controlView.findViewById(R.id.live_pk_info);
        followButton = controlView.findViewById(R.id.follow_button);
        moreMenuButton = controlView.findViewById(R.id.live_menu_more);
        voiceBannerView = controlView.findViewById(R.id.live_voice_banner);
        lolBannerView = controlView.findViewById(R.id.live_lol_banner);
        bottomLayout = controlView.findViewById(R.id.bottom_layout);
        playPauseButton = controlView.findViewById(R.id.play_pause_toggle);
        danmakuButton = controlView.findViewById(R.id.live_danmaku_toggle);
        sendDanmakuButton = controlView.findViewById(R.id.live_send_danmaku);
        countdownView = controlView.findViewById(R.id.live_input_countdown);
        inputBannersView = controlView.findViewById(R.id.live_input_banners);
        awardsButton = controlView.findViewById(R.id.btn_awards);
        magicButton = controlView.findViewById(R.id.btn_magic);
        rankButton = controlView.findViewById(R.id.btn_rank);
        giftIconView = controlView.findViewById(R.id.live_gift_icon);
        sendGiftButton = controlView.findViewById(R.id.btn_send_gift);
        shareButton = controlView.findViewById(R.id.btn_share);
        switchQualityView = controlView.findViewById(R.id.switch_quality);
        zoomButton = controlView.findViewById(R.id.btn_zoom);
        if (!TextUtils.isEmpty(onlineNumber)) {
            onlineNumberView.setText(onlineNumber);
        }
        updateFollowStatus(isFollowed);
        if (rankInfo != null) {
            updateOperationRank(rankInfo);
        }
        if (pkId != null) {
            showPkRoomInfo(pkId);
        }
        View[] clickable = {backButton, moreMenuButton, followButton, rankView, playPauseButton,
                danmakuButton, sendDanmakuButton, awardsButton, magicButton, rankButton, sendGiftButton,
                shareButton, switchQualityView, zoomButton};
        for (View view : clickable) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        LiveLog.logInfo(TAG, () -> "onClick(), v:" + view);
        if (view == backButton || view == zoomButton) {
            if (basicActionCallback != null) {
                basicActionCallback.onBack();
            }
        } else if (view == playPauseButton) {
            if (basicActionCallback != null) {
                basicActionCallback.togglePlay();
                updatePlayingState();
            }
        } else if (view == switchQualityView) {
            if (qualityListener != null) {
                qualityListener.onQualityAnchor(switchQualityView, bottomLayout);
            }
        } else if (extraEventCallback == null) {
            return;
        } else if (view == moreMenuButton) {
            extraEventCallback.logAtLevel(537, PlayerScreenMode.LANDSCAPE, moreMenuButton);
        } else if (view == danmakuButton) {
            boolean shown = basicActionCallback != null && basicActionCallback.isDanmakuOn();
            extraEventCallback.logMessage("LivePlayerEventToggleDanmakuDisplay", shown);
            danmakuButton.setImageLevel(shown ? 1 : 0);
        } else if (view == sendDanmakuButton) {
            extraEventCallback.logAtLevel(530, PlayerScreenMode.LANDSCAPE);
        } else if (view == awardsButton) {
            extraEventCallback.logAtLevel(534, PlayerScreenMode.LANDSCAPE);
        } else if (view == sendGiftButton) {
            extraEventCallback.logAtLevel(529, PlayerScreenMode.LANDSCAPE);
        } else if (view == rankButton || view == rankView) {
            extraEventCallback.logAtLevel(528, PlayerScreenMode.LANDSCAPE);
        } else if (view == magicButton) {
            extraEventCallback.logAtLevel(535, magicButton);
            extraEventCallback.logMessage("LivePlayerEventToggleGiftVisibility", isGiftMagicOpen);
        } else if (view == shareButton) {
            extraEventCallback.logAtLevel(523, PlayerScreenMode.LANDSCAPE);
        } else if (view == followButton) {
            extraEventCallback.logAtLevel(532, PlayerScreenMode.LANDSCAPE);
        }
    }

    public void setBasicActionCallback(BasicActionCallback callback) {
        boolean alreadyBind = basicActionCallback == callback;
        basicActionCallback = callback;
        if (!alreadyBind) {
            requestRefresh();
        }
    }

    public void bindExtraEventCallback(Printer callback) {
        extraEventCallback = callback;
    }

    public void bindBackgroundActionCallback(BackgroundActionCallback callback) {
        backgroundActionCallback = callback;
    }

    public void bindNetworkStatusCallback(NetworkStatusCallback callback) {
        networkStatusCallback = callback;
    }

    public void setQualityListener(QualityListener listener) {
        qualityListener = listener;
        if (listener != null && switchQualityView != null) {
            listener.onQualityClick(switchQualityView);
        }
    }

    public View getFollowButton() {
        return followButton;
    }

    public synchronized void updateOnlineNumber(String number) {
        onlineNumber = number;
        if (onlineNumberView != null) {
            onlineNumberView.setText(number);
        }
    }

    public void updateFollowStatus(boolean followed) {
        isFollowed = followed;
        if (followButton != null) {
            followButton.setSelected(followed);
            followButton.setText(followed ? R.string.followed : R.string.to_follow);
        }
    }

    /** The room's rank in its area, in the colour the room gives; a click opens the rank. */
    public void updateOperationRank(NorraRiaRoomRankInfo info) {
        rankInfo = info;
        if (rankView == null) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.rankDesc)) {
            rankView.setVisibility(View.GONE);
            return;
        }
        rankView.setText(info.rankDesc);
        try {
            rankView.setTextColor(Color.parseColor(info.color));
        } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
            // no colour given: the text keeps the layout's
        }
        rankView.setVisibility(View.VISIBLE);
    }

    /** The room is in a PK (with the room of this id): the badge shows. */
    public void showPkRoomInfo(String id) {
        pkId = id;
        if (pkView != null) {
            pkView.setVisibility(TextUtils.isEmpty(id) ? View.GONE : View.VISIBLE);
        }
    }

    public void updateMagicButton(boolean open) {
        isGiftMagicOpen = open;
        if (magicButton != null) {
            magicButton.setImageLevel(open ? 0 : 1);
        }
    }

    /** Banners above the input: shown while the room has any. */
    public void updateInputBanners(List<NorraRiaRoomBanner.BannerItem> banners) {
        if (inputBannersView != null) {
            inputBannersView.setVisibility(banners == null || banners.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** The match banner: shown while the room has one. */
    public void updateLolBanners(NorraRiaRoomBanner banner) {
        if (lolBannerView != null) {
            lolBannerView.setVisibility(banner == null ? View.GONE : View.VISIBLE);
        }
    }

    /** The match countdown beside the input; empty hides it. */
    public void updateCountDownLoLInputBanner(String tip) {
        if (countdownView != null) {
            countdownView.setText(tip);
            countdownView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        }
    }

    /** (shown, text, status) of the voice link banner. */
    public void updateVoiceBanner(Triple<Boolean, String, Integer> banner) {
        if (voiceBannerView == null || banner == null) {
            return;
        }
        boolean shown = Boolean.TRUE.equals(banner.getFirst());
        voiceBannerView.setText(banner.getSecond());
        voiceBannerView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The gift just chosen shows on the gift button, popping in. */
    public void showGiftIconAnimation(String url) {
        if (giftIconView == null || TextUtils.isEmpty(url)) {
            return;
        }
        giftIconView.setImageURI(Uri.parse(url));
        giftIconView.setScaleX(0.5f);
        giftIconView.setScaleY(0.5f);
        giftIconView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    @Override
    protected void onRefresh2(int times, long interval, boolean force) {
        super.onRefresh2(times, interval, force);
        if (backButton == null) {
            return;
        }
        if (force && basicActionCallback != null) {
            refreshByParams();
        }
        updatePlayingState();
        if (force || times < 0 || times % 20 == 0) {
            dateTimeView.setText(TimeFormat2.currentClockTime());
        }
        if (force || times < 0 || times % 6 == 0) {
            updateTipsTitle();
        }
    }

    /** Title, number, follow, magic, awards and online visibility from the player's params. */
    private void refreshByParams() {
        CharSequence title = basicActionCallback.getParam("bundle_key_player_params_live_room_title", "");
        titleView.setText(title);
        String number = basicActionCallback.getParam("bundle_key_player_params_live_room_number", "");
        roomNumberView.setText(number);
        updateFollowStatus(basicActionCallback.getParam("bundle_key_player_params_live_is_followed", false));
        updateMagicButton(basicActionCallback.getParam("bundle_key_player_params_live_gift_magic_open", true));
        boolean hideOnline = basicActionCallback.getParam("bundle_key_player_params_live_hide_online", false);
        onlineNumberView.setVisibility(hideOnline ? View.GONE : View.VISIBLE);
        int activityId = basicActionCallback.getParam("bundle_key_player_params_live_box_activity_id", 0);
        boolean finished = basicActionCallback.getParam("bundle_key_player_params_live_is_awards_finished", false);
        long left = basicActionCallback.getParam("bundle_key_player_params_live_awards_left_time", 0L);
        if (activityId > 0) {
            awardsButton.setText("");
            awardsButton.setBackgroundResource(R.drawable.ic_live_player_chest);
            awardsButton.setVisibility(View.VISIBLE);
        } else {
            awardsButton.setVisibility(finished ? View.GONE : View.VISIBLE);
            awardsButton.setText(formatAwardsTime(left));
        }
        danmakuButton.setImageLevel(basicActionCallback.isDanmakuOn() ? 0 : 1);
    }

    private String formatAwardsTime(long left) {
        if (left <= 0) {
            return BiliAccount.getInstance(AppHolder.getApplication()).isLoggedIn() ? "OPEN" : "--:--";
        }
        if (countdownFormat == null) {
            countdownFormat = new SimpleDateFormat("mm:ss", Locale.US);
            countdownFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return countdownFormat.format(left * 1000);
    }

    private void updatePlayingState() {
        if (basicActionCallback != null && playPauseButton != null) {
            playPauseButton.setText(basicActionCallback.isPlaying()
                    ? R.string.live_player_ctrl_pause : R.string.live_player_ctrl_play);
        }
    }

    /** The network (or the status the worker gives) and the background music state. */
    private void updateTipsTitle() {
        Context context = controlView.getContext();
        StringBuilder info = new StringBuilder();
        String status = networkStatusCallback != null ? networkStatusCallback.getNetworkName() : null;
        if (!TextUtils.isEmpty(status)) {
            info.append(status);
        } else {
            NetworkInfo networkInfo = NetworkUtils2.getActiveNetworkInfo(context);
            String name = networkInfo != null ? NetworkUtils5.getNetworkName(networkInfo) : null;
            if (networkInfo == null) {
                info.append(context.getString(R.string.xplayer_live_controller_title_network_disable));
            } else if (TextUtils.isEmpty(name)) {
                info.append(context.getString(R.string.xplayer_live_controller_title_network_un_know));
            } else {
                info.append(name.toUpperCase(Locale.US));
            }
        }
        if (backgroundActionCallback != null && backgroundActionCallback.isBackgroundMusicEnabled()) {
            info.append(" · ").append(context.getString(R.string.xplayer_live_options_title_background_music_enabled_233));
        }
        tipsTitleView.setText(info.toString());
    }

    public interface BasicActionCallback {
        void onBack();

        boolean isDanmakuOn();

        void togglePlay();

        boolean isPlaying();

        <T> T getParam(String key, T def);
    }

    public interface BackgroundActionCallback {
        boolean isBackgroundMusicEnabled();
    }

    public interface NetworkStatusCallback {
        String getNetworkName();
    }

    public interface QualityListener {
        /** The controller's quality label, for the worker to write the current quality in. */
        void onQualityClick(TextView label);

        /** The label was clicked: the quality panel opens at the anchor. */
        void onQualityAnchor(TextView label, View anchor);
    }
}
