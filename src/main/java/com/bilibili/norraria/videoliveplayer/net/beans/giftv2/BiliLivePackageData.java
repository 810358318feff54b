package com.bilibili.norraria.videoliveplayer.net.beans.giftv2;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage;

import java.util.List;

/** A live API answer (see LiveApiClient). */
@Keep
public class BiliLivePackageData {
    /** The user's bag, one row a kind of gift. */
    @JSONField(name = "list")
    public List<NorraRiaPackage> mList;
}
