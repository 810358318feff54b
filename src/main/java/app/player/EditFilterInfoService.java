/*
 * Edit service for reading and storing filter settings and the theme-in-use flag, next to the
 * video clip.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;

public interface EditFilterInfoService extends EditVideoClipProvider {
    void setFilterInfo(EditFxFilterInfo filterInfo);

    @Nullable
    EditFxFilterInfo getFilterInfo();

    boolean isThemeUsed();
}
