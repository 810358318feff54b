package com.bilibili.app.comm.emoticon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.app.comm.emoticon.model.EmoticonPackage;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import app.player.EmoticonManager2;
import app.player.R;

/**
 * The emoticon panel of a scene ("reply", "dynamic"), set up and then bound to a container: a
 * strip of tabs (when enabled) over the page of the selected one. Its pages are the text
 * emoticons, the user's packages of the scene (loaded through {@link EmoticonManager2}) and the
 * tabs added to it; a tap on an emoticon goes to the click listener, a tab change to the tab
 * listener.
 */
public class EmoticonCallbacks {

    private final Context context;
    private boolean tabsEnabled;
    private String scene;
    private OnEmoticonClickListener clickListener;
    private EmoticonTabListener tabListener;
    private final List<CustomEmoticonPage> customPages = new ArrayList<>();

    private EmoticonCallbacks(Context context) {
        this.context = context;
    }

    public static EmoticonCallbacks forContext(Context context) {
        return new EmoticonCallbacks(context);
    }

    /** Shows the tab strip over the pages. */
    public EmoticonCallbacks enableTabs(boolean enabled) {
        this.tabsEnabled = enabled;
        return this;
    }

    public EmoticonCallbacks scene(String scene) {
        this.scene = scene;
        return this;
    }

    /** A page after the panel's own, under its tab view and tag. */
    public void addTab(View tabView, View page, String tag) {
        customPages.add(new CustomEmoticonPage(tag, page, tabView));
    }

    public void setEmoticonClickListener(OnEmoticonClickListener listener) {
        this.clickListener = listener;
    }

    public void setTabListener(EmoticonTabListener listener) {
        this.tabListener = listener;
    }

    public EmoticonPanel bindTo(ViewGroup container) {
        TabsPanel panel = new TabsPanel(scene, tabsEnabled);
        panel.setContext(context);
        panel.setEmoticonClickListener(clickListener);
        panel.setPageListener(tabListener);
        panel.setCustomPages(customPages);
        panel.attachTo(container);
        return panel;
    }

    private static final class TabsPanel extends EmoticonPanel {
        private final boolean tabsEnabled;
        private final List<View> pages = new ArrayList<>();
        private TabLayout tabs;
        private FrameLayout content;

        TabsPanel(String scene, boolean tabsEnabled) {
            super(scene);
            this.tabsEnabled = tabsEnabled;
        }

        @Override
        protected View createView(Context context) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            tabs = new TabLayout(context);
            tabs.setVisibility(tabsEnabled ? View.VISIBLE : View.GONE);
            content = new FrameLayout(context);
            layout.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            TextEmoticonArrayView text = new TextEmoticonArrayView(getMBizType());
            text.setContext(context);
            text.setEmoticonClickListener(getEmoticonClickListener());
            text.attachTo(content);
            addPage(tabs.newTab().setText(context.getString(R.string.emoticon_text_tab)), content.getChildAt(0), pages.size());
            if (getCustomPages() != null) {
                for (CustomEmoticonPage page : getCustomPages()) {
                    content.addView(page.page);
                    TabLayout.Tab tab = page.tabView != null ? tabs.newTab().setCustomView(page.tabView) : tabs.newTab().setText(page.tag);
                    addPage(tab.setTag(page.tag), page.page, pages.size());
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
                    View page = tab.getPosition() < pages.size() ? pages.get(tab.getPosition()) : null;
                    if (page instanceof EmoticonPackageView) {
                        ((EmoticonPackageView) page).onHide();
                    }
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

        /** The scene's packages go between the text page and the added tabs, in the server's order. */
        @Override
        protected void onViewCreated(View view) {
            if (getMBizType() == null) {
                return;
            }
            EmoticonManager2.Companion.getInstance(getContext()).loadPackagesWithCache(getMBizType(), new ApiCallback<List<EmoticonPackage>>() {
                @Override
                public void onSuccess(@Nullable List<EmoticonPackage> packages) {
                    if (packages == null) {
                        return;
                    }
                    for (int i = 0; i < packages.size(); i++) {
                        EmoticonPackage pkg = packages.get(i);
                        EmoticonPackageView page = createPackageView(getContext(), pkg.type);
                        page.bind(getContext(), pkg, getMBizType());
                        page.setOnEmoticonClickListener(getEmoticonClickListener());
                        page.loadPackage(pkg.id);
                        content.addView(page, 1 + i);
                        addPage(tabs.newTab().setText(pkg.name).setTag(pkg.id), page, 1 + i);
                    }
                }

                @Override
                public void onError(Throwable t) {
                }
            });
        }

        private void addPage(TabLayout.Tab tab, View page, int position) {
            page.setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
            pages.add(position, page);
            tabs.addTab(tab, position, pages.size() == 1);
        }
    }

    /** A vip package (2) or a paid one (3); any other is shown as a paid one, whose pay layer only a locked paid package gets. */
    static EmoticonPackageView createPackageView(Context context, int type) {
        return type == 2 ? new VipEmoticonPackageView(context) : new PayEmoticonPackageView(context);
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

    /** A page that the caller adds after the panel's own, under its tag (and its own tab view, if any). */
    public static final class CustomEmoticonPage {
        final String tag;
        final View page;
        final View tabView;

        public CustomEmoticonPage(String tag, View page, View tabView) {
            this.tag = tag;
            this.page = page;
            this.tabView = tabView;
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
            EmoticonCallbacks panel = forContext(context).enableTabs(panelMode).scene(scene);
            panel.setEmoticonClickListener(listener);
            return panel.bindTo(container);
        }
    }
}
