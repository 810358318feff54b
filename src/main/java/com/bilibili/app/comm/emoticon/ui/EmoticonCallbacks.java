package com.bilibili.app.comm.emoticon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bilibili.app.comm.emoticon.model.Emote;

import java.util.ArrayList;
import java.util.List;

import app.player.R;

/**
 * The emoticon panel of a scene ("reply", "dynamic"): a strip of tabs over the page of the selected
 * one. Its pages are the text emoticons and the custom pages given to it; a tap on an emoticon goes
 * to the click listener, a tab change to the tab listener.
 */
public class EmoticonCallbacks extends EmoticonPanel {

    private boolean tabsEnabled;
    private final List<View> pages = new ArrayList<>();

    public EmoticonCallbacks(String scene) {
        super(scene);
    }

    /** Panel mode shows the tab strip over the pages. */
    public void setPanelMode(boolean panelMode) {
        this.tabsEnabled = panelMode;
    }

    @Override
    protected View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(context);
        tabs.setVisibility(tabsEnabled ? View.VISIBLE : View.GONE);
        FrameLayout content = new FrameLayout(context);
        layout.addView(tabs, new LinearLayout.LayoutParams(-1, -2));
        layout.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));

        TextEmoticonArrayView text = new TextEmoticonArrayView(getMBizType());
        text.setContext(context);
        text.setEmoticonClickListener(getEmoticonClickListener());
        text.attachTo(content);
        addPage(tabs, context.getString(R.string.emoticon_text_tab), content.getChildAt(0));
        if (getCustomPages() != null) {
            for (CustomEmoticonPage page : getCustomPages()) {
                content.addView(page.page);
                addPage(tabs, page.tag, page.page);
            }
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < pages.size(); i++) {
                    pages.get(i).setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
                }
                if (getPageListener() != null) {
                    getPageListener().onTabSelected(tab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (getPageListener() != null) {
                    getPageListener().onTabUnselected(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (getPageListener() != null) {
                    getPageListener().onTabReselected(tab);
                }
            }
        });
        return layout;
    }

    private void addPage(TabLayout tabs, String title, View page) {
        page.setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
        pages.add(page);
        tabs.addTab(tabs.newTab().setText(title).setTag(title));
    }

    @Override
    protected void onViewCreated(View view) {
    }

    public interface OnEmoticonClickListener {
        void onEmoticonClick(@NonNull Emote emote);

        /** A text emoticon: its text and its place in the list. */
        void onEmoticonClick(@NonNull String text, int position);
    }

    public interface EmoticonTabListener {
        void onTabSelected(TabLayout.Tab tab);

        void onTabUnselected(TabLayout.Tab tab);

        void onTabReselected(TabLayout.Tab tab);
    }

    /** A page that the caller adds after the panel's own, under its tag. */
    public static final class CustomEmoticonPage {
        final String tag;
        final View page;

        public CustomEmoticonPage(String tag, View page) {
            this.tag = tag;
            this.page = page;
        }
    }

    /** Builds a scene's panel and attaches it to a container. */
    public static final class EmoticonPanelBuilder {
        private final Context context;
        private boolean panelMode;
        private String scene;
        private OnEmoticonClickListener listener;

        private EmoticonPanelBuilder(Context context) {
            this.context = context;
        }

        public static EmoticonPanelBuilder create(Context context) {
            return new EmoticonPanelBuilder(context);
        }

        public EmoticonPanelBuilder setPanelMode(boolean panelMode) {
            this.panelMode = panelMode;
            return this;
        }

        public EmoticonPanelBuilder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public EmoticonPanelBuilder setOnEmoticonClickListener(OnEmoticonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public EmoticonPanel attach(ViewGroup container) {
            EmoticonCallbacks panel = new EmoticonCallbacks(scene);
            panel.setPanelMode(panelMode);
            panel.setContext(context);
            panel.setEmoticonClickListener(listener);
            panel.attachTo(container);
            return panel;
        }
    }
}
