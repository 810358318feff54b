/*
 * Builds the MediaResource for a live stream, either from a play URL passed in through the player
 * params or from a play-URL request to the live API. resolve2 tries the passed-in URL first. It
 * then makes a network request when that gave nothing, or when the network type differs from the
 * one stored with the params and the new-flow switch is on. A successful response becomes a
 * resource through resourceFromDurls, which takes one line as the main URL and the others as
 * backups. Both paths share buildPlayIndex for the single-segment play index, and quality data
 * from the response is written back into the params for the next call.
 */
package app.player;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.StringUtils;
import com.bilibili.norraria.blps.core.business.AbTestSwitch;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.PlayerCodecConfig;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.lib.media.resource.VodIndex;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.api.BiliApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import tv.danmaku.android.log.BLog;

public class LiveMediaResourceResolver implements MediaResolver {
    private final String logTag = "LiveMediaResourceResolver";

    @Nullable
    @Override
    public MediaResource resolve2(Context context, @Nullable PlayerParams pp, int retryTimes) throws ResolveException {
        // With no params there is nothing to resolve; PlayerContextResolver treats a null result
        // as a failed attempt and retries.
        if (pp == null) return null;
        ResolveResourceParams params = pp.videoParams.getResolveParams();

        MediaResource resourceFromUrl = null;

        ParamsAccessor accessor = ParamsAccessor.create(pp);
        String key = accessor.getParam("bundle_key_player_params_live_up_session_tracker_key", "");
        int ptype = accessor.getParam("bundle_key_player_params_live_url_ptype", 0);
        // Bit 2 of the ptype sent with the request is forced on when the IJK option is enabled,
        // keeping any bits already set; for example, a stored ptype of 1 becomes 3.
        if (BiliContext.getApplication() != null && PlayerConfig2.isIjkOptionEnabled(BiliContext.getApplication())) {
            ptype |= 2;
        }

        final String live_play_url = accessor.getParam("bundle_key_player_params_live_play_url", "");
        final int oldNetworkState = accessor.getParam("bundle_key_player_params_live_net_work_state", -1);

        // use the play url passed in with the params, if any
        if (!FreeDataUtils.isFreeDataNetworkActive(context) && !TextUtils.isEmpty(live_play_url) && pp.videoParams.mMediaResource == null) {
            SessionTrackerManager.getInstance().reportWillRequestPlayerUrl(key, true);
            // The stored network state is passed as the package support type and ends up in the
            // resource's columnRuntime.
            resourceFromUrl = resourceFromUrl(oldNetworkState, live_play_url);
            if (resourceFromUrl != null) {
                SessionTrackerManager.getInstance().reportDidRequestPlayerUrl(key);
            }
        }

        final int networkState = NetworkUtils4.getNetworkType(context);
        // A change of network type only forces a fresh request when the A/B switch for the new
        // flow is on; otherwise a resource built from the passed-in URL is returned as is.
        final boolean isNetworkChange = networkState != oldNetworkState && AbTestSwitch.instance.isUseNewFfFlow();
        // A quality stored by an earlier response takes precedence over the expected quality from
        // the resolve params.
        int currentQn = accessor.getParam("bundle_key_player_params_live_player_current_quality", params.mExpectedQuality);
        if (null == resourceFromUrl || isNetworkChange) {
            try {
                Response<GeneralResponse<LivePlayerInfo>> biliResponse;
                SessionTrackerManager.getInstance().reportWillRequestPlayerUrl(key, false);
                LiveFirstFrameTracker mTracker = LiveFirstFrameTracker.getInstance();
                // start and during time only the API call, in elapsed real time, for the play-url
                // report below.
                long start = SystemClock.elapsedRealtime();
                if (mTracker != null) {
                    mTracker.markPlayViewReady();
                }
                BLog.i(logTag, "request play url  cid = " + params.mCid);
                // Once an earlier response has stored a non-empty quality description, getPlayUrl
                // is used; before that, the legacy call is used. Both send the free-data flags as
                // "1" or null and HTTPS as 1 or 0.
                if (hasQualityDescription(accessor)) {
                    biliResponse = LivePlayerApi.getInstance().getPlayUrl(params.mCid, currentQn, FreeDataUtils.isFreeDataNetworkActive(context) ? "1" : null, FreeDataUtils.isTelecomFreeData(context) ? "1" : null,
                            params.mEnablePlayUrlHttps ? 1 : 0, ptype);
                } else {
                    biliResponse = LivePlayerApi.getInstance().getPlayUrlLegacy(params.mCid, currentQn, FreeDataUtils.isFreeDataNetworkActive(context) ? "1" : null, FreeDataUtils.isTelecomFreeData(context) ? "1" : null,
                            params.mEnablePlayUrlHttps ? 1 : 0, ptype);
                }
                long during = SystemClock.elapsedRealtime() - start;
                if (mTracker != null) {
                    mTracker.markFrameShown();
                }
                int mCode = biliResponse.code();
                String mMessage = biliResponse.message();
                long roomId = accessor.getParam("bundle_key_player_params_live_room_id", 0L);
                int playerType = accessor.getParam("bundle_key_player_params_live_player_type", 1);
                int jumpFrom = accessor.getParam("bundle_key_player_params_live_jump_from", 0);
                long parentAreaId = accessor.getParam("bundle_key_player_params_live_parent_area_id", 0L);
                LivePlayerInfo infos = biliResponse.body() == null ? null : biliResponse.body().data;
                // A missing body, missing data or empty line list counts as failure, the same as a
                // thrown error.
                if (null != infos && infos.mDurlList != null && !infos.mDurlList.isEmpty()) {
                    int index = accessor.getParam("bundle_key_player_params_live_player_current_line", 0);
                    if (index < 0) index = 0;
                    if (index >= infos.mDurlList.size()) index = index % infos.mDurlList.size();
                    // Here the current network type, not the stored one, goes into columnRuntime.
                    resourceFromUrl = resourceFromDurls(index, NetworkUtils4.getNetworkType(context), infos.mDurlList);
                    String play_url = infos.mDurlList.get(index).mPlayUrl;
                    SessionTrackerManager.getInstance().reportDidRequestPlayerUrlWithResult(key, mCode, mMessage, play_url, false, params.mFrom);
                    reportPlayUrlTime(mCode, during, roomId, playerType, play_url, jumpFrom, parentAreaId);
                    // The current quality is first written from mCurrentQuality, then overwritten
                    // with mCurrentQN when a quality description comes back. Storing that
                    // description also switches the next request to getPlayUrl.
                    accessor.setSerializable("bundle_key_player_params_live_player_current_quality", infos.mCurrentQuality);
                    accessor.setSerializable("bundle_key_player_params_live_player_quality_list", infos.mAcceptQualityList);
                    if (infos.mQualityDescription != null && infos.mQualityDescription.size() > 0) {
                        accessor.setSerializable("bundle_key_player_params_live_player_quality_description", infos.mQualityDescription);
                        accessor.setSerializable("bundle_key_player_params_live_player_current_quality", infos.mCurrentQN);
                    }
                } else {
                    resourceFromUrl = null;
                }
            } catch (BiliApiException e) {
                ErrorLogger2.log(e);
                resourceFromUrl = null;
            } catch (BiliApiParseException e) {
                ErrorLogger2.log(e);
                resourceFromUrl = null;
            } catch (IOException e) {
                ErrorLogger2.log(e);
                resourceFromUrl = null;
            } catch (Exception e) {
                ErrorLogger2.log(e);
                resourceFromUrl = null;
            }

            if (resourceFromUrl != null) {
                BLog.i(logTag, "request play url success  cid = " + params.mCid);
            } else {
                BLog.i(logTag, "request play url failed  cid = " + params.mCid);
            }
        }
        return resourceFromUrl;
    }

    /**
     * True when an earlier response stored a non-empty quality description in the params.
     */
    private boolean hasQualityDescription(ParamsAccessor accessor) {
        ArrayList mQualityDescription =
                accessor.getParam("bundle_key_player_params_live_player_quality_description", null);
        return mQualityDescription != null && mQualityDescription.size() > 0;
    }

    /**
     * Wraps a single URL in a MediaResource with no codec hint (-1); an empty URL yields null.
     */
    @Nullable
    public MediaResource resourceFromUrl(int packageSupportType, String playUrl) {
        if (StringUtils.isEmpty(playUrl)) {
            return null;
        }
        PlayIndex playIndex = buildPlayIndex(playUrl, -1);
        MediaResource resource = new MediaResource(playIndex);
        resource.columnRuntime = packageSupportType;
        return resource;
    }

    /**
     * Callers must keep index inside durlList, because get(index) runs before any bounds check.
     * The method returns null when the list is empty, the chosen entry is null or its URL is
     * empty.
     */
    @Nullable
    public MediaResource resourceFromDurls(int index, int packageSupportType, List<LivePlayerInfo.DurlInfo> durlList) {
        if (null == durlList || durlList.isEmpty() || durlList.get(index) == null) return null;
        String playUrl = durlList.get(index).mPlayUrl;
        // Only bit 2 of streamType is kept, so the codec id handed on is either 0 or 2.
        int ffType = durlList.get(index).streamType & 2;
        if (TextUtils.isEmpty(playUrl)) return null;

        MediaResource resource = new MediaResource();

        VodIndex vodIndex = new VodIndex();
        resource.vodIndex = vodIndex;

        PlayIndex playIndex = buildPlayIndex(playUrl, ffType);

        // the other lines serve as backup urls
        if (durlList.size() > 0) {
            ArrayList<String> backUpUrls = new ArrayList<>();

            // Every other entry with a non-empty URL becomes a backup, in list order; for example,
            // with lines A, B and C and index 1, the backups are A and C.
            for (int i = 0; i < durlList.size(); i++) {
                if (i == index) continue; // escape same index
                LivePlayerInfo.DurlInfo playUrlItem = durlList.get(i);
                if (playUrlItem != null && !TextUtils.isEmpty(playUrlItem.mPlayUrl)) {
                    backUpUrls.add(playUrlItem.mPlayUrl);
                }
            }
            // segments.get(0) is the single segment that buildPlayIndex added for the main URL.
            playIndex.segments.get(0).backupUrls = backUpUrls;
        }

        vodIndex.videoList.add(playIndex);
        resource.columnRuntime = packageSupportType;
        return resource;
    }

    /**
     * Creates a play index already marked resolved, holding one segment for the URL with zero size
     * and duration, and set to play through the IJK player with its media codec off.
     */
    private PlayIndex buildPlayIndex(@NonNull String playUrl, int videoCodec) {
        PlayIndex playIndex = new PlayIndex();
        playIndex.typeTag = "lua.mp4.bapi.2";
        playIndex.isStub = false;
        playIndex.pseudoBitrate = 0L;

        // Segment
        Segment segment = new Segment();
        segment.bytes = 0;
        segment.duration = 0;
        segment.url = playUrl;
        playIndex.segments.add(segment);

        // player core
        playIndex.userAgent = "Bilibili Freedoooooom/MarkII";
        playIndex.isResolved = true;
        PlayerCodecConfig config = new PlayerCodecConfig();
        config.useIjkMediaCodec = false;
        config.player = PlayerCodecConfig.Player.IJK_PLAYER;
        playIndex.playerCodecConfigs.add(config);

        // other
        playIndex.from = "live";
        playIndex.singleUrl = playUrl;
        playIndex.parseTimestampMilli = 0;
        // 3000 * 1000 ms is 3,000,000 ms, which is 50 minutes.
        playIndex.availablePeriodMilli = 3000 * 1000;
        playIndex.localProxyType = 0;
        playIndex.videoCodecId = videoCodec;

        return playIndex;
    }

    /**
     * Sends the timing report only when the request took a measurable time and a play URL exists;
     * a duration of 0 ms or an empty URL sends nothing.
     */
    private void reportPlayUrlTime(int mCode, long during, long roomId, int playerType, @Nullable String mirror,
                                   int jumpFrom, long parentAreaId) {
        if (during > 0 && !TextUtils.isEmpty(mirror)) {
            new PlayerStatusReport.Builder()
                    .setSessionId("live_playurl_end")
                    .setUserId(String.valueOf(301))
                    .setRoomId(roomId)
                    .setPlatform(playerType)
                    .setSourceType(mirror)
                    .setNetworkType(BiliConfig.getChannel())
                    .setDeviceType(jumpFrom)
                    .setModel(mCode)
                    .setTimestamp(during)
                    .setScreen(parentAreaId)
                    .build()
                    .report();
        }
    }

}
