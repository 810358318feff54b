/*
 * Holds the timing and topic fields of a JSON message bound by fastjson: four long times
 * (pk_pre_time, pk_start_time, pk_end_time, end_time), an int count_down and a pk_topic string.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PKPreEntity {
    @JSONField(name = "pk_pre_time")
    public long pkPreTime;
    @JSONField(name = "pk_start_time")
    public long pkStartTime;
    @JSONField(name = "pk_end_time")
    public long pkEndTime;
    @JSONField(name = "end_time")
    public long endTime;
    /**
     * countDown is an int while the four times are longs; each keeps 0 when its key is missing.
     */
    @JSONField(name = "count_down")
    public int countDown;
    @JSONField(name = "pk_topic")
    public String pkTopic;

    @Override
    public String toString() {
        return "PKPreEntity{" +
                "countDown=" + countDown +
                ", pkTopic='" + pkTopic + '\'' +
                ", pkPreTime=" + pkPreTime +
                ", pkStartTime=" + pkStartTime +
                ", pkEndTime=" + pkEndTime +
                ", endTime=" + endTime +
                '}';
    }
}
