/*
 * Pairs a PlayIndex with one Segment, but only the Segment goes through JSON via
 * ResourceJsonUtils, so an object rebuilt with fromJson has a null playIndex.
 */
package com.bilibili.lib.media.resolver.params;

import app.player.ResourceJsonUtils;

import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentInfo {

    private PlayIndex playIndex;
    private Segment segment;

    public SegmentInfo(PlayIndex playIndex, Segment segment) {
        this.playIndex = playIndex;
        this.segment = segment;
    }

    public SegmentInfo() {

    }

    public PlayIndex getPlayIndex() {
        return playIndex;
    }

    public Segment getSegment() {
        return segment;
    }

    public String getPlayIndexName() {
        // Returns the index's from value, or an empty string when no PlayIndex was given, as after
        // the no-arg constructor plus fromJson.
        return playIndex == null ? "" : playIndex.from;
    }

    public String toJson() throws Exception {
        return ResourceJsonUtils.toJson(segment).toString();
    }

    public void fromJson(JSONObject json) throws JSONException {
        segment = (Segment)ResourceJsonUtils.fromJson(json, Segment.class);
    }


}
