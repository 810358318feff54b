/*
 * Drives the filter editing panel. It answers the panel's list queries from the shared filter item
 * provider and turns panel clicks into edits on a filter painter model, which a track presenter
 * mirrors as one mask per clip. The panel works in two steps. In modify, a click applies a filter.
 * A forced click enters intensity, where the model's clips are snapshotted into pendingClips so
 * that cancel can restore them. Filters whose files are missing are fetched in one of two ways:
 * built-in ones (id -4) through a mod resource update, the rest through ResourceLoader. Both
 * report back through the action callback, which updates the provider or the panel.
 */
package app.player;

import app.player.FilterPanel.FilterPanelListener;
import app.player.FilterPanel.FilterPanelView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.mod.ModIndex;
import com.bilibili.lib.mod.ModRatio;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterResult;
import com.bilibili.studio.videoeditor.editor.EditorProvider;

import java.util.ArrayList;
import java.util.List;

public class FilterEditorPresenter implements FilterPanelView {

    /**
     * Panel step values held in step; isChecked and isEnabled branch on them.
     */
    private static final int STEP_MODIFY = 0;
    private static final int STEP_INTENSITY = 1;
    private EditFxFilterItemProvider filterList;
    private FilterPanelListener view;
    private Context context;
    private ResourceLoader actionRouter;
    /**
     * Starts in modify. A forced onClick switches it to intensity, and confirm or cancel from
     * intensity switches it back.
     */
    private int step = STEP_MODIFY;
    /**
     * Clones of the model's clips taken when the intensity step opens, and restored by isChecked
     * if that step is cancelled.
     */
    private List<EditFxFilterClip> pendingClips = new ArrayList<>();

    private EditFxFilterPainter filterModel;
    private FilterTrackPresenter trackPresenter;
    private FilterEditorPresenter.ModResourceListener resourceListener;

    /**
     * Registered in the constructor and removed in dismiss. On a network change, if NetworkMonitor
     * reports the device is not online, it asks the provider to start its downloads.
     * removeListener needs this same instance, so the field is not reassigned.
     */
    private NetworkMonitor.NetworkChangeListener playbackListener = networkType -> {
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            if (filterList != null) {
                filterList.startDownloads();
            }
        }
    };


    /**
     * filterModel is created before trackPresenter because the track reads clips and filter info
     * from it while building masks. The time listener routes mask selection changes to
     * refreshClipAt, which syncs the panel with the clip under the playhead. The network listener
     * added here stays registered until dismiss runs.
     */
    public FilterEditorPresenter(Context context, FilterPanelListener view) {
        this.context = context;
        this.view = view;
        filterList = EditorProvider.getInstance().getPrimaryHelper();
        filterList.setCallback(createTrackCallback());
        filterList.selectDefaultCategory();
        actionRouter = new ResourceLoader(createActionCallback());
        resourceListener = new ModResourceListener();
        filterModel = new EditFxFilterPainter();
        trackPresenter = new FilterTrackPresenter(context, filterModel);
        trackPresenter.setTimeListener(time -> refreshClipAt(time));
        NetworkMonitor.getInstance().addListener(playbackListener);
        setup();

    }

    @Override
    public FilterTrackPresenter getCurrentGroup() {
        return trackPresenter;
    }

    /**
     * Called last in the constructor, so an override sees every field already set.
     */
    public void setup() {

    }

    /**
     * Forwards mod resource events into actionRouter. A ready resource becomes event 8, which
     * reaches the provider's applyModFilter. A failure or status report becomes event 16, which
     * makes the panel select item 100. Progress, start, result and finish are ignored, and
     * shouldRetry returns false.
     */
    public class ModResourceListener implements ModResourceClient.ModResourceUpdateListener {
        @Override
        public void onResourceReady(@NonNull ModResource modResource) {
            actionRouter.dispatchResource(8, modResource);
        }

        @Override
        public void onFail(ModUpdateInfo modUpdateInfo, ModIndex modIndex) {
            actionRouter.dispatchResource(16, null);
        }

        @Override
        public void onStatus(@NonNull String s, @NonNull String s1) {
            actionRouter.dispatchResource(16, null);
        }

        @Override
        public void onProgress(@NonNull String s, @NonNull String s1) {
        }

        @Override
        public void onStart(ModUpdateInfo modUpdateInfo) {
        }

        @Override
        public void onResult(ModUpdateInfo modUpdateInfo, ModRatio modRatio) {
        }

        @Override
        public boolean shouldRetry() {
            return false;
        }

        @Override
        public void onFinish(ModUpdateInfo modUpdateInfo) {
        }

    }

    /**
     * Handles cancel. In modify it reports the cancel, rebuilds the model's clips and recovers
     * visual effects, then returns true. In intensity it restores the pendingClips snapshot,
     * redraws the masks and frame, removes panel item 8 and returns to modify. It then returns
     * false, because only the intensity step was closed.
     */
    @Override
    public boolean isChecked() {
        boolean checkDone = true;
        if (step == STEP_MODIFY) {
            CommonReportParams.reportFilterBehaveCancel();
            filterModel.removeAll();
            filterModel.setClips(filterModel.getAllClips());
            filterModel.recoverVisualEffects();
        } else if (step == STEP_INTENSITY) {
            filterModel.removeAll();
            filterModel.setClips(pendingClips);
            trackPresenter.refreshFromModel();
            // Seeking to the current position re-renders the frame with the restored clips.
            filterModel.seekTo(filterModel.getPosition());
            view.removeItem(8);
            step = STEP_MODIFY;
            CommonReportParams.reportFilterDegreeCancel();
            checkDone = false;
        }
        return checkDone;
    }

    /**
     * Handles confirm. In modify it writes the model's clips into its filter info, confirms visual
     * effects and reports the clip ids and custom parameters, then returns true. In intensity it
     * keeps the adjusted intensity, removes item 8, returns to modify and reports the intensity,
     * or -1 when there is no current clip. It then returns false.
     */
    @Override
    public boolean isEnabled() {
        boolean enabled = true;
        if (step == STEP_MODIFY) {
            List<EditFxFilterClip> filterClipList = filterModel.getAllClips();
            EditFxFilterInfo filterInfo = filterModel.getFilterInfo();
            if (filterInfo != null) {
                filterInfo.setFilterClips(filterClipList);
                filterModel.setFilterInfo(filterInfo);
            }
            filterModel.confirmVisualEffects();
            CommonReportParams.reportFilterBehaveConfirm(buildClipIds(filterClipList));
            CommonReportParams.reportCustomParametersConfirm(filterModel.getVisualEffectClips(), filterModel.getCurrentVisualEffectClip());
        } else if (step == STEP_INTENSITY) {
            view.removeItem(8);
            step = STEP_MODIFY;
            CommonReportParams.reportFilterDegreeConfirm(filterModel.getCurrentClip() != null ? filterModel.getCurrentClip().getIntensity() : -1.0F);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Joins the filter ids of the clips with commas, skipping clips without a filter. For example,
     * ids 5, no filter and 9 give "5,9". Returns null when EditUtils.isListEmpty reports the list
     * empty.
     */
    private String buildClipIds(List<EditFxFilterClip> filterClipList) {
        String ids = null;
        if (!EditUtils.isListEmpty(filterClipList)) {
            StringBuilder builder = new StringBuilder();
            EditFxFilterClip firstClip = filterClipList.get(0);
            if (firstClip != null && firstClip.getEditFilter() != null) {
                builder.append(firstClip.getEditFilter().id);
            }
            for (int i = 1; i < filterClipList.size(); i++) {
                EditFxFilterClip clip = filterClipList.get(i);
                if (clip.getEditFilter() != null) {
                    builder.append(",").append(clip.getEditFilter().id);
                }
            }
            ids = builder.toString();
        }
        return ids;
    }


    @Override
    public void onClick(FilterItem item) {
        // do nothing
    }

    @Override
    public void onClick(FilterItem item, boolean force) {
        // A normal click, or any click on the none filter, applies the item. A forced click on a
        // real filter opens the intensity step instead.
        if (!force || FilterProvider.isNoneFilter(item)) {
            step = STEP_MODIFY;
            applyFilter(item);
        } else {
            pendingClips.clear();
            List<EditFxFilterClip> clips = filterModel.getAllClips();
            if (clips != null && clips.size() > 0) {
                for (EditFxFilterClip clip : clips) {
                    // Each clip's clone() is stored rather than the clip itself, so that later
                    // intensity edits can be undone by isChecked.
                    pendingClips.add(clip.clone());
                }
            }
            EditFxFilterClip clip = filterModel.getCurrentClip();
            if (clip != null) {
                view.applyIntensity(clip.getIntensity(), true);
            }
            // Item 0 is removed as the panel enters intensity, and item 8 is removed by isChecked
            // and isEnabled when it leaves.
            view.removeItem(0);
            step = STEP_INTENSITY;
            CommonReportParams.reportFilterDegreeClick();
        }
    }

    @Override
    public void onClick(FilterCategory category) {
        // The panel is told only when the provider reports that the selection actually changed.
        if (filterList.setSelectedCategory(category)) {
            view.onClick(category);
        }
    }

    /**
     * Spreads the current clip's filter to every track mask and to every clip in the model, then
     * seeks in place to redraw. A null current clip makes the track clear all masks.
     */
    @Override
    public void reset() {
        EditFxFilterClip clip = filterModel.getCurrentClip();
        trackPresenter.applyClip(clip);
        filterModel.applyToAll(clip);
        filterModel.seekTo(filterModel.getPosition());
    }

    @Override
    public void setIntensity(float progress) {
        // Intensity changes are dropped unless the model reports it is editing.
        if (filterModel.isEditing()) {
            filterModel.changeIntensity(progress);
            filterModel.seekTo(filterModel.getPosition());
        }
    }

    @Override
    public void selectGroup(int group) {
        // Maps the group id to an index, then to a category. The panel refreshes only when that
        // category exists and differs from the current selection.
        int index = filterList.findCategoryIndex(group);
        FilterCategory categoryInfo = filterList.getCategory(index);
        if (categoryInfo != null && !categoryInfo.equals(filterList.getSelectedCategory())) {
            filterList.setSelectedCategory(categoryInfo);
            view.notifyDataChanged();
        }
    }

    @Override
    public boolean isPanelVisible() {
        return filterList.getCategoryCount() > 0;
    }

    /**
     * Stops watching the network, starts any pending provider downloads and subscribes
     * resourceListener to the default filter resource.
     */
    @Override
    public void dismiss() {
        if (playbackListener != null) {
            NetworkMonitor.getInstance().removeListener(playbackListener);
        }
        filterList.startDownloads();
        subscribeDefaultFilter();
    }

    @Override
    public int getSelectedFilterIndex() {
        return filterList.getSelectedFilterIndex();
    }

    @Override
    public FilterItem getSelectedFilter() {
        return filterList.getSelectedFilter();
    }

    @Override
    public FilterItem getFilterAt(int index) {
        return filterList.getFilter(index);
    }

    @Override
    public int getFilterCount() {
        return filterList.getFilterCount();
    }

    @Override
    public int getGroupCount() {
        return filterList.getSelectedCategoryIndex();
    }

    @Override
    public FilterCategory getSelectedGroup() {
        return filterList.getSelectedCategory();
    }

    @Override
    public FilterCategory getGroupAt(int index) {
        return filterList.getCategory(index);
    }

    @Override
    public int getSelectedGroupIndex() {
        return filterList.getCategoryCount();
    }

    /**
     * Maps loader events to actions. Added and removed paths go to the provider as a downloaded
     * filter or a failed download. Ready and done select panel item 100, and an error selects item
     * 101.
     */
    private ResourceLoader.FilterActionListener createActionCallback() {
        return new ResourceLoader.FilterActionListener() {

            @Override
            public void onPathAdded(String path) {
                filterList.applyDownloadedFilter(path);
            }

            @Override
            public void onPathRemoved(String path) {
                filterList.markDownloadFailed(path);
            }

            @Override
            public void onError() {
                view.selectItem(101);
            }

            @Override
            public void onReady() {
                view.selectItem(100);
            }

            @Override
            public void onResource(ModResource resource) {
                filterList.applyModFilter(resource);
            }

            @Override
            public void onDone() {
                view.selectItem(100);
            }
        };
    }

    private void subscribeDefaultFilter() {
        // Uses the same two keys as the update request in applyFilter, so resourceListener hears
        // about the built-in filter resource either way.
        ModResourceClient.getInstance().subscribe("uper", "editor_filter_default", resourceListener);
    }

    /**
     * Provider callback. onFilterChanged applies the item's filter at lastUsedTime, the playhead
     * position applyFilter saved when it requested the item's download. It then selects the mask
     * at the resulting time and pushes the filter's intensity to the panel.
     */
    private EditFxFilterItemProvider.ProviderCallback createTrackCallback() {
        return new EditFxFilterItemProvider.ProviderCallback() {
            @Override
            public void onFailed() {
                view.notifyDataChanged();
            }

            @Override
            public void onSelectionChanged(int old, int changed) {
                view.updateItem(old, changed);
            }

            @Override
            public void onFilterChanged(FilterItem filterItem) {
                EditFxFilterResult result = filterModel.applyFilterAt(filterItem.filter, filterItem.lastUsedTime);
                trackPresenter.selectMaskAt(result.getTime());
                EditFxFilterClip currentClip = filterModel.getCurrentClip();
                // The provider's selection moves to this item only if the model's current clip now
                // holds a filter with the same id.
                if (isSameFilter(filterItem, currentClip)) {
                    filterList.setSelectedFilter(filterItem);
                }
                view.applyIntensity(filterItem.filter.intensity, true);
                view.notifyDataChanged();
                // Seeking in place while paused redraws the frame with the new filter. During
                // playback no seek is issued.
                if (!filterModel.isPlaying()) {
                    filterModel.seekTo(filterModel.getPosition());
                }
            }
        };
    }

    /**
     * Compares filter ids, and returns false if the item, its filter, the clip or the clip's
     * filter is null.
     */
    private boolean isSameFilter(FilterItem item, EditFxFilterClip currentClip) {
        return item != null && item.filter != null && currentClip != null
                && currentClip.getEditFilter() != null && item.filter.id == currentClip.getEditFilter().id;
    }

    /**
     * With no clip at the time, the panel gets intensity 0 and an unchecked state. It is checked
     * only when the clip holds a filter whose package is not the none filter.
     */
    private void refreshClipAt(long time) {
        EditFxFilterClip clip = filterModel.getClipAt(time);
        filterList.applyClipFilter(clip);
        float intensity = 0;
        boolean check = false;
        if (clip != null) {
            intensity = clip.getIntensity();
            check = (clip.getEditFilter() != null && !FxFilterUtils.isNoneFilter(clip.getEditFilter().packageId));
        }
        view.applyIntensity(intensity, check);
    }

    private void applyFilter(FilterItem item) {
        // id -4 marks the built-in filters shipped as a mod resource
        if (item.filter.id == -4) {
            // A built-in filter that is not downloaded yet is marked with status 0x1, records the
            // playhead position for later placement, and triggers a mod resource update instead of
            // being applied.
            if (FileStatusUtils.isDownloaded(item.origin)) {
                EditFxFilterResult result = filterModel.applyFilter(item.filter);
                // Code 0 means the model applied the filter. Any other code is passed to the panel
                // as the item to select. The intensity control is checked unless the package id is
                // "None".
                if (result.code == 0) {
                    filterList.setSelectedFilter(item);
                    view.applyIntensity(item.filter.intensity, !TextUtils.equals("None", item.filter.packageId));
                    view.onClick(item);
                    trackPresenter.selectMaskAt(result.getTime());
                    if (!filterModel.isPlaying()) {
                        filterModel.seekTo(filterModel.getPosition());
                    }
                } else {
                    view.selectItem(result.code);
                }
            } else {
                item.status = 0x1;
                item.lastUsedTime = filterModel.getPosition();
                ModResourceClient.getInstance().requestUpdate(context, new ModUpdateInfo.Builder("uper", "editor_filter_default").build(), resourceListener);
                view.notifyDataChanged();
            }
        } else {
            // Other filters are downloaded through actionRouter if FileStatusUtils says so. Status
            // and playhead position are saved first, as in the built-in branch.
            if (FileStatusUtils.needsDownload(item.origin)) {
                item.status = 0x1;
                item.lastUsedTime = filterModel.getPosition();
                actionRouter.startDownload(item.getDownloadUrl());
                view.notifyDataChanged();
            } else {
                EditFxFilterResult result = filterModel.applyFilter(item.filter);
                if (result.code == 0) {
                    filterList.setSelectedFilter(item);
                    view.applyIntensity(item.filter.intensity, !TextUtils.equals("None", item.filter.packageId));
                    view.onClick(item);
                    trackPresenter.selectMaskAt(result.getTime());
                    if (!filterModel.isPlaying()) {
                        filterModel.seekTo(filterModel.getPosition());
                    }
                } else {
                    view.selectItem(result.code);
                }
            }
        }
    }
}
