/*
 * Holds the fields of an agreement-signing result delivered as a Bundle, each kept as the raw
 * string read from its snake_case key.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.os.Bundle;
import android.support.annotation.Keep;

/**
 * 支付宝签约结果码
 */
@Keep
public class AliSignResult {
    public String agreementNo;
    public String alipayUserId;
    public String externalSignNo;
    public String invalidTime;
    /**
     * Kept as the text of is_success, not as a boolean, so callers compare strings.
     */
    public String isSuccess;
    public String productCode;
    public String scene;
    public String signModifyTime;
    public String signTime;
    public String status;
    public String validTime;
    public String sign;
    public String signType;

    /**
     * Always returns a new object. With a null bundle every field stays null, and any absent key
     * also yields null because getString returns null for a missing mapping.
     */
    public static AliSignResult fromBundle(Bundle bundle) {
        AliSignResult signResult = new AliSignResult();
        if (bundle != null){

            signResult.agreementNo = bundle.getString("agreement_no");
            signResult.alipayUserId = bundle.getString("alipay_user_id");
            signResult.externalSignNo = bundle.getString("external_sign_no");
            signResult.invalidTime = bundle.getString("invalid_time");
            signResult.isSuccess = bundle.getString("is_success");
            signResult.productCode = bundle.getString("product_code");
            signResult.scene = bundle.getString("scene");
            signResult.signModifyTime = bundle.getString("sign_modify_time");
            signResult.signTime = bundle.getString("sign_time");
            signResult.status = bundle.getString("status");
            signResult.validTime = bundle.getString("valid_time");
            signResult.sign = bundle.getString("sign");
            signResult.signType = bundle.getString("sign_type");
        }
        return signResult;
    }
}
