/*
 * Receives the material request that startCoverCrop starts for an activity. It stores the fetched
 * material, or an empty one on failure, in the shared CoverEditorState, and opens the crop screen
 * in either case.
 */
package app.player

import android.app.Activity
import com.bilibili.okretro.ApiCallback
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity
import com.bilibili.upper.cover.editor.CoverEditorState

internal class ActivityMaterialCallback(private val activity: Activity, private val imgPath: String?) : ApiCallback<EditorMaterialEntity>() {
    override fun onSuccess(editorMaterialEntity: EditorMaterialEntity?) {
        CoverEditorState.state.material = editorMaterialEntity ?: EditorMaterialEntity()
        CoverCropHelper.launchCrop(activity, imgPath!!, CoverCropHelper.outputImagePath)
    }

    override fun onError(throwable: Throwable) {
        CoverEditorState.state.material = EditorMaterialEntity()
        CoverCropHelper.launchCrop(activity, imgPath!!, CoverCropHelper.outputImagePath)
    }

    /**
     * Each check clears the in-progress flag and dismisses the progress dialog, then reports
     * cancellation once the activity is finishing.
     */
    override fun isCanceled(): Boolean {
        CoverCropHelper.inProgress = false
        CoverCropHelper.dismissProgressDialog()
        return activity.isFinishing
    }
}
