package com.bilibili.upper.widget.commentdropdownmenu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ArticleListFragment;
import app.player.CommentListFragment;
import app.player.EndlessScrollListener;
import app.player.EventBus4;
import app.player.FilterDropDownAdapter;
import app.player.HeaderAdapter;
import app.player.PreferenceResources;
import app.player.ResourceIds9;
import app.player.SortDropDownAdapter;
import app.player.UpperCommentListFragment;
import app.player.UploadReporter;

import com.bilibili.base.BiliContext;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.upper.api.bean.danmu.VideosHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a drop-down menu head and its content panel. menuType 1, 2 or 3 picks the menu set: tab 0
 * is the item list, tab 1 the time or page menu, tab 2 the order menu.
 */
public class CommentDropDownMenuController implements DropDownMenuHead.OnMenuSelectListener {
    public DropDownMenuContentV2 contentView;
    public BaseMenuPresenter presenter;
    public CommentSelectAdapter avAdapter;
    private VideoSubMenuAdapter singleAdapter;
    private FragmentActivity activity;
    private Fragment fragment;
    private DropDownMenuHead menuHead;
    private MenuItemListAdapter gridAdapter;
    private MenuItemListAdapter typeAdapter;
    private int menuType = -1;
    private ArrayList<DropDownMenuItem> menuItems = new ArrayList<>();
    private final ArrayList<DropDownMenuItem> tempItems = new ArrayList<>();
    public List<DropDownMenuItem> selectedItems;
    public long selectedAid = 0;
    public int currentTab = 1;

    public void setup(FragmentActivity activity, Fragment fragment, DropDownMenuHead menuHead,
                      DropDownMenuContentV2 contentView, int menuType) {
        this.activity = activity;
        this.fragment = fragment;
        this.menuHead = menuHead;
        this.contentView = contentView;
        this.menuType = menuType;
        // Menus and adapters are only built for these two fragment types. For any other fragment
        // the item list stays empty and no adapter exists.
        if (fragment instanceof CommentListFragment) {
            buildMenuItems();
            initAdapters(((CommentListFragment) fragment).getUid());
        }

        if (fragment instanceof UpperCommentListFragment) {
            buildMenuItems();
            initAdapters(((UpperCommentListFragment) fragment).getPageIndex());
        }
    }

    /**
     * Items are appended, so every call adds another set. The order is fixed: index 0 is the main
     * menu, 1 the time or page menu, 2 the order menu. onItemSelected, showSubMenu and
     * setVideoList all index by these positions.
     */
    private void buildMenuItems() {
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        if (menuType == 1) {
            menuItems.add(MenuItemFactory.createAvMenu(BiliContext.getApplication()));
        } else if (menuType == 2) {
            menuItems.add(MenuItemFactory.createArticleMenu(BiliContext.getApplication()));
        } else if (menuType == 3) {
            menuItems.add(MenuItemFactory.createDanmuMenu(BiliContext.getApplication()));
        }
        switch (menuType) {
            case 1:
            case 2:
                menuItems.add(MenuItemFactory.createTimeMenu(BiliContext.getApplication()));
                menuItems.add(MenuItemFactory.createOrderMenu(BiliContext.getApplication()));
                break;
            case 3:
                menuItems.add(MenuItemFactory.createPageMenu(BiliContext.getApplication()));
                break;
            default:
                break;
        }
        menuHead.setData(menuItems, this);
    }

    /**
     * Each adapter is created once and later calls keep it, so selectedId only counts on the first
     * call.
     */
    public void initAdapters(long selectedId) {
        if (menuType == 3) {
            if (singleAdapter == null) {
                singleAdapter = new VideoSubMenuAdapter(null);
                // The page list shares the page menu's own sub item list. It must be an ArrayList
                // or the cast throws.
                singleAdapter.updateItems((ArrayList<DropDownMenuItem>) menuItems.get(1).subMenuItems);
            }
        }
        if (gridAdapter == null) {
            gridAdapter = new FilterDropDownAdapter(menuHead, contentView, activity, fragment);
        }
        if (typeAdapter == null) {
            typeAdapter = new SortDropDownAdapter(menuHead, contentView, fragment);
        }
        if (avAdapter == null) {
            avAdapter = new CommentSelectAdapter(fragment, null, selectedId);
            // presenter is only set here, on the first call, and only for menuType 1 to 3.
            if (menuType == 2) {
                //专栏列表展示
                presenter = new ArticleListMenu(contentView, avAdapter);
            } else if (menuType == 1) {
                //投稿视频列表展示
                presenter = new ManuscriptListMenu(contentView, avAdapter);
                ((ManuscriptListMenu) presenter).setSortType(1);
            } else if (menuType == 3) {
                //弹幕视频展示
                presenter = new ManuscriptListMenu(contentView, avAdapter);
                ((ManuscriptListMenu) presenter).setSortType(3);
            }
        }
        contentView.getMask().setOnClickListener(v -> {
            contentView.hide();
            dismissMenu();
        });
    }

    @Override
    public void onItemSelected(int position, boolean isOpen) {
        // When the tapped tab is already open nothing is rebound, and refreshMenu then closes the
        // panel.
        if (!isOpen) {
            if (position == 1) {
                if (menuType == 3) {
                    showSingleList();
                } else {
                    showGridFourColumns();
                }
            } else if (position == 2) {
                showGridThreeColumns();
            } else if (position == 0) {
                showTypeGrid();
            }
        }
        // Runs after rebinding so the panel opens on the list just bound.
        refreshMenu(isOpen);

        if (menuType == 1 || menuType == 2) {
            //上报选中的视频项和排序项
            if (menuItems == null || menuItems.size() < 3) {
                return;
            }
            // 0 for the list tab, 1 for any other tab; tapping tab 2 reports "1".
            int t = position == 0 ? 0 : 1;
            // Falls back to the menu name when no sub item is selected. The first selected sub
            // item wins.
            String videoType = menuItems.get(1).name;
            if (menuItems.get(1).subMenuItems != null) {
                for (DropDownMenuItem key : menuItems.get(1).subMenuItems) {
                    if (key.isSelect) {
                        videoType = key.name;
                        break;
                    }
                }
            }
            String sortType = menuItems.get(2).name;
            if (menuItems.get(2).subMenuItems != null) {
                for (DropDownMenuItem key : menuItems.get(2).subMenuItems) {
                    if (key.isSelect) {
                        sortType = key.name;
                        break;
                    }
                }
            }
            switch (menuType) {
                //上报投稿视频的评论列表
                case 1:
                    UploadReporter.reportVideoCommentSelectClick(String.valueOf(t), videoType, sortType);
                    break;
                //上报专栏评论列表
                case 2:
                    UploadReporter.reportArticleCommentSelectClick(String.valueOf(t), videoType, sortType);
                    break;
                default:

                    break;
            }


        }

    }

    private void showSingleList() {
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        contentView.bindList(manager, singleAdapter, null, null);
        // 11 matches no menu index, so showSubMenu leaves this list as bound. currentTab is not
        // changed.
        showSubMenu(11, singleAdapter);
    }

    private void showGridFourColumns() {
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (gridAdapter.b(position)) {
                    case 1:
                    case 3:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        contentView.bindList(manager, gridAdapter, null, null);
        showSubMenu(1, gridAdapter);
        currentTab = 2;
    }

    private void showGridThreeColumns() {
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        manager.d(true);
        contentView.bindList(manager, typeAdapter, null, null);
        showSubMenu(2, typeAdapter);
        currentTab = 3;
    }

    private void showTypeGrid() {
        GridLayoutManager manager = new GridLayoutManager(activity, 1);
        manager.d(true);
        // The HeaderAdapter wrapper is how refreshMenu recognises the item list.
        HeaderAdapter headerAdapter = new HeaderAdapter(avAdapter);
        contentView.bindList(manager, headerAdapter, new EndlessScrollListener() {
            @Override
            protected void a() {
                super.a();
                if (presenter != null) {
                    presenter.loadNextPage();
                }
            }
        }, () -> {
            presenter.reloadItems();
            presenter.finishLoad();
        });
        showSubMenu(0, avAdapter);
        currentTab = 1;
    }

    private void showSubMenu(int position, MenuItemListAdapter adapter) {
        // Position 0 reloads through the presenter instead of copying sub items. A menu with no
        // sub items leaves the adapter's list as it was.
        if (position != 11) {
            DropDownMenuItem menuItem = menuItems.get(position);
            if (position == 0) {
                presenter.reset();
            } else if (menuItem != null && (menuItem.subMenuItems != null) && (menuItem.subMenuItems.size() > 0)) {
                // Both grid adapters receive this same list, so opening one tab also replaces what
                // the other holds.
                tempItems.clear();
                tempItems.addAll(menuItem.subMenuItems);

                adapter.updateItems(tempItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshMenu(boolean isOpen) {
        // The selection is synced only when the panel is first shown, and only for the item list
        // outside ArticleListFragment.
        if (!contentView.isShown()) {
            contentView.show();

            if (!(fragment instanceof ArticleListFragment) && (contentView.recyclerView.getAdapter() instanceof HeaderAdapter)) {
                // HeaderAdapter's a must be a CommentSelectAdapter or the cast throws.
                CommentSelectAdapter videoSelectAdapter = (CommentSelectAdapter) ((HeaderAdapter) contentView.recyclerView.getAdapter()).a;
                if (fragment instanceof CommentListFragment) {
                    // For CommentListFragment, the fragment's uid overrides selectedAid.
                    selectedAid = ((CommentListFragment) fragment).uid;
                }
                videoSelectAdapter.selectedId = selectedAid;
                // An empty or null selectedItems keeps the adapter's current items.
                if (selectedItems != null && selectedItems.size() > 0) {
                    videoSelectAdapter.updateItems((ArrayList<DropDownMenuItem>) selectedItems);
                }

                videoSelectAdapter.g();
            }

        } else if (isOpen) {
            contentView.hide();
            menuHead.clearSelection();
        }
    }

    public void setFirstTabText(String title) {
        LinearLayout menuContainer = menuHead.getMenuContainer();
        // Needs setData to have added at least one tab, since getChildAt returns null otherwise.
        View tab = menuContainer.getChildAt(0);
        TintTextView textView = (TintTextView) tab.findViewById(ResourceIds9.id.menu);
        textView.setText(title);
    }

    public void setSecondTabText(String title) {
        LinearLayout menuContainer = menuHead.getMenuContainer();
        // Needs at least two tabs.
        View tab = menuContainer.getChildAt(1);
        TintTextView textView = (TintTextView) tab.findViewById(ResourceIds9.id.menu);
        textView.setText(title);
    }

    /**
     * 关闭菜单
     */
    public void dismissMenu() {
        // Does nothing until setup has set both the panel and the head.
        if (contentView == null || menuHead == null) {
            return;
        }

        contentView.hide();
        menuHead.clearSelection();
    }

    /**
     * 设置视频分P列表列表
     */
    public void setVideoList(List<VideoDetail.Videos> list) {
        // Fills the page menu at index 1. Needs singleAdapter, which only initAdapters creates,
        // and only for menuType 3.
        DropDownMenuItem menuItem = menuItems.get(1);
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                VideoDetail.Videos videos = list.get(i);
                if (TextUtils.isEmpty(videos.title)) {
                    // Untitled parts are renamed in place by their 1-based index, so a third
                    // untitled part becomes "P3".
                    videos.title = "P" + (i + 1);
                }
            }
            menuItem.name = list.get(0).title;
            menuItem.subMenuItems.clear();
            for (int i = 0; i < list.size(); i++) {
                VideoDetail.Videos videos = list.get(i);
                DropDownMenuItem subMenuItem = new DropDownMenuItem();
                subMenuItem.name = videos.title;
                subMenuItem.tag = videos;
                // The first part starts selected and is posted as the current part.
                if (i == 0) {
                    subMenuItem.isSelect = true;
                    EventBus4.getInstance().post(new VideosHolder(videos));
                }
                menuItem.subMenuItems.add(subMenuItem);
            }
        } else {
            // A null or empty list leaves one catch-all entry and posts a holder with no video.
            menuItem.name = "全部分P";
            menuItem.subMenuItems.clear();
            DropDownMenuItem subMenuItem = new DropDownMenuItem();
            subMenuItem.name = "全部分P";
            subMenuItem.isSelect = true;
            menuItem.subMenuItems.add(subMenuItem);
            EventBus4.getInstance().post(new VideosHolder(null));
        }

        LinearLayout menuContainer = menuHead.getMenuContainer();
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            View tab = menuContainer.getChildAt(i);
            TextView tv = (TextView) tab.findViewById(PreferenceResources.id.menu);
            ImageView iconView = (ImageView) tab.findViewById(PreferenceResources.id.arrow);

            // Only the second tab shows the page name.
            if (i == 1) {
                tv.setText(menuItem.name);
            }
        }
        singleAdapter.updateItems((ArrayList<DropDownMenuItem>) menuItem.subMenuItems);
        singleAdapter.g();
    }

}
