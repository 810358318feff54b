/*
 * Shows menu groups in a dialog pinned to the bottom at full width, and reports show and cancel
 * events through ShareTracker. Callers set title, spmid, scene, menus and listeners and then show
 * it; the first show runs onCreate, which inflates the layout and calls refresh to build one view
 * per group. refresh reads the orientation: portrait shows the groups as given, with dividers and
 * a cancel button, while landscape merges them into one group and hides the cancel button and
 * spacer. The dialog is its own show, cancel and dismiss listener, and passes spmid, scene, click
 * listener and share callback to a ShareMenuDelegate that also receives item clicks from the group
 * adapter.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MenuDialog extends android.support.v7.app.AppCompatDialog implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        View.OnClickListener, MenuPanel {

    @Nullable
    private String primaryTitle;

    @Nullable
    private String spmid, scene;

    private LinearLayout container;
    private TintTextView titleView;
    private TintTextView cancelView;
    private View spaceView;

    @Nullable
    private ShareMenuDelegate presenter;
    private MenuGroupAdapter groupAdapter;
    private List<MenuGroup2> menus = new ArrayList<>();

    @Nullable
    private OnMenuVisibilityChangeListener visibilityListener;

    public MenuDialog(@NonNull Context context) {
        super(context);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up here, so refresh must not run before onCreate.
        setContentView(AppResources17.LayoutIds.bili_app_dialog_super_menu);
        container = (LinearLayout) findViewById(AppResources17.ResIds.recycler);
        cancelView = (TintTextView) findViewById(AppResources17.ResIds.cancel);
        spaceView = findViewById(AppResources17.ResIds.space);
        titleView = (TintTextView) findViewById(AppResources17.ResIds.title);
        cancelView.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (visibilityListener != null) {
            visibilityListener.onMenuShow();
        }
        // The listener is told first, then the event is reported with the spmid and scene held at
        // show time, so values set afterwards are not in this event.
        ShareTracker.ShareEventV2.ofShow(spmid, scene).report();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (visibilityListener != null) {
            visibilityListener.onMenuDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dialog.cancel runs this listener and then dismisses, so a cancel is reported here and
        // the visibility listener still gets onMenuDismiss.
        ShareTracker.ShareEventV2.ofCancel(spmid, scene).report();
    }

    @Override
    public void onClick(View v) {
        // The cancel button goes through cancel() rather than dismiss(), so it counts as a cancel
        // event.
        if (v.getId() == AppResources17.ResIds.cancel) cancel();
    }

    @Override
    public void setSpmid(String spmid) {
        this.spmid = spmid;
        if (presenter != null) {
            presenter.setSource(spmid);
        }
    }

    @Override
    public void setScene(String scene) {
        this.scene = scene;
        if (presenter != null) {
            presenter.setPageId(scene);
        }
    }

    @Override
    public void setPrimaryTitle(String primaryTitle) {
        this.primaryTitle = primaryTitle;
    }

    @Override
    public void setMenus(List<MenuGroup2> menus) {
        // Only the reference is kept; the groups reach the screen at the next refresh, which
        // onCreate runs on first show.
        this.menus = menus;
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener clickListener) {
        if (presenter != null) {
            presenter.setDelegate(clickListener);
        }
    }

    @Override
    public void setShareCallBack(ShareCallbacks.ShareCallback shareCallback) {
        if (presenter != null) {
            presenter.attach(ThemeUtils.getActivity(getContext()), shareCallback);
        }
    }

    @Override
    public void setOnMenuVisibilityChangeListener(OnMenuVisibilityChangeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Runs on every start: the window sits at the bottom, spans the full width and wraps
            // its content in height.
            window.setWindowAnimations(AppResources17.AnimResIds.socialize_shareboard_animation);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(MATCH_PARENT, WRAP_CONTENT);
        }
    }

    public void refresh() {
        boolean hasTitle = !TextUtils.isEmpty(primaryTitle);
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(primaryTitle);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Group titles are hidden whenever the dialog shows its own title.
        groupAdapter.setHideGroupTitles(hasTitle);
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE;
        spaceView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        if (isLandscape) {
            List<MenuGroup2> menuGroups = mergeMenus();
            groupAdapter.setGroups(menuGroups);
        } else {
            groupAdapter.setGroups(menus);
        }

        // Group views are rebuilt from scratch each time. Holder creation reads the hide-title
        // flag set above, so that call must come first. n groups give n - 1 dividers; for example,
        // 3 groups give group, divider, group, divider, group.
        container.removeAllViews();
        int itemCount = groupAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            addGroupView(i);
            if (itemCount > 1 && i != (itemCount - 1)) {
                addDivider();
            }
        }
    }

    private void init() {
        groupAdapter = new MenuGroupAdapter();
        // One delegate both receives item clicks from the adapter and holds the spmid, scene and
        // listeners set later, so it is created before any setter can run.
        presenter = new ShareMenuDelegate(this);
        groupAdapter.setItemClickListener(presenter);
        setOnShowListener(this);
        setOnCancelListener(this);
        setOnDismissListener(this);
    }

    // In landscape all groups are shown merged into a single group.
    private List<MenuGroup2> mergeMenus() {
        // The title becomes the first non-empty group title, and items are appended in group
        // order. With no menus, one empty group is still returned, so refresh still builds one
        // view.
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

    private void addGroupView(int position) {
        int type = groupAdapter.getItemViewType(position);
        // Holders are created and bound by hand rather than by a RecyclerView, and each is added
        // straight into the LinearLayout container.
        MenuGroupAdapter.MenuGroupViewHolder holder = groupAdapter.createGroupHolder(container, type);
        container.addView(holder.itemView);
        groupAdapter.bindGroup(holder, position);
    }

    private void addDivider() {
        Context context = container.getContext();
        Resources resources = container.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The divider is half a dp, truncated to whole pixels; for example, density 3.0 gives 1
        // px.
        int height = (int) (metrics.density / 2);
        View dividerView = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MATCH_PARENT, height);
        dividerView.setBackgroundResource(AppResources17.ColorResIds.daynight_color_divider_line_for_white);
        container.addView(dividerView, lp);
    }
}
