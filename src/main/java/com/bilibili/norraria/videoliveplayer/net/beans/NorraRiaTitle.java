package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): a live title (a badge picture shown beside a name). */
@Keep
public class NorraRiaTitle {
    @JSONField(name = "id")
    public String mId;
    @JSONField(name = "title_img")
    public String mTitleImg;
    @JSONField(name = "img_width")
    public int mImgWidth;
    @JSONField(name = "img_height")
    public int mImgHeight;
    /** 1 when the badge shimmers. */
    @JSONField(name = "is_shimmer")
    public int mIsShimmer;

    @JSONField(serialize = false)
    public String getTitleImg() {
        return mTitleImg;
    }

    @JSONField(serialize = false)
    public boolean isShimmer() {
        return mIsShimmer == 1;
    }
}
