package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A producer (brand) tab of a home page: its id, logo and whether it is the selected one. */
@Keep
public class Producer {
    @JSONField(name = "id")
    public String producerId;

    @JSONField(name = "logo")
    public String logo;

    @JSONField(name = "media_type")
    public int mediaType;

    @JSONField(name = "is_selected")
    public boolean isSelected;

    public Producer() {
    }

    public Producer(String producerId, int mediaType, String logo, boolean isSelected) {
        this.producerId = producerId;
        this.mediaType = mediaType;
        this.logo = logo;
        this.isSelected = isSelected;
    }
}
