package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.ArcAudit;
import com.bilibili.upper.manuscript.bean.BtnBean;
import com.bilibili.upper.manuscript.bean.MenuBean;

import java.util.Collections;
import java.util.List;

/**
 * The row of buttons under a manuscript in the manuscript list (RemoteMenuButtons for a published
 * one, LocalMenuButtons for an upload task). A button does what the same entry of the row's menu
 * sheet does; "more" opens that sheet.
 */
public abstract class MenuButtons {

    public static final int BUTTON_MORE = 8;

    final Builder builder;

    MenuButtons(Builder builder) {
        this.builder = builder;
    }

    /** The row's menu sheet, built (or null without a context or entries). */
    @Nullable
    abstract PopMenuBuilder buildMenu(List<MenuBean> menus);

    /** The sheet entry that a button stands for; -1 for none. */
    abstract int menuTypeOf(int buttonType);

    MenuButtons build() {
        if (builder.container == null || builder.context == null || builder.buttons == null) {
            return this;
        }
        builder.container.removeAllViews();
        for (final BtnBean button : builder.buttons) {
            TextView view = new TextView(builder.context);
            view.setText(button.name);
            view.setEnabled(button.disable == 0);
            view.setPadding(24, 12, 24, 12);
            view.setOnClickListener(v -> onButton(button));
            builder.container.addView(view);
        }
        return this;
    }

    private void onButton(BtnBean button) {
        if (button.disable != 0) {
            return;
        }
        if (button.type == BUTTON_MORE) {
            PopMenuBuilder menu = buildMenu(builder.menus == null ? Collections.<MenuBean>emptyList() : builder.menus);
            if (menu != null) {
                menu.show();
            }
            return;
        }
        int type = menuTypeOf(button.type);
        PopMenuBuilder actions = buildMenu(Collections.singletonList(MenuFactory.menu(button.name, type)));
        if (type >= 0 && actions != null && actions.clickListener != null) {
            actions.clickListener.onItemClick(MenuFactory.menu(button.name, type));
        }
    }

    public abstract static class Builder {
        @Nullable
        Context context;
        @Nullable
        VideoItem videoItem;
        @Nullable
        ArcAudit arcAudit;
        boolean commentClosed;
        int state;
        int source;
        @Nullable
        List<BtnBean> buttons;
        @Nullable
        List<MenuBean> menus;
        @Nullable
        ViewGroup container;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setVideoItem(VideoItem videoItem) {
            this.videoItem = videoItem;
            return this;
        }

        public Builder setArcAudit(@Nullable ArcAudit arcAudit) {
            this.arcAudit = arcAudit;
            return this;
        }

        public Builder setCommentClosed(boolean commentClosed) {
            this.commentClosed = commentClosed;
            return this;
        }

        /** The row's adapter position. */
        public Builder setState(int state) {
            this.state = state;
            return this;
        }

        public Builder setSource(int source) {
            this.source = source;
            return this;
        }

        public Builder setButtons(List<BtnBean> buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder setMenus(List<MenuBean> menus) {
            this.menus = menus;
            return this;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public abstract MenuButtons build();
    }
}
