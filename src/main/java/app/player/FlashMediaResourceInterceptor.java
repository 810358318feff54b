/*
 * Resolves a media resource from a one-shot JSON payload stored in the resolve params' extras.
 * When that payload is absent, expired, malformed or unplayable, it falls back to the rest of the
 * resolver chain. resolve first takes the payload out of the extras. parseFlashResource then
 * validates the parallel quality lists, builds one PlayIndex per quality, attaches segment data
 * from file_info and an optional DASH description, and marks the current quality as resolved. Any
 * exception while parsing is logged and treated like a missing payload, so a bad payload leaves
 * normal resolution to the chain.
 */
package app.player;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.ArrayUtils;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.lib.media.resource.VodIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;

public class FlashMediaResourceInterceptor implements MediaResolver3 {
    /**
     * Held by reference, so clearing the payload in its extras is seen by every other holder of
     * the same params object.
     */
    private ResolveResourceParams resolveParams;

    public FlashMediaResourceInterceptor(ResolveResourceParams params) {
        resolveParams = params;
    }

    @Override
    public MediaResource resolve(ResolveContext context) throws ResolveException, InterruptedException {
        // Reading also clears the payload, so a later pass through this interceptor with the same
        // params falls straight through to the chain.
        String source = consumeFlashResource();
        MediaResource mediaResource = null;
        if (!TextUtils.isEmpty(source)) {
            try {
                mediaResource = parseFlashResource(resolveParams.mExpectedQuality, source);
            } catch (Exception e) {
                BLog.e("FlashMediaResourceInterceptor", "error when parse flash media resource", e);
            }
        }
        // A parsed resource that isPlayable rejects is handled like no payload: the request
        // continues down the chain with the unchanged params, player params and extra.
        if (mediaResource == null || !mediaResource.isPlayable()) {
            BLog.i("FlashMediaResourceInterceptor",  "flash video not available");
            return context.proceed(context.getParams(), context.getPlayerParams(), context.getExtra());
        }
        return mediaResource;
    }

    /**
     * Returns the stored payload, or an empty string when the key is missing, and overwrites it
     * with an empty string so it is used once. Returns null when params or its extras are null.
     */
    private String consumeFlashResource() {
        String mediaResource = null;
        if (resolveParams != null && resolveParams.mExtraParams != null) {
            mediaResource = resolveParams.mExtraParams.get("flash_media_resource", "");
            resolveParams.mExtraParams.set("flash_media_resource", "");
        }

        return mediaResource;
    }

    /**
     * Static so a payload can be parsed without an interceptor instance. Each rejection below
     * returns null rather than throwing, and the caller then resolves through the chain.
     */
    public static MediaResource parseFlashResource(int quality, String resource) {
        BLog.i("FlashMediaResourceInterceptor",  "parse flash media resource: " + resource);
        if (TextUtils.isEmpty(resource)) {
            return null;
        }
        Object obj = JSON.parse(resource);
        if (!(obj instanceof JSONObject)) {
            return null;
        }
        JSONObject root = (JSONObject) obj;
        // expire_time is compared against the current time in whole seconds, and zero or a missing
        // value means no expiry. Example: expire_time 1000 with now at 1000 already counts as
        // expired, because the test is now >= expireTs.
        long expireTs = root.getLongValue("expire_time");
        if (expireTs > 0) {
            long now = System.currentTimeMillis() / 1000;
            if (now >= expireTs) {
                return null;
            }
        }

        root.getIntValue("fnver");
        int fnval = root.getIntValue("fnval");
        Application appContext = BiliContext.getApplication();
        // If the payload was built for the free-data flag while free data is ordered, the network
        // is a carrier network and free data is active, the payload is dropped so the chain
        // resolves normally.
        if (fnval == NetworkFlags.FLAG_FREE_DATA && FreeDataPlayerUtils.isAnyFreeDataOrder(appContext) && FreeDataPlayerUtils.isCarrierNetwork() && FreeDataPlayerUtils.isFreeDataActive(appContext)) {
            return null;
        }
        boolean hasPaidFeature = root.getBooleanValue("video_project");
        JSONArray qualities = root.getJSONArray("support_quality");
        JSONArray formats = root.getJSONArray("support_formats");
        JSONArray descriptions = root.getJSONArray("support_description");
        JSONObject fileInfo = root.getJSONObject("file_info");
        // The three lists are read as parallel arrays indexed together below, so all must exist
        // and have equal length, and file_info must exist for parseSegments.
        if (qualities == null || formats == null || descriptions == null || fileInfo == null
                || qualities.size() != formats.size() || qualities.size() != descriptions.size()) {
            BLog.e("FlashMediaResourceInterceptor",  "resource formats not matched with qualities!");
            return null;
        }

        int qnCount = qualities.size();
        Integer[] qnArr = new Integer[qnCount];
        qualities.toArray(qnArr);
        String[] descArr = new String[qnCount];
        descriptions.toArray(descArr);
        String[] fmtArr = new String[qnCount];
        formats.toArray(fmtArr);

        // The current quality must be positive and listed in support_quality; otherwise no entry
        // could be marked as the resolved one.
        int currentQuality = root.getInteger("quality");
        if (currentQuality <= 0 || !ArrayUtils.contains(qnArr, currentQuality)) {
            BLog.e("FlashMediaResourceInterceptor",  "illegal quality: " + currentQuality + ",list:" + qualities.toString() + ",excepted quality: " + quality);
            return null;
        }

        // Copied into the resource as-is; its meaning is left to MediaResource.
        int disableMerging = root.getIntValue("no_rexcode");

        MediaResource mediaResource = new MediaResource();
        mediaResource.setNoRexcode(disableMerging);

        boolean hasSegments = false;
        String url = root.getString("url");
        List<Segment> segments = null;
        // Segments are read only when a top-level url exists. That url is written into the first
        // segment only, and later segments get no url from here.
        if (!TextUtils.isEmpty(url)) {
            // parse segments
            segments = parseSegments(currentQuality, fileInfo);
            if (segments != null && !segments.isEmpty()) {
                Segment segment = segments.get(0);
                segment.url = url;
                hasSegments = true;
            }
        }

        // parse dash
        boolean hasDash = false;
        // dash is a JSON string nested in the payload and is parsed with org.json because
        // DashResource.fromJson takes that type. A parse failure is logged and leaves hasDash
        // false.
        String dashStr = root.getString("dash");
        if (!TextUtils.isEmpty(dashStr)) {
            try {
                org.json.JSONObject dashObj = new org.json.JSONObject(dashStr);
                DashResource dashResource = new DashResource();
                dashResource.fromJson(dashObj);
                mediaResource.setDashResource(dashResource);
                hasDash = true;
            } catch (JSONException e) {
                BLog.e("FlashMediaResourceInterceptor",  "illegal parse fast dash info: " + dashStr);
            }
        }

        // idx ends as the position of the current quality in videoList, which is filled in reverse
        // of support_quality order. Example: qualities [80, 64, 32, 16] with current 64 found at i
        // = 1 gives idx = 4 - 1 - 1 = 2, and videoList is [16, 32, 64, 80].
        int idx = -1;
        VodIndex vodIndex = new VodIndex();
        for (int i = qnCount - 1; i >= 0; i--) {
            int id = qnArr[i];
            String format = fmtArr[i];
            String desc = descArr[i];
            PlayIndex playIndex = defaultPlayIndex();
            playIndex.description = desc;
            playIndex.quality = id;
            playIndex.typeTag = buildLuaUrl(format, String.valueOf(id));
            // With DASH data present, every entry is marked resolved, not only the current one.
            if (hasDash) {
                playIndex.isResolved = true;
                playIndex.parseTimestampMilli = System.currentTimeMillis();
                playIndex.videoProject = hasPaidFeature;
            }

            // Only the entry for the current quality receives the segments. A non-null list from
            // parseSegments always has at least one segment, and exactly one also sets singleUrl.
            if (id == currentQuality) {
                idx = qnCount - 1 - i;
                if (segments != null) {
                    playIndex.segments.addAll(segments);
                    if (segments.size() == 1) {
                        playIndex.singleUrl = segments.get(0).url;
                    }
                    playIndex.isResolved = true;
                    playIndex.parseTimestampMilli = System.currentTimeMillis();
                    playIndex.videoProject = hasPaidFeature;
                }
            }
            vodIndex.videoList.add(playIndex);
        }
        mediaResource.networkType = NetworkUtils4.getNetworkType(BiliContext.getApplication());
        // vodIndex and the resolved index are set only when the current quality produced an entry;
        // otherwise the resource carries no vodIndex.
        if (idx >= 0) {
            mediaResource.vodIndex = vodIndex;
            mediaResource.setResolvedIndex(idx);
        } else {
            BLog.e("FlashMediaResourceInterceptor",  "current quality not exist in quality list");
        }
        // The resource needs either segments with a url or a parsed DASH description. Otherwise
        // null makes resolve fall back to the chain.
        if (!hasSegments && !hasDash) {
            return null;
        }
        return mediaResource;
    }

    /**
     * Looks up file_info by the quality number as a string key; for example, quality 64 reads
     * file_info["64"].infos. Null is returned for empty file_info, a missing entry or empty infos.
     * A single part with non-positive timelength or filesize rejects the whole list. Durations and
     * sizes are narrowed to int.
     */
    private static List<Segment> parseSegments(int quality, @NonNull JSONObject fileInfo) {
        if (fileInfo.isEmpty()) {
            return null;
        }
        JSONObject obj = fileInfo.getJSONObject(String.valueOf(quality));
        if (obj == null) {
            return null;
        }
        JSONArray infos = obj.getJSONArray("infos");
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            JSONObject part = infos.getJSONObject(i);
            long timelength = part.getLong("timelength");
            long filesize = part.getLong("filesize");
            if (timelength <= 0 || filesize <= 0) {
                return null;
            }
            String ahead = part.getString("ahead");
            String vhead = part.getString("vhead");
            BLog.i("FlashMediaResourceInterceptor",  "read video head: " + vhead + ", " + ahead);
            Segment segment = new Segment();
            segment.duration = (int) timelength;
            segment.bytes = (int) filesize;
            segment.vheadUrl = vhead;
            segment.aheadUrl = ahead;
            segments.add(segment);
        }
        return segments;
    }
    /**
     * Builds the base entry for each quality: unresolved, with a validity of 60 * 60 * 1000 =
     * 3,600,000 ms, fastOpen on and fixed from and userAgent values. parseFlashResource then sets
     * the fields specific to each quality.
     */
    @NonNull
    private static PlayIndex defaultPlayIndex() {
        PlayIndex playIndex = new PlayIndex();
        playIndex.from = "vupload";
        playIndex.userAgent = "Acme Freedoooooom/MarkII";
        playIndex.availablePeriodMilli = 60 * 60 * 1000;
        playIndex.isResolved = false;
        playIndex.parseTimestampMilli = 0;
        playIndex.fastOpen = true;
        return playIndex;
    }
    /**
     * Joins format, a fixed middle token and quality with dots under a lua prefix. For example,
     * format mp4 and quality 64 give lua.mp4.<token>.64.
     */
    private static String buildLuaUrl(String format, String quality) {
        return String.format("lua.%1$s.%2$s.%3$s", format, "bili2api", String.valueOf(quality));
    }
}
