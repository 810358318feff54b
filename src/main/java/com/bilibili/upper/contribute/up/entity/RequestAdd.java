/*
 * Serializable request model carrying cover, title, text fields, type, videos, location, vote,
 * watermark and related ids, plus nested value types that QueryArchiveResponse also uses.
 * tagToList turns the comma-joined tag string into a list.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bilibili.upper.contribute.up.ui.ManuscriptEditFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class RequestAdd implements Serializable {
    public String cover;
    public String title;
    public int copyright;
    public String desc;
    public String dynamic;
    public String tag;//tags
    public long tid ;//typeId
    public List<ManuscriptEditFragment.Video> videos;
    public long open_elec;
    public String source;
    public long no_reprint;
    public long dtime;
    public PoiObject poi_object;
    public long mission_id ;
    public long[] follow_mids;
    /**
     * relation_from starts as the string "0" rather than null, so a request built without setting
     * it still carries a value.
     */
    public String relation_from = "0";
    public VoteBean vote;
    public String voteCfg;

    public long lottery_id;

    public int desc_format_id;
    public String poi_title;
    public int biz_from;
    public WaterMark watermark;

    @Keep
    public static class PoiObject implements Serializable, Cloneable{
        public ArrayList<AncestorsBean> ancestors;
        public String show_title;
        public long type;
        public String traceType;
        public String poi;
        public String show_distance;
        public String title;
        public LocationBean location;
        public long distance;
        public String address;
    }

    @Keep
    public static class AncestorsBean implements Serializable, Cloneable{
        public String poi;
        public long type;
    }

    @Keep
    public static class LocationBean implements Serializable, Cloneable{
        public double lat;
        public double lng;
    }

    /**
     * Splits tag on commas into a new mutable list, and returns null rather than an empty list
     * when tag is null or empty. For example, "a,b,,c" gives [a, b, "", c], because String.split
     * keeps inner empty strings, while "a,b," gives [a, b], because trailing empty strings are
     * dropped. Spaces next to commas are kept.
     */
    public List<String> tagToList() {
        List<String> tagList = null;
        // TextUtils.isEmpty checks for both null and zero length, so split is never called on a
        // null tag.
        if (!TextUtils.isEmpty(tag)) {
            String[] split = tag.split(",");
            tagList = new ArrayList<>();
            Collections.addAll(tagList, split);
        }
        return tagList;
    }

    @Keep
    public static class WaterMark implements Serializable, Cloneable {
        public long type;
        public long state;
        public int position;
    }

    @Keep
    public static class VoteBean implements Serializable, Cloneable {
        public int vote_id;
        public int top_for_reply;
        public String vote_title;
    }
}
