/*
 * Sends analytics events for the membership screens through two channels. The older events go
 * through reportVipEvent to InfoEyesManager under one event id, with the event name, the type and
 * any message strings URL-encoded in that order. The rest go to EventReporter2 with dotted event
 * ids, some with a map of extra fields built fresh for each call. No state is kept between calls.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.HashMap;
import java.util.Map;

public class VipReporter {

    public static void reportOpenFailShow() {
        reportVipEvent("open_fail_show", "show");
    }

    //点击激活
    public static void reportVipActivateClick() {
        reportVipEvent("vip_activate_click", "click");
    }

    //vip激活展示
    public static void reportVipActivateShow() {
        reportVipEvent("vip_activate_show", "show");
    }

    //点击赠送
    public static void reportVipGivingClick() {
        reportVipEvent("vip_giving_click", "click");
    }

    public static void reportVipGivingShow() {
        reportVipEvent("vip_giving_show", "show");
    }

    //vip开通协议点击
    public static void reportOpenProtocolClick() {
        reportVipEvent("open_protocol_click", "click");
    }

    public static void reportVipTipShow(String message) {
        // The message is appended as a third encoded field after the name and type.
        reportVipEvent("vip_tip_show", "show", message);
    }

    public static void reportVipTipClick(String message) {
        reportVipEvent("vip_tip_click", "click", message);
    }

    public static void reportVipTipCloseClick(String message) {
        reportVipEvent("vip_tip_close_click", "click", message);
    }

    //点击购买大会员礼券
    public static void reportBuyVipCouponClick() {
        reportVipEvent("buy_vip_coupon_click", "click");
    }

    //VIP大礼券兑换点击
    public static void reportVipBigCouponRedeemClick() {
        // Unlike the methods above, this goes through EventReporter2 rather than the InfoEyes
        // path, and nothing is encoded.
        EventReporter2.reportClick(false, "vip.bigcoupon-choose.redeem-btn.0.click");
    }

    //VIP大礼券取消点击
    public static void reportVipBigCouponCancelClick() {
        EventReporter2.reportClick(false, "vip.bigcoupon-choose.cancel-btn.0.click");
    }

    public static void reportBannerClick(String bannerId, String bannerName) {
        Map<String, String> extra = new HashMap<>();
        extra.put("id", bannerId);
        extra.put("src_id", bannerName);
        // The banner name is sent under "src_id", the same key that reportBannerShow fills with
        // srcId.
        EventReporter2.reportClick(false, "vip.membership-purchase.banner.*.click", extra);
    }

    public static void reportBannerShow(String bannerId, String srcId) {
        Map<String, String> extra = new HashMap<>();
        extra.put("id", bannerId);
        extra.put("src_id", srcId);
        EventReporter2.reportShow(false, "vip.membership-purchase.banner.*.show", extra);
    }

    public static void reportFloatShow() {
        // Uses reportExposure, where the banner show above uses reportShow.
        EventReporter2.reportExposure(false, "vip.membership-purchase.float.0.show");
    }

    public static void reportFloatClick(String floatText) {
        Map<String, String> extra = new HashMap<>();
        extra.put("area", floatText);
        EventReporter2.reportClick(false, "vip.membership-purchase.float.all.click", extra);
    }

    private static void reportVipEvent(String event, String type, String... message) {
        // All events on this path share one event code; the name and the type tell them apart.
        sendInfoEyesEvent("000394", event, type, message);
    }

    private static void sendInfoEyesEvent(String eventCode, String event, String type,
                                          String... message) {
        // Parameters are percent-encoded before the report call.
        InfoEyesManager.getInstance().report(false, eventCode, encodeParams(event, type, message));
    }

    private static String[] encodeParams(String event, String type, String[] message) {
        // With no message, the result holds just the two encoded fields; a null message array also
        // takes this path.
        if (message == null || message.length == 0) {
            return new String[] {
                Uri.encode(event), Uri.encode(type)
            };
        }
        // For "vip_tip_show", "show" and the message "a b", the result is ["vip_tip_show", "show",
        // "a%20b"].
        String[] result = new String[2 + message.length];
        result[0] = Uri.encode(event);
        result[1] = Uri.encode(type);
        System.arraycopy(encodeAll(message), 0, result, 2, result.length - 2);
        return result;
    }

    private static String[] encodeAll(String[] array) {
        for (int i = 0; i < array.length; i++) {
            // Encodes in place, so an array passed explicitly as the varargs argument is also
            // changed for the caller.
            array[i] = Uri.encode(array[i]);
        }
        return array;
    }

    //大会员价放列表点击
    public static void reportBigPriceListClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.price-list.big.click");
    }

    public static void reportTvPriceListClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.price-list.tv.click");
    }

    //购买按钮
    public static void reportPayButtonClick(String month, String subType, String pType) {
        // Values go into the map as given; a HashMap accepts nulls, so a null month or type is
        // passed on as null.
        Map<String, String> extra = new HashMap<>();
        extra.put("month", month);
        extra.put("sub_type", subType);
        extra.put("p_type", pType);
        EventReporter2.reportClick(false, "vip.membership-purchase.pay-btn.0.click", extra);
    }

    //大会员弹窗
    public static void reportBigFailShow(String orderNo) {
        Map<String, String> extra = new HashMap<>();
        extra.put("order_no", orderNo);
        EventReporter2.reportShow(false, "vip.membership-purchase.dialog.big-fail.show", extra);
    }

    public static void reportTvFailShow(String orderNo) {
        Map<String, String> extra = new HashMap<>();
        extra.put("order_no", orderNo);
        EventReporter2.reportShow(false, "vip.membership-purchase.dialog.tv-fail.show", extra);
    }

    public static void reportBigSuccessClick(String text, String batch) {
        Map<String, String> extra = new HashMap<>();
        extra.put("btn_text", text);
        // The "follow" field is added only for a non-empty batch, while the button text is always
        // sent.
        if (!TextUtils.isEmpty(batch)) {
            extra.put("follow", batch);
        }
        EventReporter2.reportClick(false, "vip.membership-purchase.dialog.big-success.click", extra);
    }

    public static void reportTvSuccessClick(String text) {
        Map<String, String> extra = new HashMap<>();
        extra.put("btn_text", text);
        EventReporter2.reportClick(false, "vip.membership-purchase.dialog.tv-success.click", extra);
    }

    public static void reportTipShow() {
        EventReporter2.reportExposure(false, "vip.membership-purchase.tip.0.show");
    }

    public static void reportProtocolShow() {
        EventReporter2.reportExposure(false, "vip.membership-purchase.protocol.0.show");
    }

    public static void reportTipClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.tip.0.click");
    }

    public static void reportUnionListClick(String title) {
        Map<String, String> extra = new HashMap<>();
        extra.put("title", title);
        EventReporter2.reportClick(false, "vip.membership-purchase.union-list.all.click", extra);
    }

    public static void reportProtocolClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.protocol.0.click");
    }

    public static void reportCouponShow() {
        EventReporter2.reportExposure(false, "vip.membership-purchase.coupon.0.show");
    }

    public static void reportCouponClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.coupon.0.click");
    }

    /**
     * The two addition clicks differ only in the position segment of the event id, 1 or 2.
     */
    public static void reportAdditionOneClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.addition.1.click");
    }

    public static void reportAdditionTwoClick() {
        EventReporter2.reportClick(false, "vip.membership-purchase.addition.2.click");
    }

    public static void reportUnionListShow() {
        EventReporter2.reportExposure(false, "vip.membership-purchase.union-list.0.show");
    }

    public static void reportPrivilegeShow() {
        EventReporter2.reportExposure(false, "vip.membership-purchase.privilege.0.show");
    }
}
