/*
 * Holds the headline statistics for the creator home: fan, comment, play, like and dm counts, each
 * with a matching _last value, plus arcs kept as a string. Every field carries an explicit JSON
 * name, so Java field names can change without breaking binding.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MainStat {

    @JSONField(name = "fan")
    public long fan;

    @JSONField(name = "comment")
    public long comment;

    @JSONField(name = "play")
    public long play;

    @JSONField(name = "like")
    public long like;

    @JSONField(name = "dm")
    public long dm;

    @JSONField(name = "arcs")
    public String arcs;

    @JSONField(name = "fan_last")
    public long fanLast;

    @JSONField(name = "comment_last")
    public long commentLast;

    @JSONField(name = "play_last")
    public long playLast;

    @JSONField(name = "like_last")
    public long likeLast;

    @JSONField(name = "dm_last")
    public long dmLast;

}
