/*
 * Carries comment folding state that fastjson fills from the has_folded, is_folded and rule keys.
 */
package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliCommentFolder {

    @JSONField(name = "has_folded")
    public boolean hasFolded;

    @JSONField(name = "is_folded")
    public boolean isFolded;

    @JSONField(name = "rule")
    public String rule;

}
