/*
 * Shop header payload: the tab list, shop and user objects, discovery category tabs, and string
 * fields for customer links, cart and qualification URL.
 */
package com.mall.domain.shop.head;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopHeadDataBean implements Serializable {
    //标签列表
    @JSONField(name = "tab")
    public List<ShopHeadTabDataBean> tab;
    @JSONField(name = "shop")
    public ShopHeadShopInfoDataBean shopInfo;
    @JSONField(name = "user")
    public ShopHeadUserInfoDataBean userInfo;
    @JSONField(name = "category")
    public List<ShopDiscoveryTabDataBean> categoryTabs;
    @JSONField(name = "customerLinks")
    public String customerLinks;
    /**
     * The cart key binds to a raw String here, not to ShopHeadCartInfoDataBean, so any object
     * value must match that type.
     */
    @JSONField(name = "cart")
    public String cartInfo;
    @JSONField(name = "qualifyUrl")
    public String qualifyUrl;


}
