/*
 * Rebuilds a crop view from a CropState. It resets the image, picks the source or output URI by
 * angle mode, applies the aspect ratio and a copy of the matrix, and loads the URI through a
 * Fresco controller that reuses the old one. It then clears the text layer and the editor list and
 * recreates one editor per saved TextEditorState, in list order. The create methods inflate an
 * editor and always attach it to the parent, but only size it and apply params when a state is
 * given.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.bplus.imageeditor.EditorResources;
import com.bilibili.bplus.imageeditor.view.BiliCropView;
import com.bilibili.bplus.imageeditor.view.GestureCropImageView;
import com.bilibili.bplus.imageeditor.view.widget.TextEditorView;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

public class TextEditorHelper {

    public static void loadStateIntoView(BiliCropView cropView, CropState cropState,
            LayoutInflater inflater, int rotateMode) {
        GestureCropImageView cropImageView = cropView.getCropImageView();
        ViewGroup textContainer = cropView.getTextViewShow();
        cropImageView.resetImage();
        //根据旋转模式选择展示的uri
        Uri showUri = cropState.getAngleMode() == 0 ?
                cropState.getSourceUri() : cropState.getOutputUri();
        //设置变换矩阵/编辑框
        if(cropState.hasAspectRatio()) {
            // A ratio of 0 means none, so the target ratio is left unchanged then.
            cropImageView.setTargetAspectRatio(cropState.getAspectRatio());
        }
        cropImageView.setExtraMatrix(cropState.getMatrix());
        //以当前controller作为旧controller构建新的controller
        cropImageView.setController(Fresco.newDraweeControllerBuilder().setUri(showUri).setAutoPlayAnimations(false).setOldController(cropImageView.getController()).build());
        cropImageView.resetMatrixProvider();
        // Both the layout children and the tracked list are cleared, since the fragment relies on
        // them holding the same editors.
        textContainer.removeAllViews();
        List<TextEditorView> editorViewList = (List<TextEditorView>) cropView.getShowContainerList();
        editorViewList.clear();
        for (TextEditorState params: cropState.getTextItems()) {
            editorViewList.add(createEditorFrom(inflater, textContainer, params, 1.0f));
        }
    }

    public static TextEditorView createEditor(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent)  {
        // Creates a blank editor with no saved params; it is still attached to parent.
        return createEditorFrom(inflater, parent, null, 1.0f);
    }

    public static TextEditorView createEditorFrom(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, TextEditorState params, float scale) {
        TextEditorView editorView = (TextEditorView) inflater.inflate(EditorResources.layout.image_edit_textview_layout, parent, false);
        parent.addView(editorView);
        String hintText = parent.getResources().getString(EditorResources.string.image_edit_draw_view_hint_string);
        if (params != null) {
            // The view is sized to fit the saved text, with the hint string passed for measuring,
            // before the params are applied at the given scale.
            ImageUtils.fitTextViewSize(editorView, params.text, hintText);
            editorView.applyParams(params, scale);
        }
        return editorView;
    }

}
