/*
 * A crop-editing screen that inflates the editor layout and wires a horizontal ratio picker and
 * rotate, reset, cancel and confirm buttons. Together they drive the crop overlay and image view
 * from the CropState held in cropInfo. setupViews builds the list and controls and then applies
 * the stored state, and setCropInfo reapplies it once the crop view exists. Applying state loads
 * the text items, selects the stored ratio and animates the image and control panel in. Confirm
 * writes the matrix, aspect ratio, ratio type and text items back into cropInfo, cancel restores
 * the image from it, and both report the result before animating out and reporting finish.
 */
package app.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bplus.imageeditor.EditorResources;
import com.bilibili.bplus.imageeditor.view.BiliCropView;
import com.bilibili.bplus.imageeditor.view.GestureCropImageView;
import com.bilibili.bplus.imageeditor.view.OverlayView;
import com.bilibili.bplus.imageeditor.view.widget.SpaceItemDecoration;
import com.bilibili.bplus.imageeditor.view.widget.ToggleTintHelper;
import com.bilibili.bplus.imageeditor.view.widget.TextEditorView;

import java.util.ArrayList;
import java.util.Objects;

public class ImageEditFragment2 extends ImageEditFragment {

    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private ViewGroup imageContainer;
    private ViewGroup controlContainer;
    private RecyclerView sizeTypeList;
    private RatioAdapter ratioAdapter;

    private Button cancelButton;
    private Button sureButton;
    private ViewGroup rebackLayout;
    private ViewGroup rotateLayout;

    private ToggleTintHelper rotateItem;

    private ClickHandler clickHandler;
    /**
     * Zero means the control panel has not been measured yet; showControlPanel measures it once
     * and caches the height here.
     */
    private int controlHeight = 0; // controlContainer高度

    /**
     * Created on each showControlPanel call and reused by exitWithResult; while null,
     * exitWithResult reports finish at once with no animation.
     */
    private CropTransformAnimator imageAnimator;

    /**
     * cropView is null until onCreateView runs, so state set earlier is only stored; setupViews
     * applies it later. The reset button is shown only if the image is already transformed.
     */
    @Override
    public void setCropInfo(@NonNull CropState cropInfo, Matrix matrix) {
        super.setCropInfo(cropInfo, matrix);
        if (cropView == null) {
            return;
        }

        applyEditState();

        setRebackVisible(cropImageView.isTransformed());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks views up here; listeners and the ratio list are attached in setupViews.
        rootView = inflater.inflate(EditorResources.layout.image_edit_editor_main_layout, container, false);
        cropView = (BiliCropView) rootView.findViewById(EditorResources.id.image_edit_view);
        cropView.setCropMode(true);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        imageContainer = (ViewGroup) rootView.findViewById(EditorResources.id.image_show);
        controlContainer = (ViewGroup) rootView.findViewById(EditorResources.id.image_ctrl);
        sizeTypeList = (RecyclerView) rootView.findViewById(EditorResources.id.image_edit_size_type);

        cancelButton = (Button) rootView.findViewById(EditorResources.id.base_cancel);
        sureButton = (Button) rootView.findViewById(EditorResources.id.base_sure);
        rebackLayout = (ViewGroup) rootView.findViewById(EditorResources.id.image_edit_reback_layout);
        rotateLayout = (ViewGroup) rootView.findViewById(EditorResources.id.image_edit_rotate_layout);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * initRatioList must run before applyEditState so ratioAdapter exists; otherwise the stored
     * ratio would not be selected in the list.
     */
    @Override
    protected void setupViews() {
        super.setupViews();

        initRatioList();
        initControls();

        applyEditState();
    }

    private void initRatioList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false);
        sizeTypeList.setLayoutManager(layoutManager);

        ratioAdapter = new RatioAdapter(Objects.requireNonNull(getContext()));
        // A picked item goes straight to setRatio, so the value it delivers must be one of the
        // ratio indices 0 to 5.
        ratioAdapter.setOnRatioSelectedListener((currentRatio) -> setRatio(currentRatio));
        sizeTypeList.setAdapter(ratioAdapter);
        int space = getResources().getDimensionPixelOffset(EditorResources.dimen.image_edit_clip_rv_item_horizontal_space);
        sizeTypeList.addItemDecoration(new SpaceItemDecoration(space, space));
    }

    private void initControls() {
        clickHandler = new ClickHandler();
        rebackLayout.setOnClickListener(clickHandler);
        cancelButton.setOnClickListener(clickHandler);
        sureButton.setOnClickListener(clickHandler);
        rotateLayout.setOnClickListener(clickHandler);


        // Pairs the rotate icon and label with normal and selected drawables and colours, starting
        // unselected.
        rotateItem = new ToggleTintHelper((ImageView) rotateLayout.findViewById(EditorResources.id.image_edit_rotate_image), (TextView) rotateLayout.findViewById(EditorResources.id.image_edit_rotate_text));
        rotateItem.setDrawables(getResources().getDrawable(EditorResources.drawable.image_edit_item_rotate), getResources().getDrawable(EditorResources.drawable.image_edit_item_rotate_selected));
        rotateItem.setColors(getResources().getColor(EditorResources.color.image_edit_editor_ratio_text), getResources().getColor(EditorResources.color.image_edit_editor_ratio_text_selected));
        rotateItem.setSelected(false);

        // Any crop view state change shows or hides the reset button through setRebackVisible.
        cropView.setCropViewStateChangeListener(this::setRebackVisible);
    }

    /**
     * 应用编辑状态到视图
     */
    private void applyEditState() {
        // Called from both setupViews and setCropInfo; each run builds a new animator and plays
        // the enter animation again.
        if (cropInfo == null) {
            return;
        }

        TextEditorHelper.loadStateIntoView(cropView, cropInfo, getLayoutInflater(), 1);

        // The rotation field holds the ratio type index written by saveEditState, so it feeds both
        // setRatio and the list selection.
        setRatio(cropInfo.getRotation());
        if (ratioAdapter != null) {
            ratioAdapter.setSelectedPosition(cropInfo.getRotation());
        }

        showControlPanel();
    }

    private void showControlPanel() {
        // measure(0, 0) passes UNSPECIFIED specs, giving the panel's natural height; a measured 0
        // leaves the cache empty and triggers another measure on the next call.
        if (controlHeight == 0) {
            // 尚未测量时手动测量一次
            controlContainer.measure(0, 0);
            controlHeight = controlContainer.getMeasuredHeight();
        }

        imageAnimator = new CropTransformAnimator(hostContext, controlHeight, containerRect, fragmentRect, matrix);
        imageAnimator.setScale(1.0f);

        imageAnimator.setCallback(new CropTransformAnimator.CropAnimationCallback() {
            @Override
            public void onFrame(float tIn, float cIn, float scale, Matrix m) {
                imageContainer.setTranslationY(tIn);
                imageContainer.setScaleX(scale);
                imageContainer.setScaleY(scale);
                controlContainer.setTranslationY(cIn);

                cropView.setOutMatirx(m);
            }

            @Override
            public void onAnimationEnd3() {

            }

        });

        // Enter animation runs for 300 ms.
        imageAnimator.animateIn(300L);
    }


    /**
     * Replaces the enter callback, so out frames move only the containers and leave the crop view
     * matrix unchanged. onEditFinish fires in the end callback, after the 300 ms animation.
     */
    private void exitWithResult(final int resultCode) {
        if (imageAnimator == null) {
            editCallback.onEditFinish("image", resultCode);
            return;
        }

        imageAnimator.setCallback(new CropTransformAnimator.CropAnimationCallback() {
            @Override
            public void onFrame(float tIn, float cIn, float scale, Matrix m) {
                imageContainer.setTranslationY(tIn);
                imageContainer.setScaleX(scale);
                imageContainer.setScaleY(scale);
                controlContainer.setTranslationY(cIn);
            }

            @Override
            public void onAnimationEnd3() {
                editCallback.onEditFinish("image", resultCode);
            }
        });
        imageAnimator.animateOut(300L);
    }


    /**
     * Maps list index to overlay ratio type and target width/height ratio, e.g. 2 gives 4/3 ≈
     * 1.333 and 5 gives 0.5625. Index 0 sets free mode without touching the target ratio, and
     * values outside 0 to 5 change nothing.
     */
    private void setRatio(int ratio) {
        switch (ratio) {
            case 0: // 自由比例
                overlayView.setRatioType(0);
                break;
            case 1: // 1:1
                overlayView.setRatioType(1);
                overlayView.setTargetAspectRotioDirectly(1.0f);
                break;
            case 2: // 4:3
                overlayView.setRatioType(2);
                overlayView.setTargetAspectRotioDirectly(4.0f / 3.0f);
                break;
            case 3: // 3:4
                overlayView.setRatioType(3);
                overlayView.setTargetAspectRotioDirectly(3.0f / 4.0f);
                break;
            case 4: // 16:9
                overlayView.setRatioType(4);
                overlayView.setTargetAspectRotioDirectly(16.0f / 9.0f);
                break;
            case 5: // 9:16
                overlayView.setRatioType(5);
                overlayView.setTargetAspectRotioDirectly(9.0f / 16.0f);
                break;
        }

    }

    /**
     * A quarter turn swaps each landscape/portrait pair: 2 and 3, 4 and 5; e.g. 16:9 (type 4)
     * becomes 9:16 (type 5). Free (0) and square (1) are unchanged.
     */
    private void rotate(int degree) {
        // 旋转后横竖比例互换
        switch (overlayView.getRatioType()) {
            case 2:
                overlayView.setRatioType(3);
                break;
            case 3:
                overlayView.setRatioType(2);
                break;
            case 4:
                overlayView.setRatioType(5);
                break;
            case 5:
                overlayView.setRatioType(4);
                break;
        }
        // Keeps the list selection on the swapped type before the image itself turns.
        if (ratioAdapter != null) {
            ratioAdapter.setSelectedPosition(overlayView.getRatioType());
        }

        cropImageView.rotateBy(degree);
        setRebackVisible(cropImageView.isTransformed());
    }

    /**
     * INVISIBLE keeps the button's space, so the control row does not shift when it toggles.
     */
    private void setRebackVisible(boolean visible) {
        if (visible) {
            rebackLayout.setVisibility(View.VISIBLE);
        } else {
            rebackLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * State is saved before the result is reported; exitWithResult then reports finish after the
     * out animation.
     */
    private void confirmEdit() {
        saveEditState();

        editCallback.onEditResult("image", 1);
        exitWithResult(1);
    }

    /**
     * The image is put back to the stored state before result 0 is reported.
     */
    private void cancelEdit() {
        restoreEditState();

        editCallback.onEditResult("image", 0);
        exitWithResult(0);
    }

    private void saveEditState() {
        if (cropImageView.isTransformed()) {
            mapCropRectToOrigin();
        }
        // Stores the current extra matrix and target ratio so restoreEditState can reapply them.
        cropInfo.setMatrix(cropImageView.getExtraMatrix());
        cropInfo.setAspectRatio(cropImageView.getTargetAspectRatio());
        // The ratio type index is kept in the rotation field, which applyEditState reads back.
        cropInfo.setRotation(overlayView.getRatioType());

        saveTextContainers();
    }

    /**
     * Maps a copy of the crop rectangle through the inverse of the extra matrix, so the view's own
     * rectangle is not altered.
     */
    public void mapCropRectToOrigin() {
        RectF cropRect = new RectF(cropImageView.getCropRect());
        Matrix extraCrop = new Matrix();
        cropImageView.getExtraMatrix().invert(extraCrop);
        extraCrop.mapRect(cropRect); // crop Rect的值随着旋转而相应旋转
    }


    /**
     * Replaces the stored text items with each shown text view's params, in list order. The list
     * is read before it is cleared, since clearing first would store nothing.
     */
    private void saveTextContainers() {
        ArrayList<TextEditorState> list = cropInfo.getTextItems();
        list.clear();
        for (TextEditorView view : cropView.getShowContainerList()) {
            list.add(view.getParams());
        }

        cropView.getShowContainerList().clear();
    }

    /**
     * With a stored ratio, the saved ratio and matrix are reapplied. Otherwise the image is reset
     * and the view's resulting default ratio is recorded, so a later restore takes the first
     * branch.
     */
    private void restoreEditState() {
        if (cropInfo.hasAspectRatio()) {
            cropImageView.setTargetAspectRatio(cropInfo.getAspectRatio());
            cropImageView.setExtraMatrix(cropInfo.getMatrix());
        } else {
            cropImageView.resetTransform();
            cropInfo.setAspectRatio(cropImageView.getTargetAspectRatio());
        }

    }

    /**
     * One debounced handler serves all four buttons and dispatches on the clicked view's id.
     */
    private class ClickHandler extends DebouncedClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == EditorResources.id.base_cancel) {
                cancelEdit();

            } else if (v.getId() == EditorResources.id.base_sure) {
                // 保存剪切状态
                confirmEdit();

            } else if (v.getId() == EditorResources.id.image_edit_reback_layout) {
                // Reset clears the transform and returns both list and overlay to free ratio,
                // index 0.
                cropImageView.resetTransform();
                ratioAdapter.setSelectedPosition(0);
                setRatio(0);

            } else if (v.getId() == EditorResources.id.image_edit_rotate_layout) {
                // Each tap turns a further 90 degrees.
                rotate(90);

            }
        }
    }
}
