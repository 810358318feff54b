/*
 * Edits a painting submission's tags in a tall bottom sheet with three sections: origin tags and
 * custom tags, whose add rows hide at three tags, and a single-select activity tag list. The
 * constructor inflates the layout, wires every view and computes the sheet height. show() builds
 * the dialog once, loads or binds activity tags, fills the sections from the caller's lists and
 * rechecks whether origin tags apply. Inline editors cap names at 10 characters, only one editor
 * is open at a time, and names already present in either section are rejected. Confirming enforces
 * the origin rule and reports all three selections.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.PaintingPublishTag;
import com.bilibili.bplus.painting.edit.widget.DeletableTagFlowLayout;
import com.bilibili.bplus.painting.edit.widget.SelectableTagFlowLayout;
import com.bilibili.bplus.painting.utils.EmojiInputFilter;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘画投稿标签编辑dialog
 */
public class TagDialog implements View.OnClickListener {

    private Context context;
    private View dialogView;
    private LinearLayout innerLayout;
    private View emptyLayout;
    private View originTagContent;
    private TextView originNumLimit;
    private DeletableTagFlowLayout originFlow;
    private RelativeLayout originAddLayout;
    private ImageView originTagAdd;
    private TextView originTagHint;
    private ImageView originTagCancel;
    private EditText originTagEdit;
    private TextView originTagEditNumLimit;
    private TextView originTagEditAppend;

    private TextView customNumLimit;
    private DeletableTagFlowLayout customTagFlow;
    private RelativeLayout customAddLayout;
    private ImageView customTagAdd;
    private TextView customTagAddHint;
    private ImageView customTagCancel;
    private EditText customTagEdit;
    private TextView customTagEditNumLimit;
    private TextView customTagEditAppend;

    private View activityTitleLayout;
    private SelectableTagFlowLayout activityFlow;
    private TextView activityNumLimit;
    private TextView addTagButton;
    private BottomSheetDialog dialog;
    /**
     * May be null; confirming then closes the sheet without reporting anything or setting
     * confirmed.
     */
    private OnTagsConfirmListener listener;

    /**
     * scene, primaryMode and secondaryMode together decide isOriginRequired; show() may replace
     * the two modes, while scene stays as given to the constructor.
     */
    private int scene;
    private int primaryMode;
    private int secondaryMode;
    /**
     * Set only when confirm hands the tags to a non-null listener; the dismiss listener reads it.
     */
    private boolean confirmed = false;
    /**
     * Activity tag names. When null or empty at show(), they are fetched for scene, and a
     * successful fetch replaces them with whatever list arrives, null included.
     */
    private List<String> presetTags;

    /**
     * One-entry attribute set for obtainStyledAttributes; index 0 of the result is the
     * navigationTopBarSize dimension used for the top strip's height.
     */
    private static final int[] navigationBarSizeAttr = new int[]{R2.attr.navigationTopBarSize};
    /**
     * Computed in adjustLayout and applied to the sheet behavior on the first show().
     */
    private int peekHeight;


    public interface OnTagsConfirmListener {
        /**
         * 确认并返回标签集合
         */
        void onConfirm(List<PaintingPublishTag> originTags, List<PaintingPublishTag> customTags, PaintingPublishTag activityTag);
    }

    /**
     * initViews must run before adjustLayout, because adjustLayout sets layout params on
     * emptyLayout, which initViews looks up; later show() calls reuse these views.
     */
    public TagDialog(Context context, OnTagsConfirmListener listener, int scene, int primaryMode, int secondaryMode, List<String> presetTags) {
        this.context = context;
        this.listener = listener;
        this.scene = scene;
        this.primaryMode = primaryMode;
        this.secondaryMode = secondaryMode;
        this.presetTags = presetTags;
        this.dialogView = LayoutInflater.from(this.context).inflate(R2.layout.layout_edit_tag, null);
        initViews();
        adjustLayout();//屏幕适配
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add icon, the hint and the whole add row all open the origin editor and raise the
        // keyboard.
        if (id == R2.id.origin_tag_add
                || id == R2.id.origin_tag_hint
                || id == R2.id.origin_tag_add_layout) {
            setOriginInputVisible(true);
            originTagEdit.requestFocus();
            KeyboardUtils.showKeyboard(originTagEdit);
        } else if (id == R2.id.origin_tag_edit_append) {
            String tag = originTagEdit.getText().toString();
            // Empty or whitespace-only text does nothing: for "  " trim() gives "", and no tip is
            // shown.
            if (!TextUtils.isEmpty(tag) && !tag.trim().equals("")) {
                // A name already in either section shows the repeat tip and leaves the editor open
                // with its text.
                if (originFlow.containsTag(tag) || customTagFlow.containsTag(tag)) {
                    ToastUtils.showShort(context, R2.string.painting_edit_tag_repeat_tip);
                } else {
                    // Closing the editor clears its text, but tag already holds the value, so the
                    // new chip still receives it.
                    setOriginInputVisible(false);
                    addOriginTag(tag);
                    KeyboardUtils.hideKeyboard(originTagEdit);
                }
            }
        } else if (id == R2.id.origin_tag_cancel) {
            setOriginInputVisible(false);
            KeyboardUtils.hideKeyboard(originTagEdit);
        } else if (id == R2.id.custom_tag_add
                || id == R2.id.custom_tag_add_hint
                || id == R2.id.custom_add_tag_layout) {
            setCustomInputVisible(true);
            customTagEdit.requestFocus();
            KeyboardUtils.showKeyboard(customTagEdit);
        } else if (id == R2.id.custom_tag_edit_append) {
            String tag = customTagEdit.getText().toString();
            if (!TextUtils.isEmpty(tag) && !tag.trim().equals("")) {
                if (customTagFlow.containsTag(tag) || originFlow.containsTag(tag)) {
                    ToastUtils.showShort(context, R2.string.painting_edit_tag_repeat_tip);
                } else {
                    setCustomInputVisible(false);
                    addCustomTag(tag);
                    KeyboardUtils.hideKeyboard(customTagEdit);
                }
            }
        } else if (id == R2.id.custom_tag_cancel) {
            setCustomInputVisible(false);
            KeyboardUtils.hideKeyboard(customTagEdit);
        } else if (id == R2.id.add_tag_button) {
            // When origin tags are required and none exist, the tip is shown and the sheet stays
            // open.
            if (isOriginRequired() && originFlow.getCount() <= 0) {
                ToastUtils.showShort(context, R2.string.painting_edit_tag_origin_tip);
                return;
            }
            if (listener != null) {
                confirmed = true;
                listener.onConfirm(originFlow.getTags(), customTagFlow.getTags(), activityFlow.getTag());
            }
            dialog.dismiss();
        } else if (id == R2.id.empty_layout) {
            dialog.dismiss();
        }
    }

    /**
     * Only show=true calls setCustomInputVisible(false), and that false branch calls nothing back,
     * so the two methods never recurse. Hiding also resets the editor text and its counter to
     * 0/10.
     */
    private void setOriginInputVisible(boolean show) {
        if (show) {
            setCustomInputVisible(false);
            originTagAdd.setVisibility(View.GONE);
            originTagHint.setVisibility(View.GONE);
            originTagCancel.setVisibility(View.VISIBLE);
            originTagEdit.setVisibility(View.VISIBLE);
            originTagEditNumLimit.setVisibility(View.VISIBLE);
            originTagEditAppend.setVisibility(View.VISIBLE);
        } else {
            originTagAdd.setVisibility(View.VISIBLE);
            originTagHint.setVisibility(View.VISIBLE);
            originTagCancel.setVisibility(View.GONE);
            originTagEdit.setVisibility(View.GONE);
            originTagEdit.setText("");
            originTagEditNumLimit.setVisibility(View.GONE);
            originTagEditNumLimit.setText("0/10");
            originTagEditAppend.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a type-4 tag, updates the n/3 counter and hides the add row once three exist.
     * Example: with two chips, adding one shows 3/3 and the row disappears. Empty names are
     * ignored.
     */
    private void addOriginTag(String tagName) {
        if (!TextUtils.isEmpty(tagName)) {
            PaintingPublishTag tag = new PaintingPublishTag();
            tag.setTagName(tagName);
            tag.setTagType(4);
            originFlow.addTag(tag);
            originNumLimit.setText(originFlow.getCount() + "/3");
            originTagEdit.setText(null);
            //只能添加三个
            if (originFlow.getCount() >= 3) {
                originAddLayout.setVisibility(View.GONE);
            } else {
                originAddLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs from the origin flow's delete listener. It recounts, so deleting from three shows 2/3
     * and brings the add row back.
     */
    private void removeOriginTag(PaintingPublishTag tag) {
        originFlow.removeTag(tag);
        originNumLimit.setText(originFlow.getCount() + "/3");
        if (originFlow.getCount() >= 3) {
            originAddLayout.setVisibility(View.GONE);
        } else {
            originAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as addOriginTag for the custom section, with tag type 3.
     */
    private void addCustomTag(String tagName) {
        if (!TextUtils.isEmpty(tagName)) {
            PaintingPublishTag tag = new PaintingPublishTag();
            tag.setTagName(tagName);
            tag.setTagType(3);
            customTagFlow.addTag(tag);
            customNumLimit.setText(customTagFlow.getCount() + "/3");
            customTagEdit.setText(null);
            //只能添加三个自定义标签
            if (customTagFlow.getCount() >= 3) {
                customAddLayout.setVisibility(View.GONE);
            } else {
                customAddLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs from the custom flow's delete listener; it recounts and restores the add row below
     * three.
     */
    private void removeCustomTag(PaintingPublishTag tag) {
        customTagFlow.removeTag(tag);
        customNumLimit.setText(customTagFlow.getCount() + "/3");
        if (customTagFlow.getCount() >= 3) {
            customAddLayout.setVisibility(View.GONE);
        } else {
            customAddLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of setOriginInputVisible: opening first closes the origin editor, and closing resets
     * the text and the 0/10 counter.
     */
    private void setCustomInputVisible(boolean show) {
        if (show) {
            setOriginInputVisible(false);
            customTagAdd.setVisibility(View.GONE);
            customTagAddHint.setVisibility(View.GONE);
            customTagCancel.setVisibility(View.VISIBLE);
            customTagEdit.setVisibility(View.VISIBLE);
            customTagEditNumLimit.setVisibility(View.VISIBLE);
            customTagEditAppend.setVisibility(View.VISIBLE);
        } else {
            customTagAdd.setVisibility(View.VISIBLE);
            customTagAddHint.setVisibility(View.VISIBLE);
            customTagCancel.setVisibility(View.GONE);
            customTagEdit.setVisibility(View.GONE);
            customTagEdit.setText("");
            customTagEditNumLimit.setVisibility(View.GONE);
            customTagEditNumLimit.setText("0/10");
            customTagEditAppend.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches activity tag names for scene. Success stores the result and binds it. Error binds
     * the unchanged list, which hides the section when that list is still null or empty. isCancel
     * reports true when context is null or is a c_2 that is finishing.
     */
    private void loadPresetTags() {
        PaintingApi.fetchActivityTagList(scene, new ApiCallback<List<String>>() {
            @Override
            public void onDataSuccess(@Nullable List<String> t) {
                presetTags = t;
                bindPresetTags();
            }

            @Override
            public void onError(Throwable t) {
                bindPresetTags();
            }

            @Override
            public boolean isCancel() {
                return context == null || context instanceof android.support.v7.app.c_2
                        && ((android.support.v7.app.c_2) context).isFinishing();
            }

        });
    }

    /**
     * Builds type-2 tags only while the activity flow has no children, so repeated show() calls
     * keep the existing chips and selection. A null or empty list hides the section title.
     */
    private void bindPresetTags() {
        if (presetTags != null && !presetTags.isEmpty()) {
            if (activityFlow.getChildCount() == 0) {
                activityTitleLayout.setVisibility(View.VISIBLE);
                List<PaintingPublishTag> tags = new ArrayList<>();
                for (String presetTag : presetTags) {
                    PaintingPublishTag tag = new PaintingPublishTag();
                    tag.setTagName(presetTag);
                    tag.setTagType(2);
                    tags.add(tag);
                }
                activityFlow.setTags(tags);
            }
        } else {
            activityTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The status bar height comes from the system status_bar_height dimen, or falls back to 25 dp
     * when that is missing. The sheet height is the screen height minus the status bar, minus the
     * navigation bar when one exists. Example: a 1920 px screen, a 75 px status bar and a 144 px
     * navigation bar give 1701.
     */
    private void adjustLayout() {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {//默认高度
            statusBarHeight = (int) DensityUtils.dp2px(context, 25);
        }

        // Reads index 0, defaulting to 0 when the attribute is absent, and recycles the TypedArray
        // right after.
        TypedArray array = context.obtainStyledAttributes(navigationBarSizeAttr);
        int height = (int) array.getDimension(0, 0);
        array.recycle();
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        emptyLayout.setLayoutParams(emptyLayoutParams);
        peekHeight = ScreenUtils.getScreenHeight(context) - statusBarHeight;
        boolean hasNav = ScreenUtils.hasNavigationBar(context);
        peekHeight = peekHeight - (hasNav ? ScreenUtils.getNavigationBarHeight(context) : 0);
        // The inflated root gets this height, which show() also uses as the peek height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, peekHeight);
        dialogView.setLayoutParams(params);
    }

    private void initViews() {
        emptyLayout = dialogView.findViewById(R2.id.empty_layout);
        emptyLayout.setOnClickListener(this);

        originTagContent = dialogView.findViewById(R2.id.origin_tag_content);
        originNumLimit = (TextView) dialogView.findViewById(R2.id.origin_tag_num_limit);
        originFlow = (DeletableTagFlowLayout) dialogView.findViewById(R2.id.origin_flow_layout);
        originAddLayout = (RelativeLayout) dialogView.findViewById(R2.id.origin_tag_add_layout);
        originTagAdd = (ImageView) dialogView.findViewById(R2.id.origin_tag_add);
        originTagHint = (TextView) dialogView.findViewById(R2.id.origin_tag_hint);
        originTagCancel = (ImageView) dialogView.findViewById(R2.id.origin_tag_cancel);
        originTagEdit = (EditText) dialogView.findViewById(R2.id.origin_tag_edit);
        originTagEditAppend = (TextView) dialogView.findViewById(R2.id.origin_tag_edit_append);
        originTagEditNumLimit = (TextView) dialogView.findViewById(R2.id.origin_tag_edit_num_limit);

        // When origin tags are not required at construction, the whole origin block starts hidden;
        // otherwise only the editor parts start hidden.
        if (isOriginRequired()) {
            originTagCancel.setVisibility(View.GONE);
            originTagEdit.setVisibility(View.GONE);
        } else {
            originTagContent.setVisibility(View.GONE);
        }
        originTagHint.setOnClickListener(this);
        originTagAdd.setOnClickListener(this);
        originAddLayout.setOnClickListener(this);
        originTagCancel.setOnClickListener(this);
        originTagEditAppend.setOnClickListener(this);
        // The emoji filter runs before the 10-character cap, so the counter below stays within 10.
        originTagEdit.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(10)});
        originTagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true, marking the event handled, only for key events carrying
                // KEYCODE_ENTER; actions without an event, or other keys, return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        originTagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the counter, so "abc" shows 3/10. The append button uses the pink
                // capsule when text exists and the opaque pink capsule when the field is empty.
                String content = originTagEdit.getText().toString();
                originTagEditNumLimit.setText(Math.min(content.length(), 10) + "/10");
                if (content.length() > 0) {
                    originTagEditAppend.setBackgroundResource(R2.drawable.shape_button_pink_capsule);
                } else {
                    originTagEditAppend.setBackgroundResource(R2.drawable.shape_button_opaque_pink_capsule);
                }
            }
        });
        // Deleting a chip goes through removeOriginTag so the counter and the add row stay in
        // step.
        originFlow.setTagDeletedListener(new DeletableTagFlowLayout.TagDeletedListener() {
            @Override
            public void onTagDeleted(PaintingPublishTag tag) {
                removeOriginTag(tag);
            }
        });

        customNumLimit = (TextView) dialogView.findViewById(R2.id.custom_tag_num_limit);
        customTagFlow = (DeletableTagFlowLayout) dialogView.findViewById(R2.id.custom_flow_layout);
        customAddLayout = (RelativeLayout) dialogView.findViewById(R2.id.custom_add_tag_layout);
        customTagAdd = (ImageView) dialogView.findViewById(R2.id.custom_tag_add);
        customTagAddHint = (TextView) dialogView.findViewById(R2.id.custom_tag_add_hint);
        customTagCancel = (ImageView) dialogView.findViewById(R2.id.custom_tag_cancel);
        customTagEdit = (EditText) dialogView.findViewById(R2.id.custom_tag_edit);
        customTagEditNumLimit = (TextView) dialogView.findViewById(R2.id.custom_tag_edit_num_limit);
        customTagEditAppend = (TextView) dialogView.findViewById(R2.id.custom_tag_edit_append);
        customTagAddHint.setOnClickListener(this);
        customTagAdd.setOnClickListener(this);
        customAddLayout.setOnClickListener(this);
        customTagCancel.setOnClickListener(this);
        customTagEditAppend.setOnClickListener(this);
        customTagEdit.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(10)});
        customTagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        customTagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = customTagEdit.getText().toString();
                customTagEditNumLimit.setText(Math.min(content.length(), 10) + "/10");
                if (content.length() > 0) {
                    customTagEditAppend.setBackgroundResource(R2.drawable.shape_button_pink_capsule);
                } else {
                    customTagEditAppend.setBackgroundResource(R2.drawable.shape_button_opaque_pink_capsule);
                }
            }
        });
        // Same bookkeeping for the custom section through removeCustomTag.
        customTagFlow.setTagDeletedListener(new DeletableTagFlowLayout.TagDeletedListener() {
            @Override
            public void onTagDeleted(PaintingPublishTag tag) {
                removeCustomTag(tag);
            }
        });

        activityTitleLayout = dialogView.findViewById(R2.id.activity_title_layout);
        activityFlow = (SelectableTagFlowLayout) dialogView.findViewById(R2.id.activity_flow_layout);
        activityNumLimit = (TextView) dialogView.findViewById(R2.id.activity_tag_num_limit);
        // With single selection, the counter reads 1/1 after a select and 0/1 after a deselect.
        activityFlow.setSingleSelect(true);
        activityFlow.setTagSelectedListener(new SelectableTagFlowLayout.TagSelectedListener() {
            @Override
            public void onTagSelected(PaintingPublishTag tag) {
                activityNumLimit.setText(1 + "/1");
            }

            @Override
            public void onTagDeselected(PaintingPublishTag tag) {
                activityNumLimit.setText(0 + "/1");
            }
        });

        addTagButton = (TextView) dialogView.findViewById(R2.id.add_tag_button);
        addTagButton.setOnClickListener(this);
    }

    /**
     * When origin tags no longer apply, removes their chips and hides the block; otherwise shows
     * it.
     */
    private void refreshOriginSection() {
        if (!isOriginRequired()) {
            originFlow.removeAllViews();
            originTagContent.setVisibility(View.GONE);
        } else {
            originTagContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for scene 1 with primaryMode 1, or scene 2 with secondaryMode 2. Example: scene 2,
     * primaryMode 1, secondaryMode 2 gives true; scene 1 with primaryMode 2 gives false.
     */
    private boolean isOriginRequired() {
        return (1 == scene
                && 1 == primaryMode)
                || (2 == scene
                && (2 == secondaryMode));
    }

    /**
     * 显示tag弹窗
     */
    public void show(int primaryMode, int secondaryMode, List<PaintingPublishTag> originTags, List<PaintingPublishTag> customTags, PaintingPublishTag activityTag) {
        // Returns without showing when context or view is null, or when context is a c_2 that is
        // finishing.
        if (context == null || dialogView == null) {
            return;
        }
        if (context instanceof android.support.v7.app.c_2
                && ((android.support.v7.app.c_2) context).isFinishing()) {
            return;
        }
        // First show only: after setContentView, dialogView's parent is the sheet container. It
        // gets the peek height, top gravity and a transparent background.
        if (dialog == null) {
            dialog = new BottomSheetDialog(context);
            dialog.setContentView(dialogView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!confirmed) {
                    }
                }
            });
            innerLayout = (LinearLayout) dialogView.findViewById(R2.id.inner_layout);
            View parent = (View) dialogView.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            behavior.setPeekHeight(peekHeight);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            parent.setLayoutParams(params);
        }

        // Fetches activity tags only when none are held; otherwise binds the held list directly.
        if (presetTags == null || presetTags.isEmpty()) {
            loadPresetTags();
        } else {
            bindPresetTags();
        }
        // fillTags checks isOriginRequired with the modes stored before this call. The new modes
        // are saved, and the origin block refreshed, only afterwards and only when they differ.
        this.fillTags(originTags, customTags, activityTag);
        if (this.primaryMode != primaryMode || this.secondaryMode != secondaryMode) {
            this.primaryMode = primaryMode;
            this.secondaryMode = secondaryMode;
            refreshOriginSection();
        }

        dialog.show();
    }

    /**
     * A non-empty origin list replaces the chips, counter and add row. A null or empty list resets
     * the block to 0/3 when origin tags are required, and otherwise leaves it as it was. A null or
     * empty custom list leaves the custom block unchanged, and a null activityTag keeps the
     * current selection.
     */
    private void fillTags(List<PaintingPublishTag> originTags, List<PaintingPublishTag> customTags, PaintingPublishTag activityTag) {
        if (originTags != null && !originTags.isEmpty()) {
            originFlow.removeAllViews();
            originFlow.setTags(originTags);
            originNumLimit.setText(originTags.size() + "/3");
            // Example: two tags show 2/3 with the add row visible; three or more hide the row.
            originAddLayout.setVisibility(originTags.size() >= 3 ? View.GONE : View.VISIBLE);
            setOriginInputVisible(false);
        } else if ((isOriginRequired())) {
            refreshOriginSection();
            originAddLayout.setVisibility(View.VISIBLE);
            originNumLimit.setText("0/3");
            originFlow.removeAllViews();
            setOriginInputVisible(false);
        }

        if (customTags != null && !customTags.isEmpty()) {
            customTagFlow.removeAllViews();
            customTagFlow.setTags(customTags);
            customNumLimit.setText(customTags.size() + "/3");
            customAddLayout.setVisibility(customTags.size() >= 3 ? View.GONE : View.VISIBLE);
            setCustomInputVisible(false);
        }
        if (activityTag != null) {
            activityFlow.setSelected(activityTag.getTagName());
        }
    }

}
