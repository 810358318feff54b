/*
 * fastjson model for one audited archive entry, which also extends DropDownMenuItem. It holds the
 * archive id and title, a linked activity, per-video audit results, highlight strings and the menu
 * rules that list operations for the "more" menu and for the outer row. RuleConstant gives the int
 * codes used for RuleInfo.type.
 */
package com.bilibili.upper.manuscript.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class ArcAudit extends DropDownMenuItem {

    @JSONField(name = "Archive")
    public Archive archive;

    @JSONField(name = "activity")
    public ArcAuditActivity activity;

    @JSONField(name = "Videos")
    public List<VideoAudit> videoAuditList;

    @JSONField(name = "hl")
    public HighLight hl;

    @JSONField(name = "app_rules")
    public MenuRule menuRule;

    /**
     * Source retention drops this annotation after compiling; it only marks int parameters, and
     * the values 1 to 6 are not the same as RemoteMenuBean.MenuConstant.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface RuleConstant {
        int RULE_SHARE = 1;
        int RULE_EDIT = 2;
        int RULE_MORE = 3;
        int RULE_DELETE = 4;
        int RULE_DATA = 5;
        int RULE_COMMENT = 6;
    }

    @Keep
    public static class Archive {

        @JSONField(name = "aid")
        public long aid;
        @JSONField(name = "title")
        public String title;
    }

    @Keep
    public static class ArcAuditActivity {

        public long id;
        public String name;
        public String android_url;
        public String cover;
    }

    @Keep
    public static class HighLight {

        @JSONField(name = "description")
        public List<String> description;
        @JSONField(name = "title")
        public List<String> title;
    }

    @Keep
    public static class MenuRule {

        @JSONField(name = "show_stats")
        public long showStats;
        /**
         * Both lists hold RuleInfo, but moreList reads "more_oper" and outList reads "out_oper".
         */
        @JSONField(name = "more_oper")
        public List<RuleInfo> moreList;

        @JSONField(name = "out_oper")
        public List<RuleInfo> outList;

        @Keep
        public static class RuleInfo {

            @JSONField(name = "id")
            public long id;

            @JSONField(name = "name")
            public String name;
            @JSONField(name = "type")
            public int type;

            /**
             * Set by the three-argument constructor; the two-argument one leaves it at 0.
             */
            @JSONField(name = "disabled")
            public int disabled;

            @JSONField(name = "url")
            public String url;

            @JSONField(name = "icon")
            public String icon;


            /**
             * Gives fastjson a no-argument constructor to create instances with, since the other
             * two take arguments.
             */
            public RuleInfo() {

            }

            /**
             * Leaves id and disabled at 0 and url and icon at null, so a locally built rule
             * differs from a parsed one.
             */
            public RuleInfo(String name, @RuleConstant int type) {
                this.name = name;
                this.type = type;
            }

            public RuleInfo(String name, @RuleConstant int type, int isDisable) {
                this.name = name;
                this.type = type;
                this.disabled = isDisable;
            }
        }
    }


    @Keep
    public static class VideoAudit {

        @JSONField(name = "index")
        public long index;
        @JSONField(name = "aid")
        public long aid;
        /**
         * Matched to a video by index and aid.
         */
        @JSONField(name = "reject_reason")
        public String rejectReason;
    }

}
