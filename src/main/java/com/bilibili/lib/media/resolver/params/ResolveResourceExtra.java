package com.bilibili.lib.media.resolver.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the playurl request carries beside the video: the archive and episode it belongs to, the
 * page's tracking ids, and the network's and the caller's switches (carrier free data, forced host,
 * 4K, projection, cache use). Crosses to the resolver's process as JSON.
 */
public class ResolveResourceExtra {

    private long avid;
    private long episodeId;
    private long seasonId;
    private String rawVid;
    private String spmid;
    private String fromSpmid;
    private boolean unicomFree;
    private boolean forceHost;
    private boolean fourK;
    private boolean projection;
    private boolean alternative;
    private boolean cacheSkipped;

    public long getAvid() {
        return avid;
    }

    public void setAvid(long avid) {
        this.avid = avid;
    }

    public long getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(long episodeId) {
        this.episodeId = episodeId;
    }

    /** The season (bangumi) the episode belongs to. */
    public long getBangumiId() {
        return seasonId;
    }

    public void setBangumiId(long seasonId) {
        this.seasonId = seasonId;
    }

    public String getRawVid() {
        return rawVid;
    }

    public void setRawVid(String rawVid) {
        this.rawVid = rawVid;
    }

    public String getSpmid() {
        return spmid;
    }

    public void setSpmid(String spmid) {
        this.spmid = spmid;
    }

    public String getFromSpmid() {
        return fromSpmid;
    }

    public void setFromSpmid(String fromSpmid) {
        this.fromSpmid = fromSpmid;
    }

    public boolean isUnicomFree() {
        return unicomFree;
    }

    /** Whether the carrier's free data covers this play. */
    public void setFreeData(boolean free) {
        this.unicomFree = free;
    }

    public boolean isForceHost() {
        return forceHost;
    }

    public void setForceHost(boolean forceHost) {
        this.forceHost = forceHost;
    }

    public boolean isFourK() {
        return fourK;
    }

    public void setSupport4K(boolean fourK) {
        this.fourK = fourK;
    }

    public boolean isProjection() {
        return projection;
    }

    public void setProjection(boolean projection) {
        this.projection = projection;
    }

    public boolean isAlternative() {
        return alternative;
    }

    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }

    public boolean isCacheSkipped() {
        return cacheSkipped;
    }

    public void setCacheSkipped(boolean cacheSkipped) {
        this.cacheSkipped = cacheSkipped;
    }

    public String toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("avid", avid);
        json.put("episode_id", episodeId);
        json.put("season_id", seasonId);
        json.put("raw_vid", rawVid);
        json.put("spmid", spmid);
        json.put("from_spmid", fromSpmid);
        json.put("unicom_free", unicomFree);
        json.put("force_host", forceHost);
        json.put("fourk", fourK);
        json.put("projection", projection);
        json.put("alternative", alternative);
        json.put("cache_skipped", cacheSkipped);
        return json.toString();
    }

    public void fromJson(JSONObject json) throws JSONException {
        avid = json.optLong("avid");
        episodeId = json.optLong("episode_id");
        seasonId = json.optLong("season_id");
        rawVid = json.optString("raw_vid", null);
        spmid = json.optString("spmid", null);
        fromSpmid = json.optString("from_spmid", null);
        unicomFree = json.optBoolean("unicom_free");
        forceHost = json.optBoolean("force_host");
        fourK = json.optBoolean("fourk");
        projection = json.optBoolean("projection");
        alternative = json.optBoolean("alternative");
        cacheSkipped = json.optBoolean("cache_skipped");
    }
}
