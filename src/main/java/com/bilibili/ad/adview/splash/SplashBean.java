/*
 * A splash ad model whose source id is read from the JSON key "source" and returned by getSrcId.
 */
package com.bilibili.ad.adview.splash;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.BaseInfoItem;

public class SplashBean extends BaseInfoItem {
    /**
     * 广告对应的源id
     */
    @JSONField(name = "source")
    public long sourceId;

    @Override
    public long getSrcId() {
        return sourceId;
    }
}
