package app.player;

import android.support.annotation.Nullable;

import com.bilibili.upper.manuscript.bean.MenuBean;

import java.util.List;

/**
 * A published manuscript's buttons (the server's rules, ManuscriptUtils.toBtnBean's types): share,
 * data, edit, comments and delete act as RemotePopMenu's entries do; more opens its sheet.
 */
public class RemoteMenuButtons extends MenuButtons {

    private RemoteMenuButtons(Builder builder) {
        super(builder);
    }

    @Nullable
    @Override
    PopMenuBuilder buildMenu(List<MenuBean> menus) {
        if (builder.context == null || builder.videoItem == null) {
            return null;
        }
        return new RemotePopMenu.Builder()
                .setContext(builder.context)
                .setVideo(builder.videoItem)
                .setUgc(builder.commentClosed)
                .setSource(builder.source)
                .setMenuItems(menus)
                .build();
    }

    @Override
    int menuTypeOf(int buttonType) {
        // button types 5..10 (share, data, edit, more, comments, delete) -> RemoteMenuBean's
        switch (buttonType) {
            case 5:
                return 3;
            case 6:
                return 2;
            case 7:
                return 0;
            case 9:
                return 1;
            case 10:
                return 4;
            default:
                return -1;
        }
    }

    public static class Builder extends MenuButtons.Builder {
        @Override
        public MenuButtons build() {
            return new RemoteMenuButtons(this).build();
        }
    }
}
