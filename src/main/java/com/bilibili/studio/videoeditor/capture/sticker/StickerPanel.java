/*
 * Builds the sticker popup: a horizontal tab strip and a ViewPager with one five-column grid per
 * sticker category, all driven by a StickerTabAdapter supplied through setData. Swiping a page and
 * tapping a tab both update the favourites flag, the empty message and the selected tab, and keep
 * the strip and pager on the same index. The collect icon adds the selected sticker to favourites
 * or removes it, and the unapply button forwards to the Listener. setData must run before
 * buildPages, selectCurrentPage, refresh or any tap on the collect icon, since those use the
 * adapter without a null check.
 */
package com.bilibili.studio.videoeditor.capture.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ShootReporter;
import app.player.ToastHelper;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.capture.custom.CaptureListPopup;
import com.bilibili.studio.videoeditor.ms.sticker.StickerListItem;

import java.util.ArrayList;
import java.util.List;

public class StickerPanel {

    /**
     * True while the favourites page, index 0, is selected; updateEmptyView reads it.
     */
    private boolean isFavTab;
    private Context context;
    private ViewPager viewPager;
    private CaptureListPopup panel;
    private ImageView collectIcon;
    private TextView emptyView;
    private RecyclerView tabRecycler;
    private StickerTabAdapter data;
    private Listener listener;
    /**
     * Source tag sent with every tab and favourite report; change it with setFromTag.
     */
    private String fromTag = "contribution";

    public StickerPanel(@NonNull Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        // The tag passed here is the one onPanelShown checks before showing the popup.
        panel = new CaptureListPopup(context, EditorResources.LayoutRes2.bili_app_pop_sticker, null, null, "CaptureFragmentSTICKER");
        emptyView = (TextView) panel.findView(EditorResources.IdRes2.tv_empty);
        tabRecycler = (RecyclerView) panel.findView(EditorResources.IdRes2.rv_tab);
        tabRecycler.setFocusable(false);
        tabRecycler.setFocusableInTouchMode(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(linearLayoutManager);
        viewPager = (ViewPager) panel.findView(EditorResources.IdRes2.vp_sticker);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls that change the page, so both paths
                // end here with the tab strip scrolled and the tab reported.
                isFavTab = position == StickerTabBean.STICKER_TAB_INDEX_FAV;
                updateEmptyView();
                data.selectTab(position);
                data.setSelectedTab(position);
                ShootReporter.showStickerTab(fromTag, data.getTabName(position));
                tabRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        collectIcon = (ImageView) panel.findView(EditorResources.IdRes2.iv_collect);
        collectIcon.setOnClickListener(v -> onCollectClick());
        panel.findView(EditorResources.IdRes2.iv_unapply).setOnClickListener(v -> {
            // With no sticker pages loaded, the tap does nothing.
            if(data == null || data.getStickerAdapters().size() == 0) {
            } else {
                if(listener != null) {
                    listener.onUnapply();
                }
            }
        });
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setData(StickerTabAdapter data) {
        this.data = data;
    }

    public void selectCurrentPage() {
        tabRecycler.scrollToPosition(data.getSelectedTab());
        viewPager.setCurrentItem(data.getSelectedTab());
    }

    public void buildPages() {
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < data.getCategories().size(); i++) {
            // One page per category, so a sticker adapter must exist for every category index.
            View view = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_editor_layout_sticker, null);
            RecyclerView recyclerView = view.findViewById(EditorResources.IdRes2.rv_sticker);
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(data.getStickerAdapters().get(i));
            data.getStickerAdapters().get(i).refresh();
            viewList.add(view);
        }
        StickerPagerAdapter stickerPagerAdapter = new StickerPagerAdapter(viewList);
        viewPager.setAdapter(stickerPagerAdapter);
        // Keeps every page alive, matching the adapter's destroyItem, which never detaches views.
        viewPager.setOffscreenPageLimit(viewList.size());
        viewPager.setCurrentItem(data.getSelectedTab());
        tabRecycler.setAdapter(data);
        data.refresh();
        tabRecycler.scrollToPosition(data.getSelectedTab());
        // Tab taps move the pager; the report and the strip scroll then come from onPageSelected
        // when the page changes.
        data.setOnTabSelectedListener(position -> {
            isFavTab = position == StickerTabBean.STICKER_TAB_INDEX_FAV;
            updateEmptyView();
            data.selectTab(position);
            data.setSelectedTab(position);
            viewPager.setCurrentItem(position);
        });
    }

    public CaptureListPopup getPanel() {
        return panel;
    }

    public void setItemListener(CaptureListPopup.OnListItemListener itemListener) {
        panel.setItemListener(itemListener);
    }

    public void updateCollect(boolean showPanelIcon, StickerListItem item) {
        if(showPanelIcon){
            // Visibility is changed only when it differs from the target state.
            if(collectIcon.getVisibility() != View.VISIBLE) {
                collectIcon.setVisibility(View.VISIBLE);
            }
            if(item != null && item.stickerInfo != null){
                // 1 marks a sticker that is already in the favourites
                collectIcon.setSelected(item.stickerInfo.favState == 1 ? true : false);
            }
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            if(collectIcon.getVisibility() != View.INVISIBLE) {
                collectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }


    private void updateEmptyView(){
        // The empty message shows only on the favourites tab while that tab has no stickers; on
        // any other tab it is hidden.
        if(isFavTab && data.isFirstTabEmpty()){
            if(emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if(emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void refresh() {
        for(int i = 0;i < data.getStickerAdapters().size();i++) {
            data.getStickerAdapters().get(i).refresh();
        }
    }

    private void setCollectSelected(boolean select) {
        if(collectIcon != null) {
            if(collectIcon.getVisibility() != View.VISIBLE) {
                collectIcon.setVisibility(View.VISIBLE);
            }
            collectIcon.setSelected(select);
        }
    }

    /**
     * The popup is shown only when its menu tag still matches the one set in initViews; the
     * collect icon is updated either way.
     */
    public void onPanelShown(View view) {
        if(panel != null && "CaptureFragmentSTICKER".equals(panel.getMenuTag())){
            panel.show(view);
        }

        if(data != null && data.getSelectedSticker() != null){
            updateCollect(true, data.getSelectedSticker());
        } else {
            updateCollect(false, null);
        }
    }

    private void onCollectClick(){
        StickerListItem item = data.getSelectedSticker();
        if(item != null && item.stickerInfo != null){
            // A favState of 0 means the sticker is not yet a favourite, so this tap adds it; any
            // other value removes it.
            boolean nowCollected = item.stickerInfo.favState == 0;
            if(nowCollected) {
                ShootReporter.showInterface(fromTag, 1, item.stickerInfo.id, data.getSelectedTabName());
                // A full favourites tab blocks adding: the toast shows and nothing changes, though
                // the report above has already been sent.
                if (data.isFirstTabFull() && context != null) {
                    ToastHelper.showShort(context, context.getString(EditorResources.Str.video_editor_sticker_fav_limit));
                    return;
                }
            } else {
                ShootReporter.showInterface(fromTag, 2, item.stickerInfo.id, data.getSelectedTabName());
            }
            // Toggles the favourite on the data and sets the icon to the new state, then updates
            // the favourites list and rechecks the empty message, which may appear or vanish after
            // this change.
            data.favoriteSticker(item.stickerInfo);
            setCollectSelected(nowCollected);
            data.updateFavorite(item, nowCollected);
            updateEmptyView();
        }
    }

    public interface Listener{
        void onUnapply();
    }

}
