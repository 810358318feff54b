/*
 * Fragment counterpart of ActivityMaterialCallback: it stores the fetched material, or an empty
 * one on failure, in CoverEditorState and opens the crop screen for the fragment either way.
 */
package app.player

import android.support.v4.app.Fragment
import com.bilibili.okretro.ApiCallback
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity
import com.bilibili.upper.cover.editor.CoverEditorState

internal class FragmentMaterialCallback(private val imgPath: String, private val fragment: Fragment) : ApiCallback<EditorMaterialEntity>() {
    override fun onSuccess(editorMaterialEntity: EditorMaterialEntity?) {
        CoverEditorState.state.material = editorMaterialEntity ?: EditorMaterialEntity()
        CoverCropHelper.launchCropForFragment(fragment, imgPath, CoverCropHelper.outputImagePath)
    }

    override fun onError(throwable: Throwable) {
        CoverEditorState.state.material = EditorMaterialEntity()
        CoverCropHelper.launchCropForFragment(fragment, imgPath, CoverCropHelper.outputImagePath)
    }

    /**
     * Each check clears the in-progress flag and dismisses the dialog, then reports cancellation
     * once the fragment is no longer added.
     */
    override fun isCanceled(): Boolean {
        CoverCropHelper.inProgress = false
        CoverCropHelper.dismissProgressDialog()
        return !fragment.isAdded
    }
}
