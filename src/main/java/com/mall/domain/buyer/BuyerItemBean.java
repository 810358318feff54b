/*
 * One ticket buyer, as returned by the single-buyer query and sent as the body of add and update.
 */
package com.mall.domain.buyer;

import android.support.annotation.Keep;

@Keep
public class BuyerItemBean {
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
}
