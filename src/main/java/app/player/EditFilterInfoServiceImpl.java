/*
 * Reads and writes filter and theme state on a shared EditVideoInfo, and treats a missing info
 * object as no data for reads.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

public class EditFilterInfoServiceImpl implements EditFilterInfoService {
    private EditVideoInfo editInfo;

    public EditFilterInfoServiceImpl(EditVideoInfo editInfo) {
        this.editInfo = editInfo;
    }

    @Nullable
    @Override
    public EditFxFilterInfo getFilterInfo() {
        return editInfo != null ? editInfo.getEditFxFilterInfo() : null;
    }

    @Override
    public void setFilterInfo(EditFxFilterInfo filterInfo) {
        // Requires a non-null editInfo, unlike the getters.
        editInfo.setEditFxFilterInfo(filterInfo);

        // Marks the project edited only when at least one filter clip is set; clearing or emptying
        // the filter does not reset the flag here.
        if (filterInfo != null && !EditUtils.isListEmpty(filterInfo.getFilterClips())) {
            editInfo.setIsEdited(true);
        }
    }

    @Nullable
    @Override
    public EditVideoClip getVideoClip() {
        return editInfo != null ? editInfo.getEditVideoClip() : null;
    }

    @Override
    public boolean isThemeUsed() {
        // False when either the info or its theme object is absent.
        return editInfo != null && editInfo.getEditInfoTheme() != null
                ? editInfo.getEditInfoTheme().useTheme() : false;
    }
}
