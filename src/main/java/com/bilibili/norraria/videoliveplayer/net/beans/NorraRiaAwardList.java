package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;
import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

/** A live API answer (see LiveApiClient): one page of the user's awards (LiveAwardFragment). */
@Keep
public class NorraRiaAwardList {
    @JSONField(name = "list")
    public List<NorraRiaAward> mList;
}
