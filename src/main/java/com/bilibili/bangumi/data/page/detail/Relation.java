package com.bilibili.bangumi.data.page.detail;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.common.PgcAdItem;

/**
 * One business recommendation under the season detail (type 1 mall, 2 comic, 3 music). It is a
 * commercial item: its show and click go to the ad reporters.
 */
@Keep
public class Relation extends PgcAdItem {
    public int type;
    @JSONField(name = "item_id")
    public long itemId;
    public String title;
    public String pic;
    public String url;
    @JSONField(name = "type_name")
    public String typeName;
    public String desc1;
    public String desc2;

    @Override
    public long getId() {
        return itemId;
    }

    @Override
    public String getCardType() {
        return String.valueOf(type);
    }
}
