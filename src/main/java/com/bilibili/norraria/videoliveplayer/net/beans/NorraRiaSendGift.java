package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): a gift the viewer has sent, with the sender, the gift and
 * its count, its combo effect, the anchor it went to, the wallet after it and the fan medal that
 * it may have brought.
 */
@Keep
public class NorraRiaSendGift {
    @JSONField(name = "uid")
    public long mUserId;
    @JSONField(name = "uname")
    public String mUserName;
    @JSONField(name = "face")
    public String mFace;
    @JSONField(name = "gift_id")
    public long mGiftId;
    @JSONField(name = "num")
    public int mGiftNum;
    @JSONField(name = "price")
    public int mGiftPrice;
    @JSONField(name = "guard_level")
    public int mGuardLevel;
    @JSONField(name = "tag_image")
    public String mTagImage;
    @JSONField(name = "gift_action")
    public String mGiftAction;
    /** 0 when the gift's effects (combo, fly) may show. */
    @JSONField(name = "effect_block")
    public int mEffectBlock;
    @JSONField(name = "crit_prob")
    public int critProb;
    @JSONField(name = "gift_effect")
    public GiftEffect mGiftEffect;
    @JSONField(name = "send_master")
    public SendMaster sendMaster;
    @JSONField(name = "gold")
    public long goldBalance;
    @JSONField(name = "silver")
    public long silverBalance;
    @JSONField(name = "medal")
    public Medal medal;
    @JSONField(name = "fulltext")
    public String mFullText;
    @JSONField(name = "send_tips")
    public String sendTips;
    @JSONField(name = "extra")
    public Extra mExtra;

    /** The gift flies to the anchor unless its effects are blocked. */
    public boolean showGiftFlyAnimation() {
        return mEffectBlock == 0;
    }

    /** The combo the gift belongs to: its count so far. */
    @Keep
    public static class GiftEffect {
        @JSONField(name = "super_gift_num")
        public int mSuperGiftNum;
    }

    /** The anchor a studio room's gift went to. */
    @Keep
    public static class SendMaster {
        @JSONField(name = "uid")
        public long uid;
        @JSONField(name = "uname")
        public String uName;
    }

    /** The fan medal of the room: new (1) when this gift earned it. */
    @Keep
    public static class Medal {
        @JSONField(name = "new")
        public int mNew;
        @JSONField(name = "medal_name")
        public String mMedalName;
    }

    /** What the send brings beside the gift: the tip shown during a PK. */
    @Keep
    public static class Extra {
        @JSONField(name = "pk")
        public PkTip mPkTip;
    }

    @Keep
    public static class PkTip {
        @JSONField(name = "pk_gift_tips")
        public String pkGiftTips;
    }
}
