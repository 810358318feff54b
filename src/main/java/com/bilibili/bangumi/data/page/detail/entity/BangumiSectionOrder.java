/*
 * Wraps the ordered section id list read from the JSON key section_ids; the list may be null when
 * absent.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
@SuppressWarnings("WeakerAccess")
public class BangumiSectionOrder {

    @Nullable
    @JSONField(name = "section_ids")
    public List<Long> sectionIds;
}
