package app.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.router.Router;

/**
 * What the following pages ask of the rest of the app through its router: music and floating-live
 * playback, sharing to chats, free data and the inline players' quality flag.
 */
public class FollowingRouteHelper {

    /**
     * The inline players' quality flag sent with a feed request: 1 on Wi-Fi or free data, else 0.
     */
    public static int getFlag(Context context) {
        return NetworkUtils2.isWifi(NetworkUtils2.getActiveNetworkInfo(context)) || isFollowingFreeData() ? 1 : 0;
    }

    public static boolean isFollowingFreeData() {
        Context context = BiliContext.application();
        return context != null && FreeDataManager.getInstance().isFreeNetwork(context);
    }

    public static boolean isMusicPlaying(Context context) {
        return MusicPlayerUtils.isMusicPlaying(context);
    }

    public static void stopMusic(Context context) {
        MusicPlayerUtils.stopMusic(context);
    }

    public static boolean isFloatLiveShown() {
        Object shown = Router.getGlobal().get("action://live/float-live/is-shown");
        return shown instanceof Boolean && (Boolean) shown;
    }

    public static void stopFloatLive() {
        Router.getGlobal().open("action://live/float-live/stop");
    }

    /**
     * Opens the music card's page, where the music plays.
     */
    public static void playMusicOutside(Context context, MusicCard card) {
        if (card != null && !TextUtils.isEmpty(card.schema)) {
            Router.getGlobal().withContext(context).open(card.schema);
        }
    }

    /** The up's charge center, where a deal's battery gain is spent. */
    public static void openChargeCenter(Context context) {
        Router.getGlobal().withContext(context).open("activity://uper/user_center/charge_center/");
    }

    /**
     * Opens the chat picker with the card's share extras.
     */
    public static void shareToIm(Context context, Bundle extras) {
        Router.getGlobal().withContext(context).withExtras(extras).open("action://im/share-to-im");
    }

    /**
     * Opens the chat that a share went to: a person's or a group's (1, 2), or the group list (0).
     */
    public static void shareTo(Context context, int where, long id) {
        if (where == 1 || where == 2) {
            Router.getGlobal().withContext(context).withExtra("conversation_type", where)
                    .withExtra("reciveid", id).open("activity://im/conversation/");
        } else if (where == 0) {
            Router.getGlobal().withContext(context).open("activity://im/my_group/");
        }
    }

    /**
     * The clip recorder with a clip's music chosen (bgmId); the recorder drives the device's
     * camera, and there is none here, so it says so (as ClipRouteActions' recorder page does).
     */
    public static void openBgmSelector(Context context, long bgmId) {
        ToastHelper.showShort(context, AppResources7.StringIds.clip_record_no_camera);
    }

    /** The clip recorder with a clip's sticker chosen (stickerId): no camera here, as above. */
    public static void openStickerSelector(Context context, long stickerId) {
        ToastHelper.showShort(context, AppResources7.StringIds.clip_record_no_camera);
    }
}
