/*
 * Top-level data for the purchase panel: user info, coupon, tip, two price lists, privileges and
 * pay channel data in string-keyed maps, linked memberships, the floating popup, and three integer
 * switches.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

@Keep
public class VipPanelInfo {

    @JSONField(name = "user_info")
    public VipUserInfo vipUserInfo;
    @JSONField(name = "coupon")
    public VipCouponWithTip couponInfo;
    @JSONField(name = "tip_info")
    public VipBroadcastTipInfo vipBroadcastTipInfo;
    @JSONField(name = "price_list")
    public List<VipProductItemInfo> priceList;
    @JSONField(name = "tv_price_list")
    public List<VipProductItemInfo> tvPriceList;
    @JSONField(name = "privileges")
    public Map<String, VipPrivilegeInfo> privilege;
    @JSONField(name = "associate_vips")
    public List<VipCombineMemberInfo> combineVipList;
    @JSONField(name = "channel_data")
    public Map<String, VipPayChannelInfo> channelData;
    @JSONField(name = "coupon_switch")
    public int couponSwitch;//1 打开，0 关闭
    @JSONField(name = "float_info")
    public VipFloatInfo floatInfo;
    @JSONField(name = "give_switch")
    public int giveSwitch;
    @JSONField(name = "code_switch")
    public int codeSwitch;

    /**
     * The serialize and deserialize flags keep this method out of JSON. Any value other than
     * exactly 1, including a missing key that leaves 0, counts as closed.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean couponSwitchOpen() {
        return couponSwitch == 1;
    }
}
