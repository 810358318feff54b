/*
 * Keeps one FilterTrackState mask per video clip on the filter track and keeps those masks in step
 * with the filter painter model. The constructor builds the masks from the video's BClip list,
 * paired by index with the base presenter's clip layouts. Later they are refreshed from the
 * model's clips by matching track id to append clip id. A playback listener registered on the
 * model scrolls the mask view and records the scroll state. Selecting a mask by time or by pixel
 * index reports the time through TimeListener. The mask view is only invalidated here, so it reads
 * getMasks itself when it draws.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editor.filter.view.EditFxFilterTrackMaskView;
import com.bilibili.studio.videoeditor.editor.track.AbstractEditTrackPresenter;
import com.bilibili.studio.videoeditor.editor.track.ClipLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class FilterTrackPresenter extends AbstractEditTrackPresenter {

    private EditFxFilterPainter filterModel;
    /**
     * One entry per BClip, in clip order. It stays empty if buildMasks rejected its input.
     */
    private List<FilterTrackState> masks = new ArrayList<>();
    @Nullable
    private PlaybackListener scrollListener;
    @Nullable
    private TimeListener timeListener;
    @Nullable
    private EditFxFilterTrackMaskView maskView;
    @Nullable
    private FilterTrackState selectedMask;
    /**
     * -1 until the first playback event, then 0 for progress, 1 for seek, 2 for start, 3 for stop
     * and 4 for end. isDragging reads it.
     */
    private int scrollState = -1;
    /**
     * Pixel offset the view was last scrolled to by a seek, used to turn the next seek into a
     * relative scroll.
     */
    private long scrollPosition;

    /**
     * The listener is registered before the masks are built. A null video clip passes null to
     * buildMasks, which logs and leaves masks empty.
     */
    FilterTrackPresenter(Context context, EditFxFilterPainter provider) {
        super(context, provider.getVideoClip(), provider.isThemeUsed());
        filterModel = provider;
        filterModel.setPlaybackListener(getScrollListener());
        buildMasks(filterModel.getVideoClip() != null ? filterModel.getVideoClip().getBClipList() : null, filterModel.getFilterInfo());
    }

    /**
     * Reattaches the cached listener. getScrollListener creates it once, so repeated calls pass
     * the same instance.
     */
    public void bindScrollListener() {
        if (filterModel != null) {
            filterModel.setPlaybackListener(getScrollListener());
        }
    }

    void setTimeListener(@Nullable TimeListener l) {
        timeListener = l;
    }

    public void setMaskView(@Nullable EditFxFilterTrackMaskView view) {
        maskView = view;
    }

    public void seekTo(long time) {
        filterModel.seekTo(time);
    }

    public boolean isDragging() {
        return scrollState == 1;
    }

    /**
     * A null clip clears every mask. Otherwise the clip's filter is given to every mask, not only
     * to the mask of that clip.
     */
    void applyClip(@Nullable EditFxFilterClip clip) {
        if (clip == null) {
            resetMasks();
            refreshView();
        } else {
            EditFxFilter filter = clip.getEditFilter();
            applyFilter(filter);
        }
    }

    private void applyFilter(@Nullable EditFxFilter filter) {
        for (FilterTrackState mask : masks) {
            mask.setFilter(filter);
        }
        refreshView();
    }

    /**
     * Updates only the mask whose track id equals the clip's append clip id. The view is still
     * invalidated when no mask matches.
     */
    void updateClip(EditFxFilterClip clip) {
        if (clip != null) {
            FilterTrackState mask = findMaskForClip(clip);
            if (mask != null) {
                mask.setFilterClip(clip);
            }
            refreshView();
        }
    }

    @Override
    public int getTrackWidth() {
        return getDimensionPixel(context, R.dimen.edit_filter_track_preview_size);
    }

    public List<FilterTrackState> getMasks() {
        return masks;
    }

    private void refreshView() {
        if (maskView != null) {
            maskView.invalidate();
        }
    }

    /**
     * Clears all masks, then gives each mask the first model clip with a matching append clip id.
     * Masks without a match stay inactive with an empty name.
     */
    public void refreshFromModel() {
        resetMasks();
        List<EditFxFilterClip> filterClipList = filterModel.getAllClips();
        if (filterClipList != null) {
            for (FilterTrackState mask : masks) {
                for (EditFxFilterClip clip : filterClipList) {
                    if (TextUtils.equals(mask.getTrackId(), clip.getAppendClipId())) {
                        mask.setFilterClip(clip);
                        break;
                    }
                }
            }
        }
        refreshView();
    }

    /**
     * Pairs bClips[i] with getClipItems()[i], so the layout list must have at least as many
     * entries as bClips. The existing masks are cleared only after both inputs pass the null
     * check.
     */
    private void buildMasks(@Nullable List<BClip> bClips, @Nullable EditFxFilterInfo filterInfo) {
        if (bClips == null || filterInfo == null) {
            BLog.e("EditFxFilterTrackPresenter", "prepareTrackMaskClip failed check input parameter " + "bClips: " + bClips + " filterInfo:" + filterInfo);
            return;
        }
        masks.clear();
        List<ClipLayout> clipItems = getClipItems();
        for (int i = 0; i < bClips.size(); i++) {
            BClip clip = bClips.get(i);
            FilterTrackState mask = new FilterTrackState(clip.id);
            masks.add(mask);
            ClipLayout clipItem = clipItems.get(i);
            mask.setStartIndex(clipItem.scrollOffset);
            mask.setEndIndex(clipItem.row);
            EditFxFilterClip imageClip = findClipByAppendId(filterInfo, clip.id);
            if (imageClip != null) {
                mask.setFilterClip(imageClip);
            }
        }
    }

    @Nullable
    private EditFxFilterClip findClipByAppendId(EditFxFilterInfo info, String id) {
        if (info == null || EditUtils.isListEmpty(info.getFilterClips())) {
            return null;
        }
        for (EditFxFilterClip clip : info.getFilterClips()) {
            if (TextUtils.equals(id, clip.getAppendClipId())) {
                return clip;
            }
        }
        return null;
    }

    @Nullable
    private FilterTrackState findMaskForClip(EditFxFilterClip transform) {
        if (transform == null || EditUtils.isListEmpty(masks)) {
            return null;
        }
        for (FilterTrackState mask : masks) {
            if (TextUtils.equals(mask.getTrackId(), transform.getAppendClipId())) {
                return mask;
            }
        }
        return null;
    }

    public void reloadFilters() {
        filterModel.play();
    }

    private PlaybackListener getScrollListener() {
        if (scrollListener == null) {
            // Created lazily and cached, so every registration uses one instance that shares
            // scrollPosition and scrollState.
            scrollListener = new PlaybackListener() {
                @Override
                public void onProgress(long time) {
                    scrollState = 0;
                    scrollPosition = getPixelAtTime(time);
                    long startTime = filterModel.getPosition();
                    // Offset between the progress time and the model's position. For example, 120
                    // px against 100 px scrolls the view by 20.
                    int dx = (int) ((long) scrollPosition - getPixelAtTime(startTime));
                    if (maskView != null) {
                        maskView.scrollBy(dx, 0);
                    }
                }

                @Override
                public void onSeek(long time) {
                    scrollState = 1;
                    long value = getPixelAtTime(time);
                    // Relative to the last scroll. For example, a previous 300 px and a seek to
                    // 250 px scrolls by -50, then the mask under the new time is selected.
                    int dx = (int) (value - scrollPosition);
                    if (maskView != null) {
                        maskView.scrollBy(dx, 0);
                    }
                    scrollPosition = value;
                    selectMaskAt(time);
                }

                @Override
                public void onPlaybackStart() {
                    scrollState = 2;
                }

                @Override
                public void onPlaybackStop() {
                    scrollState = 3;
                }

                @Override
                public void onEnd() {
                    scrollState = 4;
                }

                @Override
                public void onRange(long start, long end) {
                    long scroll = getPixelAtTime(end);
                    if (maskView != null) {
                        // Scrolls to an absolute pixel, not by a delta, and then selects the mask
                        // at the range end.
                        maskView.scrollTo((int) scroll, 0);
                    }
                    selectMaskAt(end);
                }
            };
        }
        return scrollListener;
    }

    /**
     * Converts the time to a pixel index. Nothing happens if the selected mask still contains it.
     * Otherwise the first mask containing it becomes selected, the previous one is cleared and the
     * listener gets the time. If no mask contains the index, the selection and listener are left
     * untouched.
     */
    public void selectMaskAt(long time) {
        int index = getPixelAtTime(time);
        if (selectedMask == null || !selectedMask.containsIndex(index)) {
            for (FilterTrackState mask : masks) {
                if (mask.containsIndex(index)) {
                    if (selectedMask != null) {
                        selectedMask.setSelected(false);
                    }
                    selectedMask = mask;
                    selectedMask.setSelected(true);
                    if (timeListener != null) {
                        timeListener.onTimeChanged(time);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Like selectMaskAt, but it also moves the view to the new mask's start offset and reports the
     * time at that start, not at the given index.
     */
    public void selectMaskByIndex(int index) {
        if (selectedMask == null || !selectedMask.containsIndex(index)) {
            for (FilterTrackState mask : masks) {
                if (mask.containsIndex(index)) {
                    if (selectedMask != null) {
                        selectedMask.setSelected(false);
                    }
                    selectedMask = mask;
                    selectedMask.setSelected(true);
                    int position = selectedMask.getStartIndex();
                    if (maskView != null) {
                        maskView.seekToOffset(position);
                    }
                    if (timeListener != null) {
                        long time = getTimeAtPixel(position);
                        timeListener.onTimeChanged(time);
                    }
                    break;
                }
            }
        }
    }

    private void resetMasks() {
        for (FilterTrackState mask : masks) {
            mask.reset();
        }
    }

    /**
     * Fired only when the selection moves to a different mask. FilterEditorPresenter uses it to
     * refresh the panel for the clip at that time.
     */
    public interface TimeListener {
        void onTimeChanged(long time);
    }
}
