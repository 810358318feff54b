/*
 * fastjson model for a manuscript list response: audit entries, a rich tip and a plain tip string,
 * the archives as VideoItem, paging, a type list and an interact_test flag.
 */
package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.api.bean.Page;
import com.bilibili.upper.api.bean.Type;
import com.bilibili.upper.api.bean.VideoItem;

import java.util.List;

@Keep
public class ManuscriptBean {

    @JSONField(name = "arc_audits")
    public List<ArcAudit> arcAudits;

    @JSONField(name = "rich_tip")
    public RichTipBean richTip;

    @JSONField(name = "tip")
    public String tip;

    @JSONField(name = "archives")
    public List<VideoItem> archives;

    @JSONField(name = "page")
    public Page page;

    @JSONField(name = "type")
    public List<Type> type;

    @JSONField(name = "interact_test")
    public boolean interactTest;

    /**
     * Carries one tip's id, numeric type, title, content, link and a dateline kept as a raw long.
     */
    @Keep
    public static class RichTipBean {
        @JSONField(name = "id")
        public long id;

        @JSONField(name = "type")
        public long type;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "link")
        public String link;

        @JSONField(name = "dateline")
        public long dateLine;
    }
}
