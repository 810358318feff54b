/*
 * Supplies a RecyclerView adapter for a row of capture filters and tracks which one is selected.
 * The list starts with four built-in entries: an unfiltered item, a LUT item backed by a mod
 * resource, and two cartoon-style items. addCaptureFilters splices items built from
 * CaptureFilterBean lists in after the second entry. A tap on a row either hands the item to
 * OnFilterSelectListener or marks it pending and asks for a download. The mod item at index 1 is
 * instead fetched through ModResourceClient and ModDownloadCallback, while downloadFilter fetches
 * and unzips other filters, and onDownloadSucceeded fills in their paths and ids before reporting
 * to OnFilterDownloadListener.
 */
package com.bilibili.studio.videoeditor.ms.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.FilterChecker;
import app.player.DownloadListener2;
import app.player.DownloadManager;
import common.FilterCoverSource;
import common.ListUtils;
import app.player.ModUpdateInfo;
import app.player.ShootReporter;
import app.player.ToastHelper;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.mod.ModErrorInfo;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.capture.data.CaptureFilterBean;
import com.bilibili.studio.videoeditor.ms.FxFileHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Several methods read fixed index 1 as the mod-backed default item. That holds because the
 * built-ins are created in a fixed order and insertions only ever happen at index 2.
 */
public class FilterAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected OnFilterSelectListener selectListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // inflateViewHolder's declared return type is FilterViewHolder, so the cast cannot fail
        // for holders this adapter creates.
        bindItem((FilterViewHolder) holder, position);
    }

    public FilterAdapter(Context context, OnFilterSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
        filterItems = new ArrayList<>();
        filterItems.addAll(buildFilterList(context));
        // The callback is bound to the item at index 1, which buildFilterList fills with the
        // mod-backed item; later splices at index 2 never move it.
        modCallback = new ModDownloadCallback(filterItems.get(1));
        // selectedIndex keeps its default of 0, which matches the first item chosen here.
        initSelectedItem();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        ImageView downloadIcon;
        ProgressBar loadingBar;

        TextView nameView;

        View selectFrame;

        public FilterViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.sdv_cover);
            downloadIcon = itemView.findViewById(R.id.imv_download);
            loadingBar = itemView.findViewById(R.id.pgb_loading);
            nameView = itemView.findViewById(R.id.tv_name);
            selectFrame = itemView.findViewById(R.id.v_select_rectangle);
        }
    }

    /**
     * Order matters: index 0 is the original, 1 the mod-backed LUT item, 2 cartoon and 3 sketch.
     * createYoungGirlItem reads the context field, so the constructor must assign it before
     * calling this.
     */
    private ArrayList<FilterListItem> buildFilterList(Context context) {
        ArrayList<FilterListItem> items = new ArrayList<>();
        FilterListItem originItem = createOriginalItem();
        items.add(originItem);
        FilterListItem youngGirlItem = createYoungGirlItem();
        items.add(youngGirlItem);
        FilterListItem negativeFilm = createCartoonItem(context);
        items.add(negativeFilm);
        FilterListItem filter1977 = createSketchItem(context);
        items.add(filter1977);
        return items;
    }

    /**
     * Optional; only the URL download path through onDownloadSucceeded and onDownloadFailed
     * reports to it.
     */
    private FilterAdapter.OnFilterDownloadListener downloadListener;

    public void setDownloadListener(FilterAdapter.OnFilterDownloadListener listener) {
        this.downloadListener = listener;
    }

    private void initSelectedItem() {
        selectedItem = getFirstItem();
    }

    private ArrayList<FilterListItem> filterItems;

    private FilterListItem selectedItem;
    /**
     * Kept alongside selectedItem. moveSelection and the row click set both, while setSelectedItem
     * and setSelectedIndex each set only one, so callers must keep them paired.
     */
    private int selectedIndex;

    /**
     * Null input is ignored. Each bean becomes an item with an empty second constructor argument,
     * and the batch is sorted by FilterPriorityComparator and inserted as one block. selectedIndex
     * is left unchanged by the splice.
     */
    public void addCaptureFilters(@Nullable List<CaptureFilterBean> captureFilterBeans) {
        if (captureFilterBeans == null) {
            return;
        }

        List<FilterListItem> filterListItems = new ArrayList<>();
        for (CaptureFilterBean captureFilterBean : captureFilterBeans) {
            FilterListItem filterListItem = new FilterListItem(captureFilterBean, "");
            filterListItems.add(filterListItem);
        }

        Collections.sort(filterListItems, new FxFileHelper.FilterPriorityComparator());

        // inserted behind the original and the default filter
        filterItems.addAll(2, filterListItems);
    }

    /**
     * Direction 1 steps back and any other value steps forward, wrapping at both ends. With four
     * items and selectedIndex 0, direction 1 gives (0 - 1 + 4) % 4 = 3, otherwise (0 + 1) % 4 = 1.
     */
    public void moveSelection(int direction) {
        int newIndex = (selectedIndex + 1) % filterItems.size();
        if (direction == 1) {
            // Adding the size before the modulo keeps the backward step from going negative at
            // index 0.
            newIndex = (selectedIndex - 1 + filterItems.size()) % filterItems.size();
        }
        selectedIndex = newIndex;
        selectedItem = filterItems.get(selectedIndex);
    }

    private FilterListItem getFirstItem() {
        return filterItems.get(0);
    }

    public FilterListItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Returns null for an out-of-range index instead of throwing; getItemAt does the same for
     * binding.
     */
    public FilterListItem getItem(int index) {
        return ListUtils.isIndexValid(filterItems, index) ? filterItems.get(index) : null;
    }

    public void setSelectedItem(FilterListItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Id -4 is assigned only in createYoungGirlItem, so this recognizes the mod-backed item
     * wherever it sits.
     */
    public boolean isYoungGirlItem(@Nullable FilterListItem filterListItem) {
        return filterListItem != null && filterListItem.getFilterInfo() != null && filterListItem.getFilterInfo().getId() == -4;
    }

    /**
     * Returns the first item whose getFilterUrl equals the URL; an empty URL returns null before
     * the scan.
     */
    @Nullable
    private FilterListItem findItemByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (int i = 0; i < filterItems.size(); i++) {
            FilterListItem listItem = filterItems.get(i);
            if (url.equals(listItem.getFilterUrl())) {
                return listItem;
            }
        }
        return null;
    }

    /**
     * Linear scan for the first matching FilterInfo id; the built-ins use ids -1, -4, -3 and -2.
     */
    @Nullable
    public FilterListItem findItemById(int id) {
        for (FilterListItem filterListItem : filterItems) {
            if (filterListItem.getFilterInfo().getId() == id) {
                return filterListItem;
            }
        }
        return null;
    }

    @NonNull
    public FilterViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.bili_app_upper_item_capture_beautify, viewGroup, false);
        return new FilterViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    /**
     * Protected so a subclass can report a different count; by default it is the list size.
     */
    protected int countItems() {
        return getFilterCount();
    }

    private int getFilterCount() {
        return filterItems.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it need a notify call
     * before they show.
     */
    public ArrayList<FilterListItem> getFilterItems() {
        return filterItems;
    }

    /**
     * Rebinds everything on each call: name, cover, download and loading visibility, selection
     * frame and both click listeners. That way every notifyDataSetChanged refreshes the row from
     * the item's current state.
     */
    public void bindItem(@NonNull final FilterViewHolder holder, int position) {
        final FilterListItem item = getItemAt(position);
        if (item == null) {
            return;
        }
        holder.nameView.setText(item.getDisplayNameText());
        // Built-ins give a drawable resource id; other items give a URL loaded by ImageLoader.
        final FilterCoverSource previewItem = item.getPreviewItem();
        if (previewItem.isResource()) {
            ImageLoader.getInstance().setPlaceholder(previewItem.getResourceId(), holder.coverView);
        } else {
            ImageLoader.getInstance().loadImage(previewItem.getUrl(), holder.coverView);
        }

        // fileStatus is captured here and read by the click handler below, so it is only refreshed
        // on the next bind.
        final int fileStatus = item.getFilterFileStatus();
        holder.downloadIcon.setVisibility(FilterChecker.needsDownload(fileStatus) ? View.VISIBLE : View.GONE);
        int downloadState = item.getDownloadStatus();
        // While a download is pending (status 1), the loading bar takes the place of the download
        // icon set just above.
        if (downloadState == 1) {
            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.loadingBar.setVisibility(View.GONE);
        }

        // Selection is compared with equals, so the frame follows selectedItem rather than
        // selectedIndex.
        boolean isSelected = item.equals(selectedItem);
        holder.itemView.setSelected(isSelected);
        holder.selectFrame.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current selection, or tapping while there is no select listener,
                // changes nothing.
                if (selectedItem.equals(item))
                    return;
                if (selectListener == null)
                    return;

                selectedItem = item;
                selectedIndex = holder.h();
                // The mod-backed item (id -4) is fetched through the mod client instead of being
                // handed to the listener for download.
                if (item.getFilterInfo().getId() == -4) {
                    if (FilterChecker.isAvailable(fileStatus)) {
                        selectListener.onFilterSelected(item);
                    } else {
                        downloadDefaultFilter();
                    }
                } else {
                    if (!FilterChecker.needsDownload(fileStatus)) {
                        selectListener.onFilterSelected(item);
                    } else {
                        // Marked pending before the listener is called, so the rebind below shows
                        // the loading bar.
                        item.setDownloadStatus(1);
                        selectListener.onFilterDownloadRequested(item);
                    }
                }
                // Redraws every row so the old selection frame disappears and the new one shows.
                notifyDataSetChanged();
            }
        });
        // Unlike a row tap, the icon always requests a download and leaves the selection alone,
        // even for the selected item.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setDownloadStatus(1);
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onFilterDownloadRequested(item);
                }
            }
        });
    }

    @Nullable
    private FilterListItem getItemAt(int index) {
        return ListUtils.isIndexValid(filterItems, index) ? filterItems.get(index) : null;
    }

    /**
     * Reads the mod resource once at construction. If the resource or its xiaomeihao.png is
     * missing, the item gets download status -1 and file status 2, and downloadDefaultFilter
     * fetches it later.
     */
    private FilterListItem createYoungGirlItem() {
        FilterListItem youngGirlItem = new FilterListItem();

        // try get mod resource
        ModResource resource = ModResourceClient.getInstance().getResource(context,
                "uper", "editor_filter_default");
        // Reported as 1 only when the png was found on disk.
        int modFileFound = 0;
        if (resource.isAvailable()) {
            File file = resource.findFile("xiaomeihao.png");
            if (file == null || !file.exists()) {
                youngGirlItem.setDownloadStatus(-1);
                youngGirlItem.setFilterFileStatus(2);
                youngGirlItem.getFilterInfo().filter_path = null;
            } else {
                youngGirlItem.setDownloadStatus(8);
                youngGirlItem.setFilterFileStatus(1);
                youngGirlItem.getFilterInfo().filter_path = file.getAbsolutePath();
                modFileFound = 1;
            }
        } else {
            BLog.e("FilterAdapter", "mod unavailable!");
            youngGirlItem.setDownloadStatus(-1);
            youngGirlItem.setFilterFileStatus(2);
        }
        ShootReporter.showDefaultFilterResult(modFileFound == 0 ? 0 : 1);

        FilterInfo filterInfo = youngGirlItem.getFilterInfo();
        // These fields are set whatever the branch above, so the item keeps id -4 and filter id
        // Lut even when no file path is known.
        filterInfo.filter_lic = "";
        filterInfo.filter_id = "Lut";
        filterInfo.filter_name = "少女";
        filterInfo.setCategory("人物");
        filterInfo.setId(-4);
        youngGirlItem.setPreviewItem(new FilterCoverSource(0, R.drawable.filter_young_girl));
        return youngGirlItem;
    }

    /**
     * Built-in item with statuses 8 and 1, so it needs no download; applyFilter's cartoon branch
     * sets both flags off for id -3.
     */
    private FilterListItem createCartoonItem(@NonNull Context context) {
        FilterListItem negativeFilm = new FilterListItem();
        negativeFilm.setDownloadStatus(8);
        negativeFilm.setFilterFileStatus(1);

        FilterInfo filterInfo = negativeFilm.getFilterInfo();
        // A non-empty filter_path gets the item past applyFilter's empty-path check; the cartoon
        // branch there never reads it as a path.
        filterInfo.filter_path = "人物";
        filterInfo.filter_lic = "";
        filterInfo.filter_id = "Cartoon";
        filterInfo.filter_name = context.getResources().getString(R.string.video_editor_build_in_filter_cartoon_manhua);
        filterInfo.setFilterType(-3);
        filterInfo.setCategory("人物");
        filterInfo.setId(-3);
        negativeFilm.setPreviewItem(new FilterCoverSource(0, R.drawable.ic_preview_manhua));
        return negativeFilm;
    }

    /**
     * Built-in item with statuses 8 and 1; applyFilter's cartoon branch sets Stroke Only and
     * Grayscale on for id -2.
     */
    private FilterListItem createSketchItem(@NonNull Context context) {
        FilterListItem filter1977 = new FilterListItem();
        filter1977.setDownloadStatus(8);
        filter1977.setFilterFileStatus(1);

        FilterInfo filterInfo = filter1977.getFilterInfo();
        filterInfo.filter_path = "人物";
        filterInfo.filter_lic = "";
        filterInfo.filter_id = "Sketch";
        filterInfo.filter_name = context.getResources().getString(R.string.video_editor_build_in_filter_cartoon_shuimo);
        filterInfo.setFilterType(-2);
        filterInfo.setCategory("人物");
        filterInfo.setId(-2);
        filter1977.setPreviewItem(new FilterCoverSource(0, R.drawable.ic_preview_shuimo));
        return filter1977;
    }

    /**
     * Uses a fresh FilterInfo with no path and filter_id None, which applyFilter turns into the
     * placeholder capture effect.
     */
    private FilterListItem createOriginalItem() {
        FilterListItem originItem = new FilterListItem();
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setId(-1);
        filterInfo.filter_id = "None";
        filterInfo.filter_name = "原图";
        originItem.setFilterInfo(filterInfo);
        originItem.setPreviewItem(new FilterCoverSource(0, R.drawable.filter_original));
        originItem.setFilterFileStatus(0);
        return originItem;
    }

    /**
     * Shows the pending state at index 1 at once, then asks the mod client for an update; the
     * result arrives in modCallback.
     */
    public void downloadDefaultFilter() {
        FilterListItem item = filterItems.get(1);
        item.setDownloadStatus(1);
        notifyDataSetChanged();
        ModResourceClient.getInstance().requestUpdate(context, new ModUpdateInfo.Builder("uper",
                "editor_filter_default").build(), modCallback);
    }

    /**
     * If the default item is already available, it is selected and reported at once. Otherwise it
     * is downloaded, and ModDownloadCallback.onResourceReady selects it on success. selectListener
     * must be non-null on the available path.
     */
    public void selectDefaultFilter() {
        FilterListItem item = filterItems.get(1);
        if (FilterChecker.isAvailable(item.getFilterFileStatus())) {
            setSelectedItem(item);
            setSelectedIndex(1);
            notifyDataSetChanged();
            selectListener.onFilterSelected(item);
        } else {
            downloadDefaultFilter();
        }
    }

    private ModDownloadCallback modCallback;

    /**
     * Always updates the item given at construction (index 1), and is shared by
     * downloadDefaultFilter and registerDefaultFilterCallback.
     */
    private class ModDownloadCallback implements ModResourceClient.ModResourceUpdateListener {
        private FilterListItem item;

        ModDownloadCallback(FilterListItem item) {
            this.item = item;
        }

        @Override
        public void onResourceReady(@NonNull ModResource resource) {
            File file = resource.findFile("xiaomeihao.png");
            // A ready resource without the png leaves the item's statuses as they were.
            if (file == null || !file.exists()) return;
            item.setDownloadStatus(8);
            item.setFilterFileStatus(1);
            item.getFilterInfo().filter_path = file.getAbsolutePath();
            // Selecting here makes a finished download switch the capture to this filter without
            // another tap.
            setSelectedItem(item);
            setSelectedIndex(1);
            notifyDataSetChanged();
            if (selectListener != null) selectListener.onFilterSelected(item);
        }

        @Override
        public void onStatus(@NonNull String modName, @NonNull String status) {
            // Every status update sets 16, the same as onFail, so the loading bar shown only for
            // status 1 is hidden.
            item.setDownloadStatus(16);
            notifyDataSetChanged();
        }

        @Override
        public void onFail(ModUpdateInfo info, ModErrorInfo error) {
            item.setDownloadStatus(16);
            notifyDataSetChanged();
        }

    }

    /**
     * Derives a per-filter folder from the URL and downloads into it; onDownloadSucceeded
     * recomputes the same path, so both must derive it the same way. If the URL's file name is
     * abc.zip, savePath is the cache dir plus abc/ and the saved file is abc.zip.
     */
    public void downloadFilter(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            // Cancelling first replaces any toast still on screen.
            ToastHelper.cancel();
            ToastHelper.showShort(context, context.getResources().getString(R.string.download_url_invalid));
            return;
        }
        String fileName = FxFileHelper.removeExtension(FxFileHelper.getFileName(url));
        String savePath = FxFileHelper.getFxCacheDir() + fileName + '/';
        File pathFile = new File(savePath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        final String saveFileName = FxFileHelper.getFileName(url);
        DownloadListener2 listener = new DownloadListener2() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                onDownloadSucceeded(url);
            }

            @Override
            public void onFailed() {
                onDownloadFailed(url);
            }

            // Paused and cancelled downloads are reported as failures, just like onFailed.
            @Override
            public void onPaused() {
                onDownloadFailed(url);
            }

            @Override
            public void onCancelled() {
                onDownloadFailed(url);
            }
        };
        // The task is registered with its folder and file name first, then started by passing its
        // URL.
        DownloadManager.getInstance().addTask(url, savePath, saveFileName, listener);
        String[] urls = {url};
        DownloadManager.getInstance().startTasks(urls);
    }

    /**
     * Unzips the archive into its own folder, then fills in the item matching the URL. Filter type
     * 1 gets its .videofx and .lic installed as a package, with filter_id set to the returned id,
     * or empty on failure. Every other type uses a .png from the folder as a LUT.
     */
    private void onDownloadSucceeded(String url) {
        // Skipped when the cache dir is empty, since the paths below could not be built.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(FxFileHelper.getFxCacheDir())) {
            return;
        }
        String zipFileName = FxFileHelper.getFileName(url);
        String fileName = FxFileHelper.removeExtension(zipFileName);
        String savePath = FxFileHelper.getFxCacheDir() + fileName + '/';
        FxFileHelper.unzip(savePath + zipFileName, savePath);
        FilterListItem item = findItemByUrl(url);
        if (item != null) {
            item.setDownloadStatus(8);
            item.setFilterFileStatus(1);
            FilterInfo filterInfo = item.getFilterInfo();
            if (item.getFilterInfo().getFilterType() == 1) {
                String videofxFilePath = FxFileHelper.findFileBySuffix(savePath, ".videofx");
                String licFilePath = FxFileHelper.findFileBySuffix(savePath, ".lic");
                filterInfo.filter_path = videofxFilePath;
                filterInfo.filter_lic = licFilePath;
                filterInfo.filter_id = FilterEffectHelper.installPackage(filterInfo.filter_path, filterInfo.filter_lic);
            } else {
                String filterPathLutFile = FxFileHelper.findFileBySuffix(savePath, ".png");
                filterInfo.filter_path = filterPathLutFile;
                filterInfo.filter_lic = "";
                filterInfo.filter_id = "Lut";
            }
            notifyDataSetChanged();
            // The listener hears of success only when an item matched the URL.
            if (downloadListener != null) {
                downloadListener.onFilterDownloaded(url);
            }
        }
    }

    /**
     * Sets status 4 on the matched item without rebinding; the listener is told even when no item
     * matches.
     */
    private void onDownloadFailed(String url) {
        FilterListItem item = findItemByUrl(url);
        if (item != null) {
            item.setDownloadStatus(4);
        }
        if (downloadListener != null) {
            downloadListener.onFilterDownloadFailed(url);
        }
    }

    /**
     * Subscribing with the same callback routes later mod updates into the index 1 item as well.
     */
    public void registerDefaultFilterCallback() {
        ModResourceClient.getInstance().subscribe("uper",
                "editor_filter_default", modCallback);
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(FilterListItem item);

        void onFilterDownloadRequested(FilterListItem item);
    }

    public interface OnFilterDownloadListener {
        void onFilterDownloaded(String url);

        void onFilterDownloadFailed(String url);
    }
}
