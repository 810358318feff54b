package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.upper.api.bean.VideoEditItem;
import com.bilibili.upper.manuscript.bean.ArcAudit;
import com.bilibili.upper.manuscript.bean.MenuBean;
import com.bilibili.upper.manuscript.bean.RemoteMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a manuscript's menu sheet: a published one's from the server's rules
 * (ManuscriptUtils.toRemoteMenuBean), an upload task's from its state (DialogMenuActions' types).
 */
public final class MenuFactory {

    private MenuFactory() {
    }

    public static List<MenuBean> convertRules(@Nullable List<ArcAudit.MenuRule.RuleInfo> rules) {
        List<MenuBean> menus = new ArrayList<>();
        if (rules != null) {
            for (ArcAudit.MenuRule.RuleInfo rule : rules) {
                menus.add(ManuscriptUtils.toRemoteMenuBean(rule));
            }
        }
        return menus;
    }

    /** An upload task's entries: editing once its manuscript exists, then deleting the task. */
    public static List<MenuBean> buildStateMenus(Context context, VideoEditItem item, @Nullable ArcAudit audit) {
        List<MenuBean> menus = new ArrayList<>();
        if (item.aid > 0 && (audit == null || audit.menuRule == null || hasRule(audit.menuRule.moreList, 2) || hasRule(audit.menuRule.outList, 2))) {
            menus.add(menu(context.getString(R.string.upper_menu_edit), DialogMenuActions.MENU_EDIT));
        }
        menus.add(menu(context.getString(R.string.upper_delete), DialogMenuActions.MENU_DELETE));
        return menus;
    }

    /** The "more" sheet of an upload task's row in the manuscript list: its state's entries. */
    public static List<MenuBean> buildMenus(Context context, VideoEditItem item, @Nullable ArcAudit audit) {
        return buildStateMenus(context, item, audit);
    }

    private static boolean hasRule(@Nullable List<ArcAudit.MenuRule.RuleInfo> rules, int type) {
        if (rules != null) {
            for (ArcAudit.MenuRule.RuleInfo rule : rules) {
                if (rule.type == type) {
                    return true;
                }
            }
        }
        return false;
    }

    static RemoteMenuBean menu(String name, int type) {
        RemoteMenuBean menu = new RemoteMenuBean();
        menu.name = name;
        menu.type = type;
        return menu;
    }
}
