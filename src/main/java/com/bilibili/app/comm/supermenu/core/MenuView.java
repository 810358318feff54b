/*
 * Shows menu groups inline inside a layout instead of a dialog, with this view's visibility
 * standing for shown or hidden. show makes the view visible, rebuilds the group views through
 * refresh, reports the show event and tells the visibility listener. dismiss hides the view and
 * tells the listener, and cancel reports a cancel before dismissing. In landscape all groups are
 * merged into one, and there are no dividers or cancel button. spmid, scene, click listener and
 * share callback are passed to a ShareMenuDelegate that also receives item clicks.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.AppResources17;
import app.player.OnMenuItemClickListener;
import app.player.OnMenuVisibilityChangeListener;
import app.player.ShareTracker;
import app.player.ThemeUtils;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

public class MenuView extends FrameLayout implements MenuPanel {

    @Nullable
    private String primaryTitle;

    private LinearLayout container;
    private TintTextView titleView;
    private ShareMenuDelegate presenter;
    private MenuGroupAdapter2 groupAdapter;
    private List<MenuGroup2> menus = new ArrayList<>();

    private String spmid, scene;

    @Nullable
    private OnMenuVisibilityChangeListener visibilityListener;


    public MenuView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and then added to this frame, so its views can
        // be found straight after.
        addView(inflate(getContext(), AppResources17.LayoutIds.bili_app_view_super_menu, null));
        container = (LinearLayout) findViewById(AppResources17.ResIds.recycler);
        titleView = (TintTextView) findViewById(AppResources17.ResIds.title);
        groupAdapter = new MenuGroupAdapter2();
        presenter = new ShareMenuDelegate(this);
        groupAdapter.setListener(presenter);
    }

    @Override
    public boolean isShowing() {
        // Reflects only this view's own visibility flag, not whether a parent is shown.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void cancel() {
        ShareTracker.ShareEventV2.ofCancel(spmid, scene).report();
        // The cancel event is reported before hiding, with the current spmid and scene; dismiss
        // then tells the listener.
        dismiss();
    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
        presenter.setPageId(scene);
    }

    @Override
    public void setSpmid(String spmid) {
        this.spmid = spmid;
        presenter.setSource(spmid);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // Groups are rebuilt on each show, so menus and a title set before show take effect; the
        // event is reported after the views are built.
        refresh();
        ShareTracker.ShareEventV2.ofShow(spmid, scene).report();
        if (visibilityListener != null) {
            visibilityListener.onMenuShow();
        }
    }

    @Override
    public void dismiss() {
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onMenuDismiss();
        }
    }

    @Override
    public void setOnMenuVisibilityChangeListener(OnMenuVisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        presenter.setDelegate(listener);
    }

    @Override
    public void setShareCallBack(ShareCallbacks.ShareCallback callback) {
        presenter.attach(ThemeUtils.getActivity(getContext()), callback);
    }

    @Override
    public void setPrimaryTitle(String primaryTitle) {
        this.primaryTitle = primaryTitle;
    }

    @Override
    public void setMenus(List<MenuGroup2> menus) {
        // Stored by reference and read at the next refresh.
        this.menus = menus;
    }

    public void refresh() {
        if (getContext().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            List<MenuGroup2> menuGroups = mergeMenus();
            groupAdapter.setGroups(menuGroups);
        } else {
            groupAdapter.setGroups(menus);
        }
        container.removeAllViews();
        // Old group views are dropped and one view per group is added in order, with no dividers.
        for (int i = 0, count = groupAdapter.getItemCount(); i < count; i++) {
            addGroupView(i);
        }
        if (TextUtils.isEmpty(primaryTitle)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(primaryTitle);
        }
    }

    @Nullable
    public View findViewForItem(MenuItem2 item) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            RecyclerView recyclerView = (RecyclerView) child.findViewById(AppResources17.ResIds.recycler);
            if (recyclerView != null) {
                View itemView = recyclerView.findViewWithTag(item);
                if (itemView != null) {
                    return itemView;
                }
            }
        }
        return null;
    }

    private void addGroupView(int position) {
        int type = groupAdapter.getItemViewType(position);
        MenuGroupAdapter2.GroupViewHolder holder = groupAdapter.createGroupHolder(container, type);
        container.addView(holder.itemView);
        groupAdapter.bindGroupHolder(holder, position);
    }

    // In landscape all groups are shown merged into a single group.
    private List<MenuGroup2> mergeMenus() {
        // The first non-empty group title is kept and items are joined in order; an empty menu
        // list still yields one empty group.
        List<MenuGroup2> list = new ArrayList<>();
        MenuGroup2 group = new SimpleMenuGroup(getContext());
        for (MenuGroup2 g : menus) {
            if (TextUtils.isEmpty(group.getTitle())) {
                CharSequence title = g.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    group.setTitle(title);
                }
            }
            List<MenuItem2> items = g.getItems();
            for (MenuItem2 menuItem2 : items) {
                group.addItem(menuItem2);
            }
        }
        list.add(group);
        return list;
    }
}
