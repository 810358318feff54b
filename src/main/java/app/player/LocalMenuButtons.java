package app.player;

import android.support.annotation.Nullable;

import com.bilibili.upper.manuscript.bean.MenuBean;

import java.util.List;

/**
 * An upload task's buttons (MenuRuleParser.parseRules(context, item)): pause, go on, retry and
 * delete act as DialogMenuActions' entries of the same type; more opens its sheet.
 */
public class LocalMenuButtons extends MenuButtons {

    private LocalMenuButtons(Builder builder) {
        super(builder);
    }

    @Nullable
    @Override
    PopMenuBuilder buildMenu(List<MenuBean> menus) {
        if (builder.context == null || builder.videoItem == null) {
            return null;
        }
        return new DialogMenuActions.Builder()
                .setContext(builder.context)
                .setVideo(builder.videoItem)
                .setSource(builder.state)
                .setMenuItems(menus)
                .build();
    }

    @Override
    int menuTypeOf(int buttonType) {
        return buttonType;
    }

    public static class Builder extends MenuButtons.Builder {
        @Override
        public MenuButtons build() {
            return new LocalMenuButtons(this).build();
        }
    }
}
