package com.bilibili.studio.videoeditor.editor.filter.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.BaseEditorFragment;
import app.player.EditFxFilterItemAdapter;
import app.player.EditFxFilterTabItemAdapter;
import app.player.FilterCategory;
import app.player.FilterEditorPresenter;
import app.player.FilterItem;
import app.player.FilterPanel;
import app.player.FilterTrackPresenter;
import app.player.CommonReportParams;
import app.player.GuideBubbleHelper;
import app.player.MaterialDownloadTips;
import app.SpecialFilterCategory;
import app.player.StringUtils3;
import app.player.VideoUtils;
import app.player.ToastUtils;
import app.player.TrackDecorUtils;
import app.player.UpperEditorFrameAdapter;
import app.player.VisualEffectLevels;
import app.player.VisualEffectItem;
import app.player.VisualEffectsViewModel;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectUnit;
import com.bilibili.studio.videoeditor.editor.visualeffects.view.EditBiDirectionSeekBar;
import com.bilibili.studio.videoeditor.editor.visualeffects.view.EffectAdapter;

import tv.danmaku.android.log.BLog;

/**
 * Filter editing panel. It holds group tabs, a filter list, an intensity seek bar, the filter
 * track with its mask overlay, and a visual-effects panel shown in place of the filter list for
 * the special category.
 */
public class EditFilterFragment extends BaseEditorFragment implements FilterPanel.FilterPanelListener {
    /**
     * Seek bar range. An intensity from 0 to 1 maps to a progress from 0 to this value, so 0.75
     * becomes 75.
     */
    private static int maxIntensity = 100;

    private int sourceIndex = 0;
    private long timelinePosition = 0;

    /**
     * Last group position taken from the filter list, so the group is reselected only when that
     * position changes rather than on every scroll event.
     */
    private int lastTabPosition;
    /**
     * tabScrollX and filterScrollX are the sums of each list's scroll dx. They stand in for the
     * current scroll in pixels when the scrollBy deltas below are computed.
     */
    private int tabScrollX = 0;
    private int filterScrollX = 0;
    private int itemWidth;
    private int tabItemWidth;
    private int tabOffsetX;
    private int itemOffsetX;
    private boolean guideShown = false;

    private FilterPanel.FilterPanelView presenter;

    @Nullable
    private Drawable thumbDrawable;
    @Nullable
    private SeekBar intensitySeekBar;

    @Nullable
    private View seekBarLine;

    @Nullable
    private RecyclerView tabRecyclerView;
    @Nullable
    private EditFxFilterTabItemAdapter tabAdapter;
    @Nullable
    private LinearLayoutManager tabLayoutManager;

    @Nullable
    private RecyclerView filterRecyclerView;
    @Nullable
    private EditFxFilterItemAdapter filterAdapter;
    @Nullable
    private LinearLayoutManager filterLayoutManager;

    @Nullable
    private RelativeLayout seekBarPanel;

    @Nullable
    private TextView bottomTitle;

    private TextView intensityValueText;

    private VisualEffectsViewModel visualEffectsManager;
    private LinearLayout visualEffectsPanel;
    private SeekBar visualIntensitySeekBar;
    private EditBiDirectionSeekBar biDirectionSeekBar;
    private View disabledMask;

    private TextView visualIntensityText;

    public EditFilterFragment() {
    }

    public EditFilterFragment(Context context, int sourceIndex, long timelinePosition) {
        this.sourceIndex = sourceIndex;
        this.timelinePosition = timelinePosition;
        this.presenter = new FilterEditorPresenter(context, this);
        this.itemWidth = context.getResources().getDimensionPixelSize(EditorResources.DimenRes2.edit_filter_list_item_width);
        this.tabItemWidth = context.getResources().getDimensionPixelSize(EditorResources.DimenRes2.edit_filter_list_tab_Item_width);
        // Offset that centres one item on the screen. Example: screen 1080 with items 200 wide
        // gives 440.
        this.tabOffsetX = (VideoUtils.getScreenWidth(context) - tabItemWidth) / 2;
        this.itemOffsetX = (VideoUtils.getScreenWidth(context) - itemWidth) / 2;
    }

    @Override
    public void applyIntensity(float intensity, boolean isActive) {
        // When inactive, the seek bar is hidden and the line takes its place. Progress is still
        // set and the bar disabled, so it keeps showing the current value.
        if (isActive) {
            if (seekBarLine != null) {
                seekBarLine.setVisibility(View.INVISIBLE);
            }
            if (intensitySeekBar != null) {
                intensitySeekBar.setThumb(thumbDrawable);
                intensitySeekBar.setVisibility(View.VISIBLE);
            }
            if (intensityValueText != null) {
                intensityValueText.setVisibility(View.VISIBLE);
            }
        } else {
            if (intensitySeekBar != null) {
                intensitySeekBar.setVisibility(View.INVISIBLE);
            }
            if (seekBarLine != null) {
                seekBarLine.setVisibility(View.VISIBLE);
            }
            if (intensityValueText != null) {
                intensityValueText.setVisibility(View.INVISIBLE);
            }
        }
        if (intensitySeekBar != null) {
            // Truncated toward zero, so 0.555 becomes 55.
            int progress = (int) (intensity * maxIntensity);
            intensitySeekBar.setProgress(progress);
            intensitySeekBar.setEnabled(isActive);
            if (intensityValueText != null) {
                intensityValueText.setText(StringUtils3.formatPercent(progress));
            }
        }
    }

    @Override
    public void onClick(FilterItem item) {
        if (filterAdapter != null) {
            filterAdapter.clearSelection();
        }
    }

    @Override
    public void onClick(FilterCategory category) {
        if (tabAdapter != null) {
            tabAdapter.clearSelection();
        }
        // Needs initVisualEffects to have run, because visualEffectsPanel is used without a null
        // check.
        if (category instanceof SpecialFilterCategory) {
            updateVisualEffect(visualEffectsManager.getSelectedEffect());
            visualEffectsPanel.setVisibility(View.VISIBLE);
            if (filterRecyclerView != null) {
                filterRecyclerView.setVisibility(View.GONE);
            }
            CommonReportParams.reportCustomParametersShow();
        } else {
            visualEffectsPanel.setVisibility(View.GONE);
            if (filterRecyclerView != null) {
                filterRecyclerView.setVisibility(View.VISIBLE);
            }
            if (filterLayoutManager != null) {
                filterLayoutManager.scrollToPositionWithOffset(category.selectedIndex, 0);
            }
            // Sets filterScrollX directly to the selected item's start so later scrollBy deltas
            // begin from it. Example: index 3 with width 200 gives 600.
            filterScrollX = category.selectedIndex * itemWidth;
        }
    }

    @Override
    public void notifyDataChanged() {
        if (tabAdapter != null) {
            tabAdapter.clearSelection();
        }
        if (filterAdapter != null) {
            filterAdapter.clearSelection();
        }
    }

    @Override
    public void updateItem(int tabIndex, int filterIndex) {
        // Tab 0 only refreshes the visual-effect controls. Other tabs clear both selections and,
        // unless filterIndex is 0, scroll both lists so the target items land centred.
        if (tabIndex == 0) {
            if (visualEffectsManager != null) {
                updateVisualEffect(visualEffectsManager.getSelectedEffect());
            }
        } else {
            notifyDataChanged();
            if (filterIndex != 0) {
                // Example: tab width 160, index 4, tabScrollX 100, tabOffsetX 460 gives 640 - 100
                // - 460 = 80.
                int tabMeasureOffset = tabItemWidth * tabIndex - tabScrollX;
                tabMeasureOffset -= tabOffsetX;
                int itemMeasureOffset = itemWidth * filterIndex - filterScrollX;
                itemMeasureOffset -= itemOffsetX;
                if (tabRecyclerView != null) {
                    tabRecyclerView.scrollBy(tabMeasureOffset, 0);
                }
                if (filterRecyclerView != null) {
                    filterRecyclerView.scrollBy(itemMeasureOffset, 0);
                }
            }
        }
    }

    @Override
    public void selectItem(int code) {
        BLog.e("EditFilterView", "onEditFilterResult: " + code);
        // Only codes 2, 100 and 101 produce feedback; any other code is logged and ignored.
        switch (code) {
            case 2:
                showToast(EditorResources.Str.video_editor_theme_video_clip_not_support_filter);
                break;
            case 100:
                MaterialDownloadTips.showMaterialDownloadFailed(getContext());
                break;
            case 101:
                showToast(EditorResources.Str.download_url_invalid);
                break;
            default:
                break;
        }
    }

    @Override
    public void removeItem(int visibility) {
        if (seekBarPanel != null) {
            seekBarPanel.setVisibility(visibility);
        }
        if (bottomTitle != null) {
            // A visible intensity panel shows the intensity title, otherwise the filter title.
            int title = visibility == View.VISIBLE ? EditorResources.Str.video_editor_filter_intensity_adjust : EditorResources.Str.upper_l_filter;
            bottomTitle.setText(title);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_editor_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must follow initViews, because it uses visualEffectsPanel and filterRecyclerView.
        showVisualEffectsPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // guideShown is set only inside the delayed post, not when the bubble is requested.
        showGuideBubble(tabRecyclerView);
        presenter.getCurrentGroup().bindScrollListener();
        CommonReportParams.reportFilterView(sourceIndex);
    }

    @Override
    public void onDestroyView() {
        presenter.dismiss();
        super.onDestroyView();
    }

    private void initViews(View view) {
        thumbDrawable = getDrawableCompat(EditorResources.DrawableIds.upper_shape_filter_seekbar_thumb);

        TextView applyAllText = (TextView) view.findViewById(EditorResources.IdRes2.tv_apply_to_all);
        // In visual-effects mode this resets the effects and shows a tip; otherwise it resets the
        // filters through the presenter.
        applyAllText.setOnClickListener(view1 -> {
            if (visualEffectsPanel.getVisibility() == View.VISIBLE) {
                if (visualEffectsManager != null) {
                    visualEffectsManager.resetEffects();
                }
                ToastUtils.showShort(getContext(), EditorResources.Str.video_editor_build_in_fx_apply_all_tips);
            } else {
                presenter.reset();
            }
        });

        initTabs(view);
        initIntensitySeekBar(view);
        initTrackView(view);
        initBottomBar(view);
        // onClick and updateVisualEffect use the visual-effect views without null checks, so
        // neither may run before this.
        initVisualEffects(view);
    }

    private void initTabs(View view) {
        tabLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tabAdapter = new EditFxFilterTabItemAdapter(getContext(), presenter);
        tabRecyclerView = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv_filter_tab);
        tabRecyclerView.setLayoutManager(tabLayoutManager);
        tabRecyclerView.setAdapter(tabAdapter);
        tabRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                tabScrollX += dx;
            }
        });

        filterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterAdapter = new EditFxFilterItemAdapter(getContext(), presenter);
        filterRecyclerView = (RecyclerView) view.findViewById(EditorResources.IdRes2.filter_rv);
        filterRecyclerView.setLayoutManager(filterLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                filterScrollX += dx;
                // Group selection follows the filter list only while the panel is visible and the
                // reported position has changed.
                if (filterLayoutManager != null && presenter.isPanelVisible()) {
                    int position = filterLayoutManager.findFirstVisibleItemPosition();
                    if (position != lastTabPosition) {
                        lastTabPosition = position;
                        presenter.selectGroup(position);
                        if (tabLayoutManager != null) {
                            tabLayoutManager.b(presenter.getGroupCount(), 0);
                        }
                    }
                }
            }
        });
    }

    private void initIntensitySeekBar(View view) {
        seekBarPanel = (RelativeLayout) view.findViewById(EditorResources.IdRes2.panel_seekBar);
        seekBarLine = view.findViewById(EditorResources.IdRes2.seekbar_line);
        intensitySeekBar = (SeekBar) view.findViewById(EditorResources.IdRes2.filter_seekbar);
        // The intensity seek bar starts at full strength, 100.
        int progress = (int) (1.0f * maxIntensity);
        intensityValueText = (TextView) view.findViewById(EditorResources.IdRes2.tv_filter_intensity);
        intensityValueText.setText(StringUtils3.formatPercent(progress));
        intensitySeekBar.setProgress(progress);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 40 gives intensity 0.4.
                float intensity = 1.0f * progress / maxIntensity;
                presenter.setIntensity(intensity);
                intensityValueText.setText(StringUtils3.formatPercent(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initTrackView(View view) {
        FilterTrackPresenter group = presenter.getCurrentGroup();
        LinearLayoutManager trackLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        EditTrackRecycleView rv = (EditTrackRecycleView) view.findViewById(EditorResources.IdRes2.rv);
        rv.setLayoutManager(trackLayoutManager);
        TrackDecorUtils.disableItemAnimations(rv);
        rv.setAdapter(new UpperEditorFrameAdapter(getContext(), group.getFrames()));
        EditFxFilterTrackMaskView maskView = (EditFxFilterTrackMaskView) view.findViewById(EditorResources.IdRes2.ob_clip_view);
        maskView.setAttachedView(rv);
        // The presenter must be set before the post-layout scrollBy, because the mask's scroll
        // listener calls it on every onScrolled.
        group.setMaskView(maskView);
        maskView.setPresenter(group);
        // Runs after the track has a size. It moves the track to timelinePosition, then scrolls
        // the filter list so the selected filter is centred. Example: index 5, width 200, offset
        // 440, scroll 0 gives 560.
        VideoUtils.runAfterLayout(rv, () -> {
            int dx = group.getPixelOffset(timelinePosition);
            BLog.e("EditFilterView", "start timeline position: " + timelinePosition +  " measureTrackMoveDx: " + dx);
            rv.scrollBy(dx, 0);
            int measureFilterOffset = presenter.getSelectedFilterIndex() * itemWidth - itemOffsetX - filterScrollX;
            if (filterRecyclerView != null) {
                filterRecyclerView.scrollBy(measureFilterOffset, 0);
            }
            int measureTabOffset = presenter.getGroupCount() * tabItemWidth - tabOffsetX - tabScrollX;
            if (tabRecyclerView != null) {
                tabRecyclerView.scrollBy(measureTabOffset, 0);
            }
            if (tabAdapter != null) {
                tabAdapter.clearSelection();
            }
        });
    }

    private void initBottomBar(View view) {
        bottomTitle = (TextView) view.findViewById(EditorResources.IdRes2.tv_bottom_title);
        bottomTitle.setText(EditorResources.Str.upper_l_filter);
        View cancelImv = view.findViewById(EditorResources.IdRes2.imv_bottom_cancel);
        cancelImv.setOnClickListener(v -> onCancelClicked());
        View doneImv = view.findViewById(EditorResources.IdRes2.imv_bottom_done);
        doneImv.setOnClickListener(v -> onDoneClicked());
    }

    private void initVisualEffects(View view) {
        visualEffectsManager = new VisualEffectsViewModel();
        visualEffectsPanel = (LinearLayout) view.findViewById(EditorResources.IdRes2.ll_build_in_fx_edit_panel);
        RecyclerView rv = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv_visual_effects);

        EffectAdapter effectAdapter = new EffectAdapter(getContext(), item -> {
            visualEffectsManager.setSelectedEffect(item);
            updateVisualEffect(item);
        });
        rv.setAdapter(effectAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        visualIntensitySeekBar = (SeekBar) view.findViewById(EditorResources.IdRes2.seekbar_intensity);
        visualIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // "sharpen" uses twentieth steps and every other type hundredth steps.
                // updateVisualEffect applies the same split, so the two must stay in step or the
                // bar and the stored intensity disagree.
                float intensity = TextUtils.equals(effectAdapter.getSelectedEffect().effect.type, "sharpen")
                        ? VisualEffectLevels.progressToFloatTwentieth(progress)
                        : VisualEffectLevels.progressToFloatHundredth(progress);
                visualIntensityText.setText(StringUtils3.formatSignedInt(progress));
                visualEffectsManager.setIntensity(intensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        visualIntensityText = (TextView) view.findViewById(EditorResources.IdRes2.tv_intensity);

        biDirectionSeekBar = (EditBiDirectionSeekBar) view.findViewById(EditorResources.IdRes2.bi_direction_seekbar_intensity);
        biDirectionSeekBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            float intensity = VisualEffectLevels.progressToIntensity(progress);
            visualIntensityText.setText(StringUtils3.formatSignedInt(progress));
            visualEffectsManager.setIntensity(intensity);
        });

        disabledMask = view.findViewById(EditorResources.IdRes2.seekbar_disable);
        updateVisualEffect(visualEffectsManager.getSelectedEffect());
    }

    private void updateVisualEffect(VisualEffectItem item) {
        // When isEffectSupported() returns true, both seek bars are hidden behind the disabled
        // mask and the value text is hidden too.
        if (visualEffectsManager.isEffectSupported()) {
            disabledMask.setVisibility(View.VISIBLE);
            visualIntensitySeekBar.setVisibility(View.GONE);
            biDirectionSeekBar.setVisibility(View.GONE);
            visualIntensityText.setVisibility(View.INVISIBLE);
        } else {
            disabledMask.setVisibility(View.GONE);
            int value = 0;

            EditVisualEffectClip effectClip = visualEffectsManager.getEffectClip();
            EditVisualEffectUnit effectUnit = null;
            // Falls back to a fresh unit when there is no clip or the clip has no entry for this
            // effect, so effectUnit is non-null from here on.
            if (effectClip != null) {
                effectUnit = effectClip.get(item.effect);
            }
            if (effectUnit == null) {
                effectUnit = new EditVisualEffectUnit(item.effect);
            }

            // Level 2 effects use the bi-directional seek bar
            if (item.level == 2) {
                visualIntensitySeekBar.setVisibility(View.GONE);
                biDirectionSeekBar.setVisibility(View.VISIBLE);
                value = effectUnit != null ? VisualEffectLevels.intensityToProgress(effectUnit.getIntensity()) : 0;
                biDirectionSeekBar.setProgress(value);
            } else {
                visualIntensitySeekBar.setVisibility(View.VISIBLE);
                biDirectionSeekBar.setVisibility(View.GONE);
                value = TextUtils.equals(effectUnit.getEditVisualEffect().type, "sharpen")
                        ? VisualEffectLevels.floatToProgressTwentieth(effectUnit.getIntensity())
                        : VisualEffectLevels.floatToProgressHundredth(effectUnit.getIntensity());
                visualIntensitySeekBar.setProgress(value);
            }

            visualIntensityText.setVisibility(View.VISIBLE);
            // Plain number here, while the seek bar listeners use the signed format.
            visualIntensityText.setText(String.valueOf(value));
        }
    }

    private void onCancelClicked() {
        // Cancel closes the panel only when isChecked() is true; otherwise the tap is ignored.
        if (presenter.isChecked()) {
            dismissPanel();
        }
    }

    private void onDoneClicked() {
        // Done closes the panel only when isEnabled() is true.
        if (presenter.isEnabled()) {
            dismissPanel();
        }
    }

    private void dismissPanel() {
        if (editorHost != null) {
            editorHost.finishEditing();
        }
    }

    private void showToast(int textId) {
        // Cancels the current toast first so repeated errors do not queue up.
        ToastUtils.cancel();
        ToastUtils.showShort(getContext(), textId);
    }

    private void showGuideBubble(@Nullable View anchor) {
        if (!guideShown && anchor != null) {
            Context context = anchor.getContext();
            if (context != null) {
                getView().postDelayed(() -> {
                    GuideBubbleHelper.show(getActivity(), anchor, EditorResources.Str.video_editor_build_in_fx_bubble_tips,
                            "key_guide_visual_effects", false, guideLeft(context), guideOffsetY(context), arrowOffset(context));
                    guideShown = true;
                }, 1400L);
            }
        }
    }

    private int guideLeft(Context context) {
        // On the visual-effects tab the guide is centred in dp. Example: a 360 dp screen with a
        // 200 wide guide gives 80. On other tabs it is 0.
        return isVisualEffectTab() ? (VideoUtils.pxToDp(VideoUtils.getScreenWidth(context)) - getIntegerRes(context, EditorResources.IntegerRes.edit_visual_effect_guide_width)) / 2 : 0;
    }

    private int guideOffsetY(Context context) {
        return getIntegerRes(context, EditorResources.IntegerRes.edit_visual_effect_guide_offset_height);
    }

    private int arrowOffset(Context context) {
        // On the visual-effects tab the arrow points at screen centre, shifted by half the arrow
        // size; otherwise it uses the fixed offset.
        return isVisualEffectTab() ? VideoUtils.pxToDp(VideoUtils.getScreenWidth(context) / 2) - getIntegerRes(context, EditorResources.IntegerRes.edit_visual_effect_arrow_half_size) : getIntegerRes(context, EditorResources.IntegerRes.edit_visual_effect_arrow_offset);
    }

    private void showVisualEffectsPanel() {
        if (isVisualEffectTab()) {
            visualEffectsPanel.setVisibility(View.VISIBLE);
            if (filterRecyclerView != null) {
                filterRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private int getIntegerRes(Context context, int id) {
        return context.getResources().getInteger(id);
    }

    private boolean isVisualEffectTab() {
        // Selected group index 1 is treated as the visual-effects tab.
        return presenter.getSelectedGroupIndex() == 1;
    }
}
