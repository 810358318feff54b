/*
 * Static helpers for ad video playback that build PlayerParams from a VideoBean and decide, from
 * network type and free-data status, whether an ad may play. buildPlayerParams resolves a video
 * either by its direct URL or by cid, avid, page and source. When no video is given it falls back
 * to -1 ids and an empty source. The network checks combine NetworkUtils2, NetworkMonitor and
 * FreeDataPlayerUtils.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import tv.danmaku.biliplayer.context.base.DanmakuParams;
import com.bilibili.adcommon.basic.model.VideoBean;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;

public class AdPlayerParamsFactory {

    @NonNull
    public static PlayerParams buildPlayerParams(@Nullable VideoBean video) {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new DanmakuParams());
        String coverUrl = "";
        int videoPos = 0;

        if (video != null) {
            // A non-empty URL takes priority: it is stored as the vid with the source from_url,
            // and the cid, avid and page fields are left unset.
            if (!TextUtils.isEmpty(video.getUrl())) {
                params.videoParams.getResolveParams().mVid = video.getUrl();
                params.videoParams.getResolveParams().mFrom = "from_url";
            } else {
                params.videoParams.getResolveParams().mCid = video.getCid();
                params.videoParams.getResolveParams().mAvid = video.getAvid();
                params.videoParams.getResolveParams().mPage = video.getPage();
                params.videoParams.getResolveParams().mFrom = video.getFrom();
            }
            coverUrl = video.getCover();
            videoPos = video.position;
        } else {
            params.videoParams.getResolveParams().mCid = -1L;
            params.videoParams.getResolveParams().mAvid = -1L;
            params.videoParams.getResolveParams().mPage = -1;
            params.videoParams.getResolveParams().mFrom = "";
        }

        // Cover and position go into the ParamsBundle only when present, so an empty cover or a
        // position of 0 or less is skipped.
        ParamsBundle bindle = ParamsBundle.fromParams(params);
        if (!TextUtils.isEmpty(coverUrl)) {
            bindle.putSerializable("bundle_key_player_params_ad_video_cover", coverUrl);
        }
        if (videoPos > 0) {
            bindle.putSerializable("bundle_key_player_params_ad_video_position", Integer.valueOf(videoPos));
        }
        return params;
    }

    public static boolean isFreeDataAllowed(Context context, boolean fromConnect) {
        // Both the fromConnect flag and isAdNetworkAllowed must hold.
        return fromConnect && isAdNetworkAllowed(context);
    }


    public static boolean isFreeDataEnabled() {
        return AdSwitches.isFreeDataAutoPlayEnabled();
    }

    public static boolean isAdNetworkAllowed(Context context) {
        // Requires being online according to NetworkMonitor, and also either a mobile network or
        // an active free-data carrier network.
        return (NetworkUtils2.isMobileNetwork(NetworkUtils2.getActiveNetworkInfo(context)) || isFreeDataNetwork(context))
                && NetworkMonitor.getInstance().isOnlineNetwork();
    }

    public static boolean isFreeDataNetwork(Context context) {
        return isFreeDataEnabled() && FreeDataPlayerUtils.isFreeDataActive(context)
                && FreeDataPlayerUtils.isCarrierNetwork()
                && FreeDataPlayerUtils.isAnyFreeDataOrder(context);
    }

    public static boolean hasPlayableVideo(@Nullable FeedAdInfo ad) {
        // A cover is always required, and a URL alone then makes the video playable. Without a
        // URL, avid, cid and page must all be 0 or more and from must be non-empty: avid 10, cid
        // 20, page 0 with from set gives true, while page -1 gives false.
        if (ad == null || ad.extra == null || ad.extra.card == null || ad.extra.card.video == null)
            return false;
        VideoBean bean = ad.extra.card.video;
        if (TextUtils.isEmpty(bean.getCover())) return false;
        if (!TextUtils.isEmpty(bean.getUrl())) return true;
        return !(bean.getAvid() <= -1 || bean.getCid() <= -1 || bean.getPage() <= -1 || TextUtils.isEmpty(bean.getFrom()));
    }

    public static boolean isVideoCard(int cardType) {
        return 27 == cardType;
    }

    public static boolean isFreeDataPlayable(Context context) {
        // True off any carrier network; on a carrier network, true only when free data is active
        // and there is a free-data order.
        return (FreeDataPlayerUtils.isFreeDataActive(context) && FreeDataPlayerUtils.isCarrierNetwork() && FreeDataPlayerUtils.isAnyFreeDataOrder(context)) || !FreeDataPlayerUtils.isCarrierNetwork();
    }

}
