package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The socket's hour-rank award (HOUR_RANK_AWARDS): who topped the hour's ranking, the text shown,
 * the rank's picture and how many seconds the award dialog stays.
 */
@Keep
public class NorraRiaHourRankAwards implements Serializable {
    /** The message action of an award for topping every area's ranking: the only one shown. */
    public static final String ALL_TOP_ACTION = "all_top";

    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "content")
    public String content;
    /** The rank's picture. */
    @JSONField(name = "rank_desc")
    public String rankDesc;
    /** Seconds the dialog stays; null keeps the default. */
    @JSONField(name = "life_cycle")
    public Long lifeCycle;
}
