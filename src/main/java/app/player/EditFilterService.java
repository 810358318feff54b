/*
 * Edit service contract for track filters: apply a filter at the playhead or at a given time,
 * change intensity, replace clips or copy one across the track, clear them, and look clips up by
 * time.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterResult;

import java.util.List;

/**
 * 滤镜调节
 */
public interface EditFilterService extends EditService {
    // track filter editor
    EditFxFilterResult applyFilter(EditFxFilter filter);

    EditFxFilterResult applyFilterAt(EditFxFilter filter, long t);

    void removeAll();

    void changeIntensity(float intensity);

    void applyToAll(@Nullable EditFxFilterClip clip);

    void setClips(List<EditFxFilterClip> filterClips);

    @Nullable
    EditFxFilterClip getCurrentClip();

    @Nullable
    EditFxFilterClip getClipAt(long t);

    @Nullable
    List<EditFxFilterClip> getAllClips();

    boolean isEditing();
}
