package com.bilibili.multitypeplayer.domain.playpage.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.multitypeplayer.api.SocializeInfo;
import com.bilibili.multitypeplayer.utils.AudioFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * One item's detail (medialist/gateway/base/resource/info): what the play page shows under the
 * player. Pages are numbered from 1.
 */
@Keep
public class MultitypeDetail {
    public long id;
    public int type;
    public String title;
    public String cover;
    public String intro;
    public String link = "";
    public long pubtime;
    public int tid;
    public List<PageExtra> pages = new ArrayList<>();
    public UpperExtra upper = new UpperExtra();
    @JSONField(name = "cnt_info")
    public SocializeInfo socializeInfo = new SocializeInfo();
    public CoinExtra coin = new CoinExtra();
    /** like_state: 1 liked, -1 disliked, 0 neither; fav_state: 1 in a folder of the user's. */
    @JSONField(name = "like_state")
    public int likeState;
    @JSONField(name = "fav_state")
    public int favState;
    @JSONField(serialize = false, deserialize = false)
    public int currentPage = 1;

    public boolean isAudio() {
        return AudioFlags.isAudioType(type);
    }

    public boolean isVideo() {
        return AudioFlags.isVideoType(type);
    }

    public boolean isLike() {
        return likeState == 1;
    }

    public boolean isDislike() {
        return likeState == -1;
    }

    public boolean isFavorited() {
        return favState == 1;
    }

    public void upLike() {
        likeState = 1;
        socializeInfo.thumb_up++;
    }

    public void downLike() {
        likeState = 0;
        if (socializeInfo.thumb_up > 0) socializeInfo.thumb_up--;
    }
}
