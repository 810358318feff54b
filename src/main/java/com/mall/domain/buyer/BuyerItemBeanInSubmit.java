/*
 * Submission copy of a BuyerItemBean that adds a customer flag and extends BaseModel.
 */
package com.mall.domain.buyer;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class BuyerItemBeanInSubmit extends BaseModel {
    public String cardImgBack;
    public String cardImgFront;
    public long id;
    public String idCard;
    public int def;
    public long uid;
    public int status;
    public String name;
    public int buyerImageIsShow;
    public String tel;
    public String validText;
    public int errorCode;
    public int customer = 1;// 由已有购票人构造时为 2

    /**
     * Copies each BuyerItemBean field by hand, so a field added there must also be added here; a
     * null argument throws NullPointerException.
     */
    public BuyerItemBeanInSubmit(BuyerItemBean buyerItemBean) {
        this.cardImgBack = buyerItemBean.cardImgBack;
        this.cardImgFront = buyerItemBean.cardImgFront;
        this.id = buyerItemBean.id;
        this.idCard = buyerItemBean.idCard;
        this.def = buyerItemBean.def;
        this.uid = buyerItemBean.uid;
        this.status = buyerItemBean.status;
        this.name = buyerItemBean.name;
        this.buyerImageIsShow = buyerItemBean.buyerImageIsShow;
        this.tel = buyerItemBean.tel;
        this.validText = buyerItemBean.validText;
        this.errorCode = buyerItemBean.errorCode;
        // The field initializer runs before this line, so this overrides the 1; because this is
        // the only constructor, every new instance holds 2.
        customer = 2;
    }
}
