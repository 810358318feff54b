/*
 * Combines the filter, player, filter-info and visual-effects services behind one object and
 * forwards each call to the service that owns it. The constructor looks up all four once, by
 * string key, from the EditVideoManager singleton, so a service registered afterwards is not used.
 * Any of them may be missing. Each forwarding method then does nothing and returns a neutral value
 * such as null, false, zero or a failure result. Filter and effect methods log an error when their
 * service is absent, while player and filter-info methods stay silent.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterResult;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 编辑视频时，控制滤镜效果、特效效果的合成器(android层)
 */
public class EditFxFilterPainter implements EditFilterService, EditFilterInfoService, EditPlayerService {
    /**
     * Handles every filter edit and query; null when nothing is registered under "edit_filter".
     */
    @Nullable
    private EditFilterService filterService;
    /**
     * Target of the play, seek, listener, position and playing-state calls.
     */
    @Nullable
    private EditPlayerService playerService;
    @Nullable
    private EditFilterInfoService filterInfoService;
    /**
     * Used by removeAll and by the visual-effect methods at the end of the class.
     */
    @Nullable
    private VisualEffectsService visualEffectsService;

    public EditFxFilterPainter() {
        EditVideoManager locator = EditVideoManager.getInstance();
        // Each cast assumes the registered object implements the expected interface; a different
        // type throws ClassCastException here.
        filterService = (EditFilterService) locator.getService("edit_filter");
        playerService = (EditPlayerService) locator.getService("player");
        filterInfoService = (EditFilterInfoService) locator.getService("filter_info");
        visualEffectsService =
                (VisualEffectsService) locator.getService("edit_visual_effects");
    }

    // edit features

    /**
     * removeAll 清空滤镜和特效
     */
    @Override
    public void removeAll() {
        // Filters and effects are handled separately, so a missing filter service does not stop
        // the effect release, and the reverse.
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "remove filter failed without correspond service");
        } else {
            filterService.removeAll();
        }

        if (visualEffectsService == null) {
            BLog.e("EditFxFilterPainter", "remove visual effects failed without correspond service");
        } else {
            // Visual effects are cleared through release, not through clearEffects.
            visualEffectsService.release();
        }
    }

    @Override
    @Nullable
    public EditFxFilterClip getCurrentClip() {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot apply filter without correspond service");
            return null;
        }
        // Delegates directly; the clip can still be null when no filter covers the playhead.
        return filterService.getCurrentClip();
    }

    @Nullable
    @Override
    public EditFxFilterClip getClipAt(long t) {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot apply filter without correspond service");
            return null;
        }
        return filterService.getClipAt(t);
    }

    @Nullable
    @Override
    public List<EditFxFilterClip> getAllClips() {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot query all applied filter without correspond service");
            return null;
        }
        return filterService.getAllClips();
    }

    @Override
    public boolean isEditing() {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot get edit status without correspond service");
            // With no service, reports that no editing is going on.
            return false;
        }
        return filterService.isEditing();
    }

    @Override
    public EditFxFilterResult applyFilter(EditFxFilter filter) {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot apply filter without correspond service");
            // A failure result with code 5 is returned instead of null, so callers get an object
            // even without a service.
            return new EditFxFilterResult(5);
        } else {
            return filterService.applyFilter(filter);
        }
    }

    @Override
    public EditFxFilterResult applyFilterAt(EditFxFilter filter, long t) {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot apply filter without correspond service");
            return new EditFxFilterResult(5);
        } else {
            return filterService.applyFilterAt(filter, t);
        }
    }

    @Override
    public void setClips(List<EditFxFilterClip> filterClips) {
        // Unlike the other filter methods, drops the call without logging.
        if (filterService != null) {
            filterService.setClips(filterClips);
        }
    }

    @Override
    public void applyToAll(@Nullable EditFxFilterClip clip) {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot  applyToAll without correspond service");
            return;
        }
        filterService.applyToAll(clip);
    }

    @Override
    public void changeIntensity(float intensity) {
        if (filterService == null) {
            BLog.e("EditFxFilterPainter", "cannot changeIntensity without correspond service");
            return;
        }
        filterService.changeIntensity(intensity);
    }
    // end edit features

    // video player features

    /**
     * play 播放视频
     */
    @Override
    public void play() {
        // Every player call quietly does nothing when there is no player service.
        if (playerService == null) {
            return;
        }
        playerService.play();
    }

    /**
     * seekTo 制定位置定位
     *
     * @param targetPositionMs 目标定位时间
     */
    @Override
    public void seekTo(long targetPositionMs) {
        if (playerService == null) {
            return;
        }
        playerService.seekTo(targetPositionMs);
    }

    /**
     * setPlaybackListener 设置播放回调
     *
     * @param listener 回调监听
     */
    @Override
    public void setPlaybackListener(PlaybackListener listener) {
        if (playerService == null) {
            return;
        }
        playerService.setPlaybackListener(listener);
    }

    /**
     * getPosition 获取当前时间戳
     *
     * @return 当前时间戳
     */
    @Override
    public long getPosition() {
        if (playerService == null) {
            // Reports 0 when no player is available, which cannot be told apart from the start of
            // the timeline.
            return 0L;
        }
        return playerService.getPosition();
    }

    /**
     * isPlaying 是否正在播放
     *
     * @return boolean
     */
    @Override
    public boolean isPlaying() {
        if (playerService == null) {
            return false;
        }
        return playerService.isPlaying();
    }

    /**
     * 获取编辑中的视频 Clip
     *
     * @return 获取 Clips
     */
    @Override
    @Nullable
    public EditVideoClip getVideoClip() {
        // The video clip and filter info come only from the filter-info service; the effects
        // service is not asked.
        return filterInfoService != null ? filterInfoService.getVideoClip() : null;
    }

    @Nullable
    @Override
    public EditFxFilterInfo getFilterInfo() {
        return filterInfoService != null ? filterInfoService.getFilterInfo() : null;
    }

    @Override
    public void setFilterInfo(EditFxFilterInfo filterInfo) {
        if (filterInfoService != null) {
            filterInfoService.setFilterInfo(filterInfo);
        }
    }

    @Override
    public boolean isThemeUsed() {
        // With no filter-info service, no theme is reported as used.
        return filterInfoService != null ? filterInfoService.isThemeUsed() : false;
    }

    /**
     * Forwards to recoverEffects and discards its boolean result.
     */
    public void recoverVisualEffects() {
        if (visualEffectsService != null) {
            visualEffectsService.recoverEffects();
        } else {
            BLog.e("EditFxFilterPainter", "recoverEditVisualEffects do nothing");
        }
    }

    /**
     * Forwards to confirmEffects and discards its boolean result, so callers cannot see a failure.
     */
    public void confirmVisualEffects() {
        if (visualEffectsService != null) {
            visualEffectsService.confirmEffects();
        } else {
            BLog.e("EditFxFilterPainter", "confirmEditVisualEffects do nothing");
        }
    }

    @Nullable
    public List<EditVisualEffectClip> getVisualEffectClips() {
        // Null here means there is no effects service, not an empty effect list.
        return visualEffectsService != null ? visualEffectsService.getAllClips() : null;
    }

    @Nullable
    public EditVisualEffectClip getCurrentVisualEffectClip() {
        // The effect clip at the playhead as the effects service reports it, or null when there is
        // no service.
        return visualEffectsService != null ? visualEffectsService.getCurrentClip() : null;
    }
}
