package com.bilibili.lib.media.resolver.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What to resolve: the video's cid, where it comes from, the quality and type tag asked for, and
 * the playurl API's format version and value. Crosses to the resolver's process as JSON.
 */
public class ResolveMediaResourceParams {

    private long cid;
    private int expectedQuality;
    private String expectedTypeTag;
    private String from;
    private boolean download;
    private int fnVer;
    private int fnVal;
    private String session;
    private boolean fromPlayer;

    public ResolveMediaResourceParams() {
    }

    public ResolveMediaResourceParams(long cid, int expectedQuality, String expectedTypeTag, String from,
                                      boolean download, int fnVer, int fnVal) {
        this.cid = cid;
        this.expectedQuality = expectedQuality;
        this.expectedTypeTag = expectedTypeTag;
        this.from = from;
        this.download = download;
        this.fnVer = fnVer;
        this.fnVal = fnVal;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getExpectedQuality() {
        return expectedQuality;
    }

    public String getExpectedTypeTag() {
        return expectedTypeTag;
    }

    public void setExpectedTypeTag(String expectedTypeTag) {
        this.expectedTypeTag = expectedTypeTag;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The resolver to use is chosen by where the video comes from.
     */
    public String getType() {
        return from;
    }

    public boolean isDownload() {
        return download;
    }

    public int getFnVer() {
        return fnVer;
    }

    public int getFnVal() {
        return fnVal;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * The play session sent with the request; the projection (v2) endpoint takes none.
     */
    public String getSession(boolean projection) {
        return projection ? null : session;
    }

    public void setFromPlayer(boolean fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public ResolveMediaResourceParams copy() {
        ResolveMediaResourceParams copy = new ResolveMediaResourceParams(cid, expectedQuality, expectedTypeTag,
                from, download, fnVer, fnVal);
        copy.session = session;
        copy.fromPlayer = fromPlayer;
        return copy;
    }

    public String toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("cid", cid);
        json.put("expected_quality", expectedQuality);
        json.put("expected_type_tag", expectedTypeTag);
        json.put("from", from);
        json.put("download", download);
        json.put("fnver", fnVer);
        json.put("fnval", fnVal);
        json.put("session", session);
        json.put("from_player", fromPlayer);
        return json.toString();
    }

    public void fromJson(JSONObject json) throws JSONException {
        cid = json.optLong("cid");
        expectedQuality = json.optInt("expected_quality");
        expectedTypeTag = json.optString("expected_type_tag", null);
        from = json.optString("from", null);
        download = json.optBoolean("download");
        fnVer = json.optInt("fnver");
        fnVal = json.optInt("fnval");
        session = json.optString("session", null);
        fromPlayer = json.optBoolean("from_player");
    }
}
