package tv.danmaku.bili.ui.main2.api;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.account.model.VipUserInfo;

import java.util.Locale;

/**
 * The signed-in user's own summary for the drawer (/x/v2/account/mine): profile, level and rank,
 * wallet, counts, VIP and answer status.
 */
@Keep
public class AccountMine {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "coin")
    public double coin;
    @JSONField(name = "bcoin")
    public double bcoin;
    @JSONField(name = "level")
    public int level;
    @JSONField(name = "rank")
    public int rank;
    /**
     * 1 while the account is banned, until end_time (seconds).
     */
    @JSONField(name = "silence")
    public int silence;
    @JSONField(name = "end_time")
    public long end_time;
    @JSONField(name = "answer_status")
    public int answerStatus;
    @JSONField(name = "audio_type")
    public int audioType;
    @JSONField(name = "dynamic")
    public long dynamic;
    @JSONField(name = "following")
    public long following;
    @JSONField(name = "follower")
    public long follower;
    @JSONField(name = "new_followers")
    public int newFollowers;
    @JSONField(name = "official_verify")
    @Nullable
    public OfficialVerify officialVerify;
    @JSONField(name = "pendant")
    @Nullable
    public Pendant pendant;
    @JSONField(name = "vip")
    @Nullable
    public VipUserInfo vip;
    @JSONField(name = "vip_section_v2")
    @Nullable
    public VipSectionV2 vipSectionV2;

    @Keep
    public static class Pendant {
        @JSONField(name = "image")
        public String image;
    }

    @Keep
    public static class VipSectionV2 {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "subtitle")
        public String subtitle;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "url")
        public String url;
    }

    /**
     * A member below rank 10000 has not passed the answer test yet.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isFormalAccount() {
        return rank >= 10000;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isEffectiveVip() {
        return vip != null && vip.isEffectiveVip();
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isEffectiveYearVip() {
        return vip != null && vip.isEffectiveYearVip();
    }

    /** A VIP in force whose theme is the little-VIP one. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isLittleVip() {
        return isEffectiveVip() && vip.getThemeType() == 1;
    }

    @Nullable
    @JSONField(serialize = false, deserialize = false)
    public String getLabelPath() {
        return vip == null ? null : vip.getLabelPath();
    }

    /**
     * The B-coin balance as shown, with at most two decimals.
     */
    public String bCoinStr(Context context) {
        if (bcoin == Math.floor(bcoin)) {
            return String.valueOf((long) bcoin);
        }
        return String.format(Locale.US, "%.2f", bcoin);
    }
}
