/*
 * Base fragment for the image-editing screens. It keeps the host context between attach and
 * detach, reads the container and fragment rectangles from its arguments, and calls the setupViews
 * hook once the view exists. Crop state and a matrix are handed in through setCropInfo and kept
 * for subclasses.
 */
package app.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bilibili.bplus.imageeditor.view.BiliCropView;

/**
 * 图片编辑Fragment的基类
 */
public class ImageEditFragment extends Fragment {
    protected Context hostContext;
    protected View rootView;
    protected Rect containerRect;
    protected Rect fragmentRect;
    protected OnTextEventListener editCallback;
    protected BiliCropView cropView;

    protected CropState cropInfo;

    /**
     * Owned by the fragment. setCropInfo copies values into it, so later changes to the caller's
     * matrix do not reach it.
     */
    protected Matrix matrix = new Matrix();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.hostContext = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both rectangles stay null when the fragment was created without arguments.
            this.containerRect = getArguments().getParcelable("key_container_rect");
            this.fragmentRect = getArguments().getParcelable("key_fragment_rect");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Empty hook for subclasses, run from onViewCreated once the view has been created.
     */
    protected void setupViews() { }

    public void setCropInfo(@Nullable CropState cropInfo, Matrix matrix) {
        this.cropInfo = cropInfo;
        this.matrix.set(matrix);
    }

    public void setEditCallback(OnTextEventListener callback) {
        this.editCallback = callback;
    }
}
