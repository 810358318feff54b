/*
 * Applies and queries filters on the controller's video track, and uses the controller's current
 * position whenever a call needs a time and none is given. The track is fetched once at
 * construction and reused by every method, so a track the controller exposes later is not seen
 * here.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterResult;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 视频编辑：在视频轨道上添加滤镜
 */
public class EditFilterServiceImpl implements EditFilterService {
    private NvsStreamingController editController;
    private EditNvsVideoTrack videoTrack;

    public EditFilterServiceImpl(NvsStreamingController editController)  {
        this.editController = editController;
        this.videoTrack = this.editController.getVideoTrack();
    }

    @Override
    public boolean isEditing() {
        // Editing means not playing, so a paused or stopped player counts as editing.
        return !editController.isPlaying();
    }

    @Override
    public EditFxFilterResult applyFilter(EditFxFilter filter) {
        // Reads the playhead at call time; applyFilterAt is the same operation with an explicit
        // time.
        long p = editController.getCurrentPosition();
        return videoTrack.applyFilterAtPosition(filter, p);
    }

    @Override
    public EditFxFilterResult applyFilterAt(EditFxFilter filter, long t) {
        return videoTrack.applyFilterAtPosition(filter, t);
    }

    @Override
    public void setClips(List<EditFxFilterClip> filterClips) {
        videoTrack.applyFilterClips(filterClips);
    }

    @Override
    public void applyToAll(@Nullable EditFxFilterClip clip) {
        videoTrack.applyFilterClipToAll(clip);
    }

    @Override
    public void changeIntensity(float intensity) {
        long p = editController.getCurrentPosition();
        // Changes intensity for the filter at the playhead position only, not across the whole
        // track.
        videoTrack.changeFilterIntensityAt(intensity, p);
    }

    /**
     * 清除滤镜
     */
    @Override
    public void removeAll() {
        if (videoTrack != null) {
            videoTrack.clearFilters();
        } else {
            BLog.e("EditFxFilterServiceImpl", "remove all failed due video track null");
        }
    }

    @Nullable
    @Override
    public EditFxFilterClip getCurrentClip() {
        long p = editController.getCurrentPosition();
        // Returns whichever filter clip covers the playhead, which may be null.
        return videoTrack.getFilterClipAt(p);
    }

    @Nullable
    @Override
    public EditFxFilterClip getClipAt(long t) {
        return videoTrack.getFilterClipAt(t);
    }

    @Nullable
    @Override
    public List<EditFxFilterClip> getAllClips() {
        return videoTrack.getFilterClips();
    }
}
