/*
 * Builds the horizontal sticker tab strip and owns the sticker lists shown under each tab.
 * addCategories turns each category into a priority-sorted list stored in itemsByTab under its tab
 * index, plus a tab bean and a StickerAdapter whose callbacks route selection, deselection and
 * download requests back into this class. Downloads go through DownloadManager into a per-sticker
 * cache directory: success writes the file state into every copy of the item and may auto-select
 * it, while failure, pause or cancel delete the partial files and reset the status. One selected
 * item is pushed to every StickerAdapter, and tab 0 is drawn with the icon layout and has items
 * added or removed by updateFavorite.
 */
package com.bilibili.studio.videoeditor.capture.sticker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.DensityUtils3;
import app.player.DownloadListener2;
import app.player.DownloadManager;
import app.player.ErrorLogger2;
import app.player.FavStickerService;
import app.player.RequestParams;
import app.player.ToastUtils;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.capture.data.CaptureCategoryStickerBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureStickerBean;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.sticker.StickerAdapter;
import com.bilibili.studio.videoeditor.ms.sticker.StickerInfo;
import com.bilibili.studio.videoeditor.ms.sticker.StickerListItem;
import com.meicam.sdk.NvsCaptureVideoFx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 道具tab
 */
public class StickerTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One bean per category at the same index, so getItemCount and binding follow the category
     * order.
     */
    private ArrayList<StickerTabBean> tabs = new ArrayList<>();
    /**
     * Grows with every addCategories call; index i here matches key i in itemsByTab and tab
     * position i.
     */
    private ArrayList<CaptureCategoryStickerBean> categories = new ArrayList<>();
    private Context context;
    /**
     * Keys are always written as 0..n-1, so loops that call get(i) for i below size() see every
     * tab; a gap in the keys would make get(i) return null.
     */
    private SparseArray<ArrayList<StickerListItem>> itemsByTab = new SparseArray<>(16);
    /**
     * Indexed by tab position; setSelectedSticker and notifyStickerChanged loop over
     * itemsByTab.size() and index into this list, so both must hold the same number of tabs.
     */
    private List<StickerAdapter> stickerAdapters = new ArrayList<>();
    private TabClickListener tabClickListener;
    /**
     * selectBySchema uses -1 as "no tab found yet"; getSelectedTabName returns null for any
     * out-of-range value.
     */
    private int selectedTab;
    private StickerActionListener actionListener;
    private StickerListItem selectedItem;
    /**
     * When true, a finished download immediately becomes the selected sticker.
     */
    private boolean autoSelect = true;
    private StickerDownloadListener downloadListener;

    public StickerTabAdapter(Context context, StickerActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets view type 0, the icon layout; every other tab is a text tab.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(EditorResources.Layout.bili_app_list_item_editor_sticker_tab_collect, parent, false);
            viewHolder = new CollectTabViewHolder(view);
            // The listener is copied into the holder only at creation, so setTabClickListener has
            // to be called before the strip first lays out or earlier holders keep no listener.
            if (tabClickListener != null) {
                ((CollectTabViewHolder) viewHolder).setTabClickListener(tabClickListener);
            }
        } else {
            View view = LayoutInflater.from(context).inflate(EditorResources.Layout.bili_app_list_item_editor_sticker_tab, parent, false);
            viewHolder = new TabViewHolder(view);
            if (tabClickListener != null) {
                ((TabViewHolder) viewHolder).setTabClickListener(tabClickListener);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class follows getItemViewType, so position 0 binds as the icon tab.
        if (holder instanceof CollectTabViewHolder) {
            ((CollectTabViewHolder) holder).bind(tabs.get(position), position);
        } else {
            ((TabViewHolder) holder).bind(tabs.get(position), position);
        }

    }


    @Override
    public int getItemCount() {
        return tabs.size();
    }

    void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public List<StickerAdapter> getStickerAdapters() {
        return stickerAdapters;
    }

    /**
     * Appends the new categories, then rebuilds itemsByTab for every category from index 0.
     */
    public void addCategories(List<CaptureCategoryStickerBean> categories) {
        this.categories.addAll(categories);
        for (int i = 0; i < this.categories.size(); i++) {
            List<CaptureStickerBean> stickers = this.categories.get(i).children;
            ArrayList<StickerListItem> items = new ArrayList<>();
            for (CaptureStickerBean sticker : stickers) {
                StickerListItem item = new StickerListItem(sticker, "");
                items.add(item);
            }
            // Each tab's items are sorted by EditorResourceUtil's priority comparator before any
            // adapter sees them, so positions found later by indexOfSticker refer to this sorted
            // order.
            Collections.sort(items, new EditorResourceUtil.StickerPriorityComparator());
            itemsByTab.put(i, items);
        }

        for (int i = 0; i < this.categories.size(); i++) {
            StickerTabBean tab = new StickerTabBean();
            tab.stickerType = this.categories.get(i).name;
            // Tab 1 starts marked selected, matching the selectBySchema(null) call at the end that
            // sets selectedTab to 1.
            tab.select = i == 1;
            tabs.add(tab);
            StickerAdapter stickerAdapter = new StickerAdapter(context);
            stickerAdapter.setItems(getItems(i));
            // Every callback does nothing while actionListener is null.
            stickerAdapter.setListener(new StickerAdapter.StickerActionListener() {
                @Override
                public void onItemSelected(StickerListItem item) {
                    if (actionListener != null) {
                        // The shared selection and the old and new rows in all tabs are updated
                        // before the outer listener hears of the change.
                        selectSticker(item);
                        actionListener.onStickerSelected(item);
                    }
                }

                @Override
                public void onItemDeselected(StickerListItem item) {
                    if (actionListener != null) {
                        actionListener.onStickerCleared();
                        // Reads the id before clearing so that row can be redrawn afterwards; this
                        // needs a sticker to be selected when a deselect arrives.
                        int nID = getSelectedSticker().stickerInfo.id;
                        setSelectedSticker(null);
                        notifyStickerChanged(nID, false);
                    }
                }

                @Override
                public void onDownloadRequested(StickerListItem item) {
                    if (actionListener != null) {
                        actionListener.onStickerApplied(item);
                        downloadSticker(context, item.stickerInfo.id, item.stickerUrl);
                        // The status is set to 1 as soon as the task is queued and the row is
                        // redrawn with a payload; onDownloadFinished or cancelDownload later
                        // overwrite it.
                        updateStickerState(item.stickerInfo.id, new StickerUpdate().setDownloadStatus(1));
                        notifyStickerChanged(item.stickerInfo.id, false);
                    }
                }
            });
            stickerAdapters.add(stickerAdapter);
        }
        selectBySchema(null);
    }

    /**
     * Undoes a download that did not complete: removes the partial files, sets the status to -1,
     * fully rebinds the row in every tab and then tells downloadListener.
     */
    private void cancelDownload(int nStickerID, String strUrl) {
        String strName = EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(strUrl));
        String dirPath = EditorResourceUtil.getSxCacheDir() + strName;

        // 删除下载到一半文件
        File dirFile = new File(dirPath);
        // listFiles returns null when the directory is missing, hence the guard; only files
        // directly inside are deleted, because File.delete fails on a non-empty directory.
        File[] children = dirFile.listFiles();
        if (children != null) {
            for (File child : children) {
                child.delete();
            }
        }
        boolean bRet = dirFile.delete();
        if (!bRet) {
            BLog.e("StickerTabAdapter", "cancelDownload error: delete file fail!");
        }

        updateStickerState(nStickerID, new StickerUpdate().setDownloadStatus(-1));
        clearStickerItem(nStickerID);

        if (downloadListener != null) {
            downloadListener.onCancelled(strUrl);
        }
    }

    /**
     * Scans every tab because one sticker id can appear in several tabs, for example the original
     * and its copy in tab 0. Integer.MAX_VALUE and null in the update mean "leave unchanged". Each
     * match is updated, and the one returned is the last match, so an id in tabs 0 and 3 returns
     * the tab 3 item; null means no match or no update.
     */
    public StickerListItem updateStickerState(int nID, StickerUpdate update) {
        if (update == null) { // 不需要更新
            return null;
        }
        StickerListItem itemRet = null;
        int nTabSize = itemsByTab.size();
        for (int i = 0; i < nTabSize; i++) {
            for (int j = 0; j < itemsByTab.get(i).size(); j++) {
                if (itemsByTab.get(i).get(j).stickerInfo.id == nID) {
                    if (update.downloadStatus != Integer.MAX_VALUE) {
                        itemsByTab.get(i).get(j).downLoadStatus = update.downloadStatus;
                    }
                    if (update.fileStatus != Integer.MAX_VALUE) {
                        itemsByTab.get(i).get(j).stickerFileStatus = update.fileStatus;
                    }
                    if (update.filePath != null) {
                        itemsByTab.get(i).get(j).stickerInfo.localPath = update.filePath;
                    }
                    if (update.type != null) {
                        itemsByTab.get(i).get(j).stickerInfo.effectType = update.type;
                    }
                    itemRet = itemsByTab.get(i).get(j);
                }
            }
        }

        return itemRet;
    }

    /**
     * Only sets selectedTab; it neither changes the tab beans' select flags nor notifies the view.
     * Empty or unusable input falls back to tab 1.
     */
    public void selectBySchema(String strSchema) {
        if (TextUtils.isEmpty(strSchema)) {
            setSelectedTab(1);
        } else {
            CaptureSchema schema = new CaptureSchema();
            schema.parseJumpParams(strSchema);
            if (schema.schemeStickerAvailable()) {
                setSelectedTab(-1);
                int nTabSize = itemsByTab.size();
                for (int i = 0; i < nTabSize; i++) {
                    ArrayList<StickerListItem> items = itemsByTab.get(i);
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).stickerInfo.id == schema.getMissionInfo().getStickerId()) {
                            // Starting from -1, the first tab holding the schema's sticker wins,
                            // but a match in tab 0 can be replaced by a later tab: a sticker in
                            // tabs 0 and 2 ends with tab 2 selected.
                            if (getSelectedTab() == -1 || getSelectedTab() == 0) {
                                setSelectedTab(i);
                            }
                        }
                    }
                }
                if (getSelectedTab() == -1) {
                    setSelectedTab(1);
                }
            } else {
                setSelectedTab(1);
            }
        }
    }

    /**
     * Returns the sticker's position in that tab's sorted list, or -1; tabPos must be a key of
     * itemsByTab.
     */
    private int indexOfSticker(int tabPos, int id) {
        final ArrayList<StickerListItem> items = itemsByTab.get(tabPos);
        for (StickerListItem item : items) {
            if (item.stickerInfo.id == id) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    public void clearStickerItem(int nID) {
        notifyStickerChanged(nID, true);
    }

    /**
     * Redraws the sticker's row in every tab that holds it. Without a payload RecyclerView does a
     * full rebind; the empty Bundle payload is handed to the adapter's payload form of
     * onBindViewHolder instead.
     */
    public void notifyStickerChanged(int nID, boolean clearOld) {
        // 更新
        int nTabSize = itemsByTab.size();
        for (int i = 0; i < nTabSize; i++) {
            int position = indexOfSticker(i, nID);
            if (position != -1) {
                if (clearOld) {
                    stickerAdapters.get(i).notifyItemChanged(position);
                } else {
                    stickerAdapters.get(i).notifyItemChanged(position, new Bundle());
                }
            }
        }
    }

    /**
     * Refreshes the previous selection first and then the new one. Passing the already selected
     * item makes setSelectedSticker clear the selection, and both refreshes still run so the row
     * redraws unselected. item must not be null.
     */
    public void selectSticker(StickerListItem item) {
        int nLastID = -1;
        if (getSelectedSticker() != null) {
            nLastID = getSelectedSticker().stickerInfo.id;
        }
        setSelectedSticker(item);
        if (nLastID != -1) {
            notifyStickerChanged(nLastID, false);
        }
        notifyStickerChanged(item.stickerInfo.id, false);
    }

    public void setSelectedSticker(StickerListItem item) {
        // Selecting the current item again toggles it off, so the stored selection becomes null.
        if (selectedItem != null && selectedItem.equals(item)) {
            item = null;
        }
        int nTabSize = itemsByTab.size();
        for (int i = 0; i < nTabSize; i++) {
            // Pushes the same item to every tab's adapter so the selection shows in whichever tab
            // is visible.
            stickerAdapters.get(i).setSelectedItem(item);
        }
        this.selectedItem = item;
    }

    public StickerListItem getSelectedSticker() {
        return this.selectedItem;
    }

    /**
     * Requires a selected item; the path is written to the effect's "Sticker Mode" value only when
     * subType has the 4 bit clear, otherwise the effect is left untouched.
     */
    public void applyStickerFx(NvsCaptureVideoFx stickerFx) {
        if ((selectedItem.stickerInfo.subType & 4) == 0) {
            stickerFx.setStringVal("Sticker Mode", selectedItem.stickerInfo.localPath);
            BLog.e("StickerTabAdapter", "applyStickerFx: path = " + selectedItem.stickerInfo.localPath + ", sub type = " + selectedItem.stickerInfo.subType);
        }
    }

    public String getSelectedTabName() {
        // Guards against -1 or any index past the last category, returning null instead.
        if (categories != null && (selectedTab >= 0 && selectedTab <= categories.size() - 1)) {
            return categories.get(selectedTab).name;
        }
        return null;
    }

    /**
     * True only when tab 0 holds exactly 500 items; any other count, including more, gives false.
     */
    boolean isFirstTabFull() {
        if (itemsByTab != null) {
            ArrayList<StickerListItem> items = itemsByTab.get(0);
            return items != null && items.size() == 500;
        }
        return false;
    }

    /**
     * A missing tab 0 counts as empty.
     */
    boolean isFirstTabEmpty() {
        if (itemsByTab != null) {
            ArrayList<StickerListItem> items = itemsByTab.get(0);
            return items == null || items.isEmpty();
        }
        return true;
    }

    void favoriteSticker(@NonNull StickerInfo info) {
        // Requests the opposite state: fav 1 sends 0 and any other value sends 1. The response is
        // ignored and no local item changes here; updateFavorite does that.
        int favState = info.fav == 1 ? 0 : 1;
        ServiceFactory.create(FavStickerService.class)
                .favStickerAction(RequestParams.getAccessKey(), 5, favState, info.id)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public boolean isCancel() {
                        // The request is treated as cancelled once context is null.
                        return context == null;
                    }

                    @Override
                    public void onSuccess(@Nullable Void data) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
    }

    public void downloadSticker(Context context, int stickerId, String url) {
        // An empty url only shows a toast, cancelling any current toast first so they do not
        // stack.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.cancel();
            ToastUtils.showShort(context, context.getResources().getString(EditorResources.Str.download_url_invalid));
        } else {
            String nameTemp = EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(url));
            // The directory is the cache dir plus the file name without its extension, and the
            // file keeps its full name inside it; if getFileName gives abc.zip and removeExtension
            // gives abc, the file lands at cacheDir + "abc/abc.zip". onDownloadFinished rebuilds
            // the same path.
            String dirPath = EditorResourceUtil.getSxCacheDir() + nameTemp + "/";
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                boolean b = dirFile.mkdirs();
                BLog.d("StickerTabAdapter", "" + b);
            }
            String name = EditorResourceUtil.getFileName(url);
            DownloadManager.getInstance().addTask(url, dirPath, name, new DownloadListener2() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess() {
                    onDownloadFinished(stickerId, url);
                }

                @Override
                public void onFailed() {
                    // Failure, pause and cancel all go to cancelDownload, so a paused download is
                    // discarded rather than resumed.
                    cancelDownload(stickerId, url);
                }

                @Override
                public void onPaused() {
                    cancelDownload(stickerId, url);
                }

                @Override
                public void onCancelled() {
                    cancelDownload(stickerId, url);
                }
            });
            // addTask only registers the task; startTasks starts it, keyed by the same url.
            DownloadManager.getInstance().startTasks(new String[]{url});
        }
    }

    public void setDownloadListener(StickerDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }


    /**
     * Returns early for an empty url or an empty cache dir, leaving the status at 1. Otherwise it
     * records download status 8, file status 1, the rebuilt file path and type "Lut" on every copy
     * of the sticker, redraws it, and auto-selects and reports the item only if a copy was found.
     */
    private void onDownloadFinished(int stickerID, String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return;
        }

        if (TextUtils.isEmpty(EditorResourceUtil.getSxCacheDirWithContext(context))) {
            return;
        }

        String strFileName = EditorResourceUtil.getFileName(strUrl);
        String nameTemp = EditorResourceUtil.removeExtension(strFileName);
        String dirPath = EditorResourceUtil.getSxCacheDir() + nameTemp + "/";
        String filePath = dirPath + strFileName;
        StickerListItem item = updateStickerState(stickerID, new StickerUpdate(8, 1, filePath, "Lut"));
        notifyStickerChanged(stickerID, false);

        if (item != null) {
            if (autoSelect) {
                // Through selectSticker, so if this item was already selected the selection
                // toggles off.
                selectSticker(item);
            }

            if (downloadListener != null) {
                downloadListener.onDownloadSuccess(strUrl, item);
            }
        }
    }

    public ArrayList<CaptureCategoryStickerBean> getCategories() {
        return categories;
    }

    private ArrayList<StickerListItem> getItems(int pos) {
        return itemsByTab.get(pos);
    }


    public String getTabName(int pos) {
        // Out-of-range positions, including any position when no categories are loaded, return
        // null.
        if (pos < 0 || pos > categories.size() - 1) {
            return null;
        }
        return categories.get(pos).name;
    }

    /**
     * Exactly one tab bean is marked selected, or none for a position outside the list, and the
     * whole strip rebinds.
     */
    public void selectTab(int pos) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).select = i == pos;
        }
        notifyDataSetChanged();
    }

    /**
     * The new fav value comes from the passed item before the loop, so every copy gets 1 -
     * favState: fav 0 turns all copies to 1, including the passed item if it is in a list. Adding
     * appends a clone to the end of tab 0 without re-sorting; removing drops the first equal item.
     * Only tab 0's adapter is refreshed, so other tabs redraw their copies only when next bound.
     */
    public void updateFavorite(@NonNull StickerListItem item, boolean isAdd) {
        int favState = item.stickerInfo.fav;
        final int count = itemsByTab.size();
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < itemsByTab.get(i).size(); j++) {
                StickerListItem itemTemp = itemsByTab.get(i).get(j);
                if (itemTemp.stickerInfo.id == item.stickerInfo.id) {
                    itemTemp.stickerInfo.fav = 1 - favState;
                }
            }
        }

        final ArrayList<StickerListItem> items = getItems(0);
        if (isAdd) {
            try {
                items.add(item.clone());
            } catch (CloneNotSupportedException e) {
                ErrorLogger2.log(e);
            }
        } else {
            int position = indexOfItem(items, item);
            if (position >= 0 && position < items.size()) {
                items.remove(position);
            }
        }
        stickerAdapters.get(0).notifyDataSetChanged();
    }

    /**
     * Matches by equals, not by sticker id.
     */
    private int indexOfItem(@NonNull ArrayList<StickerListItem> items, @NonNull StickerListItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Starts at tab 1, so copies in tab 0 are never returned; the first match in tab order wins.
     */
    public StickerListItem findStickerById(int stickerId) {
        int count = itemsByTab.size();
        for (int i = 1; i < count; i++) {
            ArrayList<StickerListItem> list = itemsByTab.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).stickerInfo.id == stickerId) {
                    return list.get(j);
                }
            }
        }
        return null;
    }

    public interface StickerActionListener {
        void onStickerSelected(StickerListItem item);

        void onStickerCleared();

        /**
         * Called when a download is requested, before the download starts.
         */
        void onStickerApplied(StickerListItem item);
    }

    public interface TabClickListener {
        void onTabClicked(int pos);
    }

    public interface StickerDownloadListener {
        void onDownloadSuccess(String url, StickerListItem item);

        void onCancelled(String url);
    }

    /**
     * Text tab; its divider and selected title follow the bean's select flag.
     */
    public static class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView titleView;
        LinearLayout layout;
        View divider;

        TabClickListener tabClickListener;

        TabViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(EditorResources.IdRes2.tv_sticker_type);
            divider = itemView.findViewById(EditorResources.IdRes2.v_diver);
            layout = itemView.findViewById(EditorResources.IdRes2.lv_layout);
            context = itemView.getContext();
        }

        public void bind(StickerTabBean mainBean, int position) {
            if (mainBean == null) {
                return;
            }
            titleView.setText(mainBean.stickerType);
            divider.setVisibility(!mainBean.select ? View.INVISIBLE : View.VISIBLE);
            titleView.setSelected(mainBean.select);
            // The position is stored in the tag at bind time and read back in onClick, so a click
            // reports the position from the last bind.
            layout.setTag(position);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (tabClickListener != null) {
                tabClickListener.onTabClicked(position);
            }
        }

        void setTabClickListener(TabClickListener tabClickListener) {
            this.tabClickListener = tabClickListener;
        }
    }

    public static class CollectTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        ImageView iconView;
        LinearLayout layout;
        View divider;

        TabClickListener tabClickListener;

        CollectTabViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(EditorResources.IdRes2.iv_collect);
            divider = itemView.findViewById(EditorResources.IdRes2.v_diver);
            layout = itemView.findViewById(EditorResources.IdRes2.lv_layout);
            context = itemView.getContext();
        }

        public void bind(StickerTabBean mainBean, int position) {
            if (mainBean == null) {
                return;
            }
            // Paddings are given in dp and converted to pixels for the screen density, so the icon
            // tab gets 22dp left and 12dp right.
            int paddingLeft = DensityUtils3.dpToPx(context, 22);
            int paddingRight = DensityUtils3.dpToPx(context, 12);

            layout.setPadding(paddingLeft, 0, paddingRight, 0);

            divider.setVisibility(!mainBean.select ? View.INVISIBLE : View.VISIBLE);
            iconView.setSelected(mainBean.select);
            layout.setTag(position);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (tabClickListener != null) {
                tabClickListener.onTabClicked(position);
            }
        }

        void setTabClickListener(TabClickListener tabClickListener) {
            this.tabClickListener = tabClickListener;
        }
    }

    /**
     * A partial update for updateStickerState: Integer.MAX_VALUE in an int field and null in a
     * String field mean "keep the current value", so MAX_VALUE itself can never be written as a
     * status.
     */
    public static class StickerUpdate {
        public int downloadStatus;
        public int fileStatus;
        public String filePath;
        public String type;

        public StickerUpdate() {
            downloadStatus = Integer.MAX_VALUE;
            fileStatus = Integer.MAX_VALUE;
            filePath = null;
            type = null;
        }

        public StickerUpdate(int downloadStatus, int fileStatus, String filePath, String type) {
            this.downloadStatus = downloadStatus;
            this.fileStatus = fileStatus;
            this.filePath = filePath;
            this.type = type;
        }

        /**
         * Returns this so a default update can set just the download status in one expression.
         */
        public StickerUpdate setDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }
    }
}
