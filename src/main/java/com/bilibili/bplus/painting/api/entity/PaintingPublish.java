/*
 * Request body for publishing, with each field mapped to a JSON key by fastjson. checkValid gates
 * submission on the biz, type and category codes. It uses shouldAddOriginTag and containOriginTag
 * to require a tag of type 4 in some cases.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PaintingPublish {

    /**
     * Defaults to -1, which matches none of the biz-specific checks, so only the title rule
     * applies until biz is set.
     */
    @JSONField(name = "biz")
    public int biz = -1;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "tags")
    public List<PaintingPublishTag> tags;

    @JSONField(name = "pictures")
    public List<PaintingUploadImageResponse> pictures;

    @JSONField(name = "jumpFrom")
    public int jumpFrom;

    @JSONField(name = "source")
    public String[] source;

    @JSONField(name = "role")
    public String role;

    //权限设置
    @JSONField(name = "setting")
    public PaintingGrantSetting setting;

    //相簿对应的分类
    @JSONField(name = "category")
    public int category = -1;

    //插画对应的类型
    @JSONField(name = "type")
    public int type = -1;

    /**
     * Example: biz 1, type 1, title "x" and tags that contain no tag of type 4 returns false. The
     * type and title checks pass, but shouldAddOriginTag is true and containOriginTag is false.
     */
    public boolean checkValid() {
        if (biz != 3 && TextUtils.isEmpty(title)) {
            return false;
        }
        if (biz == 1 && type < 0) {
            return false;
        }
        if (biz == 2 && category < 0) {
            return false;
        }
        if (shouldAddOriginTag() && !containOriginTag()) {
            return false;
        }
        return true;
    }

    /**
     * True only for biz 1 with type 1, or biz 2 with category 2.
     */
    public boolean shouldAddOriginTag() {
        return (biz == 1 && type == 1) || (biz == 2 && category == 2);
    }

    /**
     * A null or empty tag list returns false. Otherwise the tags are scanned in order, stopping at
     * the first one whose type is 4.
     */
    public boolean containOriginTag() {
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                PaintingPublishTag tag = tags.get(i);
                if (tag.getTagType() == 4) {
                    return true;
                }
            }
        }
        return false;
    }
}
