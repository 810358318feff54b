/*
 * Static helpers that look up audit records and videos by archive id, and that translate a menu
 * rule's type code into the type codes of two other beans. The lookups scan the list in order and
 * stop at the first match. The converters copy the name and disabled state and remap the type
 * through a fixed switch.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.ArcAudit;
import com.bilibili.upper.manuscript.bean.BtnBean;
import com.bilibili.upper.manuscript.bean.RemoteMenuBean;

import java.util.List;

public class ManuscriptUtils {

    public static boolean canShowStats(@Nullable ArcAudit audit) {
        // True only when the audit, its menu rule and a nonzero showStats flag are all present.
        return audit != null && audit.menuRule != null && audit.menuRule.showStats != 0;
    }

    /**
     * 从列表里找到正确AuditArc
     */
    @Nullable
    public static ArcAudit findArchiveAudit(long aid, @NonNull List<ArcAudit> remoteList) {
        ArcAudit audit = null;

        for (ArcAudit ite : remoteList) {
            // Each element's archive is dereferenced without a null check; the method returns null
            // when no aid matches.
            if (ite.archive.aid == aid) {
                audit = ite;
                break;
            }
        }
        return audit;
    }

    @Nullable
    public static String getHighlightTitle(long aid, @NonNull List<ArcAudit> remoteList) {
        String highlightTitle = null;
        for (ArcAudit ite : remoteList) {
            // Skips entries that have no highlight or an empty title list; only the first title of
            // the first qualifying entry is used.
            if (ite.archive.aid == aid && ite.hl != null && ite.hl.title != null && ite.hl.title.size() > 0) {
                // Turns search highlight markup into font tags for HTML display. For example, <em
                // class="keyword">cat</em> clip becomes <font color='#f8f8ff'>cat</font> clip.
                highlightTitle = ite.hl.title.get(0).replace("<em class=\"keyword\">", "<font color=\'#f8f8ff\'>").replace("</em>", "</font>");
                break;
            }
        }
        return highlightTitle;
    }

    @Nullable
    public static VideoItem findVideoItem(long aid, List<VideoItem> list) {
        // An aid of 0 is treated as no id and returns null without scanning.
        if (aid == 0 || list == null) {
            return null;
        }

        for (VideoItem ite : list) {
            if (aid == ite.aid) {
                return ite;
            }
        }
        return null;
    }

    /**
     * 转化方法
     */
    @NonNull
    public static RemoteMenuBean toRemoteMenuBean(@NonNull ArcAudit.MenuRule.RuleInfo ruleInfo) {
        RemoteMenuBean menuBean = new RemoteMenuBean();
        menuBean.name = ruleInfo.name;
        menuBean.icon = ruleInfo.icon;
        menuBean.disable = ruleInfo.disabled;
        // Rule types 1, 2, 4, 5 and 6 map to menu types 3, 0, 4, 2 and 1. Type 3 and any other
        // code leave menuBean.type as the bean was constructed.
        switch (ruleInfo.type) {
            case 1: {
                menuBean.type = 3;
                break;
            }
            case 2: {
                menuBean.type = 0;
                break;
            }
            case 4: {
                menuBean.type = 4;
                break;
            }
            case 5: {
                menuBean.type = 2;
                break;
            }
            case 6: {
                menuBean.type = 1;
                break;
            }
            default:
                break;
        }
        return menuBean;
    }

    @NonNull
    public static BtnBean toBtnBean(@NonNull ArcAudit.MenuRule.RuleInfo ruleInfo) {
        int type = 0;
        // Rule types 1 to 6 map to button types 5, 7, 8, 10, 6 and 9; any other code yields button
        // type 0.
        switch (ruleInfo.type) {
            case 1: {
                type = 5;
                break;
            }
            case 2: {
                type = 7;
                break;
            }
            case 3: {
                type = 8;
                break;
            }
            case 4: {
                type = 10;
                break;
            }
            case 5: {
                type = 6;
                break;
            }
            case 6: {
                type = 9;
                break;
            }
        }

        return new BtnBean(ruleInfo.name, type, ruleInfo.disabled);
    }

}
