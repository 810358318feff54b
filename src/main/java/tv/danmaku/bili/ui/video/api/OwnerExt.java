package tv.danmaku.bili.ui.video.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.account.model.VipExtraUserInfo;

import java.util.ArrayList;

/** What the detail tells of the video's owner beside the owner itself: fans, badges, live room, assistants. */
@Keep
public class OwnerExt {
    @JSONField(name = "fans")
    public long fans;
    @JSONField(name = "official_verify")
    public OfficialVerify officialVerify;
    @JSONField(name = "vip")
    public VipExtraUserInfo vipInfo;
    @JSONField(name = "live")
    public LiveExt liveExt;
    /** The mids of the owner's danmaku assistants. */
    @JSONField(name = "assists")
    public ArrayList<Long> assistsExt;

    /** The owner has a live room to open. */
    public boolean hasLive() {
        return liveExt != null && liveExt.roomId > 0;
    }
}
