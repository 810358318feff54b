package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.upper.api.bean.VideoEditItem;
import com.bilibili.upper.manuscript.bean.ArcAudit;
import com.bilibili.upper.manuscript.bean.BtnBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons under a manuscript's row: a published one's from the server's rules
 * (ManuscriptUtils.toBtnBean), an upload task's from its state panel (UploadStatePanel): pause
 * while it uploads, go on when paused, retry when it failed; each with delete and more.
 */
public final class MenuRuleParser {

    private MenuRuleParser() {
    }

    public static List<BtnBean> parseRules(@Nullable List<ArcAudit.MenuRule.RuleInfo> rules) {
        List<BtnBean> buttons = new ArrayList<>();
        if (rules != null) {
            for (ArcAudit.MenuRule.RuleInfo rule : rules) {
                buttons.add(ManuscriptUtils.toBtnBean(rule));
            }
        }
        return buttons;
    }

    public static List<BtnBean> parseRules(Context context, VideoEditItem item) {
        List<BtnBean> buttons = new ArrayList<>();
        switch (item.statePanel) {
            case 1000:
                buttons.add(new BtnBean(context.getString(R.string.upper_menu_pause), DialogMenuActions.MENU_PAUSE, 0));
                break;
            case 1002:
                buttons.add(new BtnBean(context.getString(R.string.upper_menu_resume), DialogMenuActions.MENU_RESUME, 0));
                break;
            case 1001:
            case 1003:
                buttons.add(new BtnBean(context.getString(R.string.upper_menu_retry), DialogMenuActions.MENU_RETRY, 0));
                break;
            default:
                break;
        }
        buttons.add(new BtnBean(context.getString(R.string.upper_delete), DialogMenuActions.MENU_DELETE, 0));
        buttons.add(new BtnBean(context.getString(R.string.upper_btn_more), MenuButtons.BUTTON_MORE, 0));
        return buttons;
    }
}
