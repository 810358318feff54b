/*
 * Edits text overlays drawn on top of a cropped image. setCropInfo or applyItemAt loads a
 * CropState into the crop view through TextEditorHelper, rebuilding one editor view per saved
 * item. It then either appends a new blank editor or selects an existing one by position.
 * viewMatrix maps editor corner points to the screen, where drawRect draws the selection box.
 * inverseMatrix's scale turns screen gestures back into editor units to move, scale and rotate the
 * selected editor. Text is typed in a separate dialog activity whose result replaces the editor's
 * text and bounds. Confirm writes every editor back into the CropState text list, while cancel
 * drops a freshly added editor; both reset the matrices, report through editCallback and animate
 * the panel out.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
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
import android.widget.SeekBar;

import com.bilibili.bplus.imageeditor.DialogActivity;
import com.bilibili.bplus.imageeditor.EditorResources;
import com.bilibili.bplus.imageeditor.view.DrawRect;
import com.bilibili.bplus.imageeditor.view.widget.SpaceItemDecoration;
import com.bilibili.bplus.imageeditor.view.widget.TextEditorView;

import java.util.ArrayList;
import java.util.List;

public class TextEditFragment extends ImageEditFragment {

    private ViewGroup controlPanel;
    private ViewGroup imageContainer;
    private ViewGroup textContainer;

    private DrawRect drawRect;
    private TextEditorView selectedEditor;
    private SeekBar alphaSeekBar;
    private RecyclerView colorList;
    private ColorPickerAdapter colorAdapter;
    private ImageView boldButton;
    private Button cancelButton, sureButton;
    private ButtonClickListener buttonListener;
    private Drawable boldDrawables[] = new Drawable[2];

    /**
     * -1 means the session started with a new blank editor rather than an existing item;
     * cancelEdit uses this to decide whether to remove the last editor.
     */
    private int selectedIndex = -1;//选中已存在的编辑框
    private long lastClickTime = 0;//上次点击时间，用于过滤快速连续点击
    //视图矩阵及其逆矩阵
    private Matrix viewMatrix = new Matrix();
    /**
     * Must be recomputed every time viewMatrix changes (setCropInfo, applyItemAt, the view-matrix
     * listener), because gesture handlers read its scale to convert screen distances.
     */
    private Matrix inverseMatrix = new Matrix();

    /**
     * Position of the edited editor in the crop view's show-container list; -1 or an index past
     * the end makes selectCurrentEditor clear the selection.
     */
    private volatile int currentIndex = 0;

    private CropTransformAnimator animator;
    /**
     * Zero means the panel has not been measured yet; showControlPanel measures it once and reuses
     * the value.
     */
    private int controlHeight = 0;

    @Override
    public void setCropInfo(CropState cropState, Matrix matrix) {
        super.setCropInfo(cropState, matrix);
        viewMatrix.set(matrix);
        viewMatrix.invert(inverseMatrix);
        if (cropView != null) {
            renderItems();
            addEditor();
            selectedIndex = -1;
        }
    }

    /**
     * Opens an existing text item instead of creating one. renderItems must run first because it
     * rebuilds the editor list that position indexes. Both currentIndex and selectedIndex take
     * position, so cancel keeps this editor.
     */
    public void applyItemAt(CropState cropState, Matrix matrix, int position) {
        super.setCropInfo(cropState, matrix);
        viewMatrix.set(matrix);
        viewMatrix.invert(inverseMatrix);
        if (cropView != null) {
            renderItems();
            currentIndex = position;
            selectedIndex = position;
            selectCurrentEditor();
            if (selectedEditor != null) {
                updateDrawRect(selectedEditor.getViewPointList());
                selectedEditor.bringToFront();
            }
        }
    }

    /**
     * Maps the editor's corner points into screen space with viewMatrix and passes them to
     * drawRect as the selection outline.
     */
    private void updateDrawRect(List<PointF> srcPointList) {
        ArrayList<PointF> presentPoints = new ArrayList<>(srcPointList);
        ImageUtils.mapPointsByMatrix(presentPoints, viewMatrix);
        drawRect.setDrawRect(presentPoints);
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
        rootView = inflater.inflate(EditorResources.layout.image_edit_text_main_layout, container, false);
        cropView = rootView.findViewById(EditorResources.id.text_edit_item_view);
        cropView.setCropMode(false);
        cropView.setTouchEnable(true);
        // When the crop view pans or zooms itself, refresh both matrices and redraw the selection
        // so it stays over the editor.
        cropView.setViewMatrixChangeListener((newMatrix) -> {
            viewMatrix.set(newMatrix);
            newMatrix.invert(inverseMatrix);
            if (selectedEditor != null) {
                updateDrawRect(selectedEditor.getViewPointList());
            }
        });
        // Index -1 means the touch hit no editor, which commits the edit. Otherwise the touched
        // editor is selected, raised, outlined, and the panel is synced to its color, alpha (0.45
        // becomes progress 45) and bold flag.
        cropView.setTouchReflectListener((index) -> {
            if (index == -1) {
                confirmEdit();
            } else {
                currentIndex = index;
                // 同步选区
                selectCurrentEditor();
                if (selectedEditor != null) {
                    selectedEditor.bringToFront();
                    updateDrawRect(selectedEditor.getViewPointList());
                    colorAdapter.selectByColor(selectedEditor.getCurrentTextColor());
                    alphaSeekBar.setProgress((int) (selectedEditor.getAlpha() * 100));
                    setBoldState(selectedEditor.getBoldFate());
                }
            }
        });
        // Editors live both as children of this layer and in the crop view's show-container list;
        // removeEditorAt and TextEditorHelper keep the two in step.
        textContainer = cropView.getTextViewShow();
        drawRect = rootView.findViewById(EditorResources.id.text_edit_drawrect);
        controlPanel = rootView.findViewById(EditorResources.id.image_ctrl);
        imageContainer = rootView.findViewById(EditorResources.id.image_show);
        alphaSeekBar = rootView.findViewById(EditorResources.id.text_edit_controller_alpha_seekbar);
        colorList = rootView.findViewById(EditorResources.id.text_edit_controller_color_list);
        boldButton = rootView.findViewById(EditorResources.id.text_edit_controller_text_bold);
        cancelButton = rootView.findViewById(EditorResources.id.base_cancel);
        sureButton = rootView.findViewById(EditorResources.id.base_sure);
        return rootView;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        initAlphaSeekBar();
        initColorList();
        initBoldButton();
        // Does nothing until cropInfo has been set; addEditor then appends the default blank
        // editor as the current selection.
        renderItems();
        bindDrawRectListener();
        // 默认新建一个输入框
        addEditor();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On showing again, re-sync the controls to the selected editor and re-enable drawRect
        // touch, which cancelEdit and confirmEdit turn off.
        if (!hidden) {
            if (selectedEditor != null) {
                int selectedColor = selectedEditor.getCurrentTextColor();
                colorAdapter.selectByColor(selectedColor);
                alphaSeekBar.setProgress((int) (selectedEditor.getAlpha() * 100));
                setBoldState(selectedEditor.getBoldFate());
                drawRect.setTouchEnable(true);
            }
        }
    }

    /**
     * Rebuilds every editor view from cropInfo, which also empties and refills the container list,
     * applies viewMatrix to the crop view and animates the panel in.
     */
    private synchronized void renderItems() {
        if (cropInfo != null) {
            TextEditorHelper.loadStateIntoView(cropView, cropInfo, getLayoutInflater(), 2);
            cropView.setOutMatirx(viewMatrix);
            showControlPanel();
        }
    }

    private void showControlPanel() {
        drawRect.setVisibility(View.VISIBLE);
        if (controlHeight == 0) {
            // A 0 spec is MeasureSpec.UNSPECIFIED, so this yields the panel's natural height even
            // before layout has run.
            controlPanel.measure(0, 0);
            controlHeight = controlPanel.getMeasuredHeight();
        }
        // A new animator is built on each show from the current rects and base matrix;
        // hideControlPanel reuses this instance for animateOut.
        animator = new CropTransformAnimator(hostContext,
                controlHeight,
                containerRect,
                fragmentRect,
                matrix
        );
        // Each frame shifts and uniformly scales the image container and slides the panel; unlike
        // the exit callback, it does not push a matrix into the crop view.
        animator.setCallback(new CropTransformAnimator.CropAnimationCallback() {
            @Override
            public void onFrame(float containerBias, float controlBias, float scale, Matrix finalMatrix) {
                imageContainer.setTranslationY(containerBias);
                imageContainer.setScaleX(scale);
                imageContainer.setScaleY(scale);
                controlPanel.setTranslationY(controlBias);
            }

            @Override
            public void onAnimationEnd3() {

            }
        });
        animator.animateIn(300);
    }

    /**
     * option is passed through to onPanelClosed (callers use 0 for cancel, 1 for confirm). With no
     * animator the close is reported at once; otherwise it is reported when the exit animation
     * ends, and each frame applies finalMatrix to the crop view.
     */
    private void hideControlPanel(int option) {
        drawRect.setVisibility(View.GONE);
        if (animator == null) {
            editCallback.onPanelClosed("text", option);
        } else {
            animator.setCallback(new CropTransformAnimator.CropAnimationCallback() {
                @Override
                public void onFrame(float containerBias, float controlBias, float scale, Matrix finalMatrix) {
                    imageContainer.setTranslationY(containerBias);
                    imageContainer.setScaleX(scale);
                    imageContainer.setScaleY(scale);
                    controlPanel.setTranslationY(controlBias);
                    cropView.setOutMatirx(finalMatrix);
                }

                @Override
                public void onAnimationEnd3() {
                    editCallback.onPanelClosed("text", option);
                }
            });
            animator.animateOut(300);
        }
    }

    private void bindDrawRectListener() {
        // Every handler below does nothing while the crop view is handling the touch itself
        // (getTouchState true) or when no editor is selected, except delete and tap, which check
        // their own conditions.
        drawRect.setTouchEnable(true);
        drawRect.setOnTouchListener(new DrawRect.OnDrawRectTouchListener() {
            @Override
            public void onDrag(PointF downPoint, PointF movePoint) {
                if (cropView.getTouchState() || selectedEditor == null) {
                    return;
                }
                // Screen deltas are multiplied by the inverse scale: with the view zoomed 2x the
                // scale is 0.5, so a 40 px drag moves the editor 20 units. dy is taken as down
                // minus move and then subtracted, so the net vertical change is move minus down.
                float dx = movePoint.x - downPoint.x;
                dx *= ImageUtils.getScale(inverseMatrix);
                float dy = downPoint.y - movePoint.y;
                dy *= ImageUtils.getScale(inverseMatrix);
                selectedEditor.setTranslationX(selectedEditor.getTranslationX() + dx);
                selectedEditor.setTranslationY(selectedEditor.getTranslationY() - dy);
                // Stored corner points are shifted in place so later scale and rotate gestures
                // start from the moved positions.
                for (PointF p: selectedEditor.getViewPointList()){
                    p.x += dx;
                    p.y -= dy;
                }
                updateDrawRect(selectedEditor.getViewPointList());
            }

            @Override
            public void onScaleRotate(float scaleFactor, PointF midPoint, float deltaRotate) {
                if (cropView.getTouchState() || selectedEditor == null) {
                    return;
                }
                // Only the change in the factor is scaled: factor 1.2 with inverse scale 0.5 gives
                // (0.2 × 0.5) + 1 = 1.1.
                float scale = (scaleFactor - 1) * ImageUtils.getScale(inverseMatrix) + 1;
                selectedEditor.setRotation(selectedEditor.getRotation() - deltaRotate);
                selectedEditor.setScaleX(selectedEditor.getScaleX() * scale);
                selectedEditor.setScaleY(selectedEditor.getScaleY() * scale);
                List<PointF> preList = selectedEditor.getViewPointList();
                List<PointF> newList = new ArrayList<>();
                float currentCenterX = selectedEditor.getCenterPoint().x;
                float currentCenterY = selectedEditor.getCenterPoint().y;
                // Each corner is rotated by -deltaRotate about the editor centre, using the
                // original coordinates for both x and y, then scaled out from that centre. For
                // deltaRotate 90, cos is 0 and sin is -1, so (cx+1, cy) becomes (cx, cy-1).
                double cosTheta = Math.cos((float) Math.toRadians(-deltaRotate));
                double sinTheta = Math.sin((float) Math.toRadians(-deltaRotate));
                for (int i = 0;i < preList.size(); i++) {
                    PointF point = new PointF();
                    point.x = (float) ((preList.get(i).x - currentCenterX) * cosTheta - (preList.get(i).y - currentCenterY) * sinTheta + currentCenterX);
                    point.x = (point.x - currentCenterX) * scale + currentCenterX;
                    point.y = (float) ((preList.get(i).x - currentCenterX) * sinTheta + (preList.get(i).y - currentCenterY) * cosTheta + currentCenterY);
                    point.y = (point.y - currentCenterY) * scale + currentCenterY;
                    newList.add(point);
                }
                selectedEditor.setViewPointList(newList);
                updateDrawRect(newList);
            }

            @Override
            public void onDeleteClicked() {
                // Removes the current editor from both the layout and the list and clears the
                // selection, so confirmEdit saves only the remaining editors.
                if (isRapidClick() || cropView.getTouchState()) return;
                // 删除当前Editor并确认编辑
                removeEditorAt(currentIndex);
                currentIndex = -1;
                selectedEditor = null;
                confirmEdit();
            }

            @Override
            public void onTapped(float x, float y) {
                if (isRapidClick()) return;
                // A tap on the selection opens the text dialog for the selected editor;
                // openTextDialog ignores it when nothing is selected.
                openTextDialog(hostContext);
            }
        });

    }

    /**
     * Only accepted clicks update lastClickTime, so taps 300 ms apart alternate: 0 passes, 300 is
     * rejected, 600 passes (600 - 0 ≥ 500), 900 is rejected. Delete and tap share this one timer.
     */
    private boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }

    private synchronized ArrayList<TextEditorView> getShowContainers() {
        return cropView.getShowContainerList();
    }

    /**
     * Sets only selectedEditor; the panel controls and outline are synced separately by callers.
     */
    private synchronized void selectCurrentEditor() {
        if (currentIndex == -1 || cropView.getShowContainerList().size() <= currentIndex) {
            selectedEditor = null;
            return;
        }
        selectedEditor = getEditorAt(currentIndex);
    }

    private synchronized TextEditorView getEditorAt(int index) {
        return (TextEditorView) cropView.getShowContainerList().get(index);
    }

    private synchronized void removeEditorAt(int index) {
        // Removes the view from the text layer first, then the list entry at the same index; index
        // must be valid for the list.
        textContainer.removeView(getEditorAt(index));
        getShowContainers().remove(index);
    }

    private synchronized void addEditor() {
        // createEditor already attaches the new editor to textContainer; below it is also appended
        // to the list and becomes current.
        TextEditorView editor = TextEditorHelper.createEditor(getLayoutInflater(),textContainer);
        editor.setDrawRectChangeListener(srcPoints -> {
            // Fits the editor to the rectangle from srcPoints, treating entries 0 and 2 as
            // opposite corners. The source corners are mapped to the screen and the centre offset
            // between them is scaled by ratio to give the translation. The corners are then
            // rebuilt around the new centre as top-left, bottom-left, bottom-right, top-right.
            // Example: corners (0,0) and (100,50) with a 2x viewMatrix map to (0,0) and (200,100);
            // ratio is 0.5, transX = (0+100-0-200)/2 × 0.5 = -25, w = 50, cx = -25 + 50 = 25.
            ArrayList<PointF> dstPoints = new ArrayList<>(srcPoints);
            ImageUtils.mapPointsByMatrix(dstPoints, viewMatrix);
            float ratio = ImageUtils.getScale(inverseMatrix);
            float transX = (srcPoints.get(0).x + srcPoints.get(2).x - dstPoints.get(0).x - dstPoints.get(2).x) / 2 * ratio;
            float transY = (srcPoints.get(0).y + srcPoints.get(2).y - dstPoints.get(0).y - dstPoints.get(2).y) / 2 * ratio;
            editor.setScaleX(ratio);
            editor.setScaleY(ratio);
            editor.setTranslationX(transX);
            editor.setTranslationY(transY);
            float w = (srcPoints.get(2).x - srcPoints.get(0).x) * ratio;
            float h = (srcPoints.get(2).y - srcPoints.get(0).y) * ratio;
            float cx = transX + (srcPoints.get(2).x + srcPoints.get(0).x) / 2;
            float cy = transY + (srcPoints.get(2).y + srcPoints.get(0).y) / 2;
            List<PointF> points = new ArrayList<>();
            points.add(new PointF(cx - w/2, cy - h/2));
            points.add(new PointF(cx - w/2, cy + h/2));
            points.add(new PointF(cx + w/2, cy + h/2));
            points.add(new PointF(cx + w/2, cy - h/2));
            editor.setViewPointList(points);
            updateDrawRect(points);
        });
        ArrayList<TextEditorView> containers = getShowContainers();
        containers.add(editor);
        currentIndex = containers.size() - 1;
        selectCurrentEditor();
    }


    private void initColorList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new ColorPickerAdapter();
        colorList.setAdapter(colorAdapter);
        int space = getResources().getDimensionPixelOffset(EditorResources.dimen.image_edit_text_color_list_space);
        colorList.addItemDecoration(new SpaceItemDecoration(0, space));
        // Both text and hint take the colour, so an empty editor's hint shows the choice too.
        colorAdapter.setOnColorSelectedListener(color -> {
            if (selectedEditor != null) {
                selectedEditor.setTextColor(color);
                selectedEditor.setHintTextColor(color);
            }
        });
    }

    private void initAlphaSeekBar() {
        // Progress 0–100 maps to alpha 0.0–1.0 (45 becomes 0.45). Only user changes reach the
        // editor, so the programmatic setProgress used during sync leaves the editor's alpha
        // alone.
        alphaSeekBar.setMax(100);
        alphaSeekBar.setProgress(100);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    alphaSeekBar.setProgress(progress);
                    if (selectedEditor != null) {
                        selectedEditor.setAlpha((float) progress / 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initBoldButton() {
        // Also wires the cancel and sure buttons. boldDrawables[0] is the normal icon and [1] the
        // selected one; a bold click flips the editor's bold flag and icon, then invalidates the
        // editor to redraw it.
        buttonListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonListener);
        sureButton.setOnClickListener(buttonListener);
        boldDrawables[0] = hostContext.getResources().getDrawable(EditorResources.drawable.imageeditor_textedit_bold);
        boldDrawables[1] = hostContext.getResources().getDrawable(EditorResources.drawable.imageeditor_textedit_bold_selected);
        boldButton.setOnClickListener(v -> {
            if (selectedEditor != null) {
                if (selectedEditor.getBoldFate()) {
                    selectedEditor.setBoldFate(false);
                    setBoldState(false);
                } else {
                    selectedEditor.setBoldFate(true);
                    setBoldState(true);
                }
                selectedEditor.invalidate();
            }
        });
    }
    /**
     * Changes only the button icon, not the editor.
     */
    private void setBoldState(boolean isBold) {
        if (isBold) {
            boldButton.setImageDrawable(boldDrawables[1]);
        } else {
            boldButton.setImageDrawable(boldDrawables[0]);
        }
    }

    /**
     * Sends the current text under "show_predefined_str" with request code 1 and hides the panel,
     * which onActivityResult shows again.
     */
    private void openTextDialog(Context context) {
        if (selectedEditor != null) {
            Intent intent = new Intent();
            intent.putExtra("show_predefined_str", selectedEditor.getText());
            intent.setClass(context, DialogActivity.class);
            startActivityForResult(intent, 1);
            controlPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        controlPanel.setVisibility(View.VISIBLE);
        if (resultCode == 1) {
            String text = data.getExtras().getString("show_predefined_str");
            if (selectedEditor == null || text == null) {
                return;
            }
            String hintText = getResources().getString(EditorResources.string.image_edit_draw_view_hint_string);
            List<PointF> dstPointList = ImageUtils.getTextBoundsPoints(selectedEditor, text, hintText);
            selectedEditor.setText(text);
            selectedEditor.setViewPointList(dstPointList);
            updateDrawRect(dstPointList);
        } else if (resultCode == 2) {
            confirmEdit();
        }
    }

    /**
     * Replaces the shared CropState list's contents in place with the params of the crop view's
     * child editors, in child order.
     */
    private void saveEditors() {
        ArrayList<TextEditorState> list = cropInfo.getTextItems();
        list.clear();
        for (TextEditorView view : cropView.getChildEditView()) {
            list.add(view.getParams());
        }
    }

    /**
     * Removes the last editor (the blank one added for a new-text session) only when no existing
     * item was opened. saveEditors is not called, so view changes stay out of CropState; the
     * result is reported as 0.
     */
    private void cancelEdit() {
        viewMatrix.reset();
        inverseMatrix.reset();
        drawRect.setTouchEnable(false);
        if (selectedIndex == -1) {
            removeEditorAt(getShowContainers().size() - 1);
        }
        selectedIndex = -1;
        editCallback.onEditResult("text", 0);
        hideControlPanel(0);
    }

    /**
     * Saves every editor to CropState before reporting result 1 and animating the panel out.
     */
    private void confirmEdit() {
        viewMatrix.reset();
        inverseMatrix.reset();
        drawRect.setTouchEnable(false);
        saveEditors();
        selectedIndex = -1;
        editCallback.onEditResult("text", 1);
        hideControlPanel(1);
    }

    private class ButtonClickListener extends DebouncedClickListener {
        /**
         * Routes clicks by view id to cancelEdit or confirmEdit.
         */
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == EditorResources.id.base_cancel) {
                cancelEdit();
            } else if (v.getId() == EditorResources.id.base_sure) {
                confirmEdit();
            }
        }
    }
}
