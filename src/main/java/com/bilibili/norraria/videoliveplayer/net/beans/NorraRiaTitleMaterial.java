package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): a material that the title factory fuses into a title. */
@Keep
public class NorraRiaTitleMaterial {
    @JSONField(name = "id")
    public long mId;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "img")
    public String mImg;
    /** How many the user owns. */
    @JSONField(name = "num")
    public int mNum;
    /** The score that one of them adds. */
    @JSONField(name = "score")
    public long mScore;
    /** How many the user picked for the next fusion (kept on the page only). */
    @JSONField(serialize = false, deserialize = false)
    public int mSelectedNum;
}
