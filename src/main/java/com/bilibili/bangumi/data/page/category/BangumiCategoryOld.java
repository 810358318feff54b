package com.bilibili.bangumi.data.page.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.bangumi.data.support.BangumiTag;

import java.util.List;

/**
 * One page of the seasons under a category tag, with the tag itself.
 */
@Keep
public class BangumiCategoryOld {

    @JSONField(name = "tag")
    public BangumiTag tag;

    @JSONField(name = "list")
    public List<BangumiBriefPlus> list;
}
