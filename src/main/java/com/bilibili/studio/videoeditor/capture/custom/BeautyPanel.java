/*
 * Runs a capture popup with three tabs whose view ids are named filter, beauty and makeup, and
 * binds the beauty and makeup lists to live capture effects. switchTab shows one tab's label,
 * indicator and content. For beauty and makeup it also hides that tab's red dot and records this
 * in preferences. initBeautyPanel links a horizontal list of beauty entities to a one-way or
 * two-way slider. Each slider move scales progress into an effect value, applies it to the beauty
 * effect and saves it under the entity's params key. initMakeupPanel applies and saves the chosen
 * makeup path, and each init method restores its list's selection from its manager.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.BeautyAdapter;
import app.player.BeautyManager;
import app.player.MakeupAdapter;
import app.player.MakeupManager;
import app.player.PreferenceHelper;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.capture.data.CaptureBeautyEntity;
import com.bilibili.studio.videoeditor.capture.data.CaptureMakeupEntity;
import com.bilibili.studio.videoeditor.editor.visualeffects.view.EditBiDirectionSeekBar;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsStreamingContext;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no fields of its own: all panel state lives in the views found through findView and in
 * shared preferences.
 */
public class BeautyPanel extends CaptureListPopup {

    public BeautyPanel(Context context, int layoutId, int[] clicks, int[] touchEvent, String classTag){
        super(context, layoutId, clicks, touchEvent, classTag);
    }

    /**
     * Resets to the filter tab: its label is fully opaque and its indicator shown, the other
     * labels drop to half alpha with hidden indicators, and only the filter content is shown.
     * Indicators use INVISIBLE so they keep their space, while content layouts use GONE so the
     * shown one fills the area.
     */
    private void initPopup() {
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_filter).setAlpha(1.0f);
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_beauty).setAlpha(0.5f);
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_makeup).setAlpha(0.5f);

        findView(EditorResources.IdRes2.capture_pop_beauty_iv_filter).setVisibility(View.VISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_iv_beauty).setVisibility(View.INVISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_iv_makeup).setVisibility(View.INVISIBLE);

        findView(EditorResources.IdRes2.capture_pop_filter_layout).setVisibility(View.VISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_layout).setVisibility(View.GONE);
        findView(EditorResources.IdRes2.capture_pop_makeup_layout).setVisibility(View.GONE);
    }


    /**
     * Same pattern as initPopup, with the beauty label and indicator highlighted and the beauty
     * layout the only content shown.
     */
    private void showBeautyTab() {
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_filter).setAlpha(0.5f);
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_beauty).setAlpha(1.0f);
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_makeup).setAlpha(0.5f);

        findView(EditorResources.IdRes2.capture_pop_beauty_iv_filter).setVisibility(View.INVISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_iv_beauty).setVisibility(View.VISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_iv_makeup).setVisibility(View.INVISIBLE);

        findView(EditorResources.IdRes2.capture_pop_filter_layout).setVisibility(View.GONE);
        findView(EditorResources.IdRes2.capture_pop_beauty_layout).setVisibility(View.VISIBLE);
        findView(EditorResources.IdRes2.capture_pop_makeup_layout).setVisibility(View.GONE);
    }

    /**
     * Same pattern again, with the makeup tab highlighted and only its layout shown.
     */
    private void showMakeupTab() {
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_filter).setAlpha(0.5f);
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_beauty).setAlpha(0.5f);
        findView(EditorResources.IdRes2.capture_pop_beauty_tv_makeup).setAlpha(1.0f);

        findView(EditorResources.IdRes2.capture_pop_beauty_iv_filter).setVisibility(View.INVISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_iv_beauty).setVisibility(View.INVISIBLE);
        findView(EditorResources.IdRes2.capture_pop_beauty_iv_makeup).setVisibility(View.VISIBLE);

        findView(EditorResources.IdRes2.capture_pop_filter_layout).setVisibility(View.GONE);
        findView(EditorResources.IdRes2.capture_pop_beauty_layout).setVisibility(View.GONE);
        findView(EditorResources.IdRes2.capture_pop_makeup_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the dot is visible: it hides the dot and writes red_point_beauty=false, so
     * initBeautyPanel keeps it hidden on later opens. An already hidden dot causes no preference
     * write.
     */
    private void hideBeautyRedPoint() {
        View redPoint = findView(EditorResources.IdRes2.v_beauty_point);
        if (redPoint.getVisibility() == View.VISIBLE) {
            redPoint.setVisibility(View.INVISIBLE);
            PreferenceHelper.getPreferences(redPoint.getContext()).edit().putBoolean("red_point_beauty", false).apply();
        }
    }

    /**
     * Makeup counterpart of hideBeautyRedPoint, keyed by red_point_makeup.
     */
    private void hideMakeupRedPoint() {
        View redPoint = findView(EditorResources.IdRes2.v_makeup_point);
        if (redPoint.getVisibility() == View.VISIBLE) {
            redPoint.setVisibility(View.INVISIBLE);
            PreferenceHelper.getPreferences(redPoint.getContext()).edit().putBoolean("red_point_makeup", false).apply();
        }
    }

    /**
     * beautyFx may be null. The sliders then still update the entity and the label, but nothing is
     * applied or saved. A null context leaves the tab unbound.
     */
    public void initBeautyPanel(final Context context, final NvsCaptureVideoFx beautyFx) {
        if (context == null) {
            return;
        }
        // The dot shows until red_point_beauty is written as false, and a missing key counts as
        // true, so the dot shows on first use.
        findView(EditorResources.IdRes2.v_beauty_point).setVisibility(PreferenceHelper.getPreferences(context).getBoolean("red_point_beauty", true) ? View.VISIBLE : View.INVISIBLE);
        final RecyclerView rv = (RecyclerView) findView(EditorResources.IdRes2.capture_pop_beauty_rv);
        final TextView tvProgress = (TextView) findView(EditorResources.IdRes2.tv_beauty_progress);
        final SeekBar seekBar = (SeekBar) findView(EditorResources.IdRes2.capture_pop_beauty_seekbar);
        final EditBiDirectionSeekBar biDirectionSeekBar = (EditBiDirectionSeekBar) findView(EditorResources.IdRes2.capture_pop_beauty_direction_seek_bar);

        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        final BeautyAdapter adapter = new BeautyAdapter(context);
        rv.setAdapter(adapter);

        adapter.setListener(new BeautyAdapter.BeautySelectListener() {
            @Override
            public void onSelected(@NotNull CaptureBeautyEntity item) {
                //点击选择重置
                if ("".equals(item.params)) {
                    // An entity with empty params acts as the reset choice. A dialog is built, and
                    // the lambda passed with the upper_sure label resets the beauty defaults on
                    // beautyFx through BeautyManager.
                    new android.support.v7.app.AlertDialog.Builder(context).b(EditorResources.Str.video_editor_reset_all_params_to_default).a(false)
                            .b(EditorResources.Str.upper_cancel, null).a(EditorResources.Str.upper_sure, (dialog, which) -> {
                                //重置默认
                                BeautyManager.getInstance(context).resetDefaults(context, beautyFx);
                                // Re-runs selection on whatever entity the adapter reports as
                                // selected, so the slider and label pick up that entity's values
                                // after the reset.
                                onSelected(adapter.getSelectedEntity());
                            }).b().show();
                } else {
                    // Entities flagged isDirection use the two-way bar. Only one bar is visible at
                    // a time, and the hidden one is INVISIBLE so the layout does not shift.
                    if (item.isDirection) {
                        seekBar.setVisibility(View.INVISIBLE);
                        biDirectionSeekBar.setVisibility(View.VISIBLE);
                        biDirectionSeekBar.setProgress(item.progress);
                    } else {
                        seekBar.setVisibility(View.VISIBLE);
                        biDirectionSeekBar.setVisibility(View.INVISIBLE);
                        seekBar.setProgress(item.progress);
                    }
                    tvProgress.setText(String.valueOf(item.progress));
                    // Saves the chosen entity's params key. The reset choice never reaches this
                    // line.
                    PreferenceHelper.getPreferences(context).edit().putString("beautify_beauty_select_params", item.params).apply();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Works on whatever entity the adapter reports as selected and changes that entity
                // object in place.
                CaptureBeautyEntity item = adapter.getSelectedEntity();
                item.progress = progress;
                // Scales progress into the entity's range. For example, with maxValue 1.0 and a
                // bar max of 100, progress 40 gives 0.4.
                item.currentValue = (progress * item.maxValue / seekBar.getMax());
                tvProgress.setText(String.valueOf(progress));
                // Both applying the value and saving it need beautyFx. The value is stored under
                // the params name itself, so each parameter keeps its own last value.
                if (beautyFx != null) {
                    beautyFx.setFloatVal(item.params, item.currentValue);
                    // Whitening also drives Reddening with the same value. Only the one-way bar
                    // pairs them.
                    if ("Whitening".equals(item.params)) {
                        beautyFx.setFloatVal("Reddening", item.currentValue);
                    }
                    //存储美颜参数
                    PreferenceHelper.getPreferences(context).edit().putFloat(item.params, item.currentValue).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same steps as the one-way listener, but scaled by this bar's own max, cast to float, and
        // without the Reddening pairing.
        biDirectionSeekBar.setOnSeekBarChangeListener((scope, progress) -> {
            CaptureBeautyEntity item = adapter.getSelectedEntity();
            item.progress = progress;
            item.currentValue = (float) (progress * item.maxValue / scope.getMax());
            tvProgress.setText(String.valueOf(progress));
            if (beautyFx != null) {
                beautyFx.setFloatVal(item.params, item.currentValue);
                //存储美颜参数
                PreferenceHelper.getPreferences(context).edit().putFloat(item.params, item.currentValue).apply();
            }
        });

        // Restores the saved selection after both listeners are set, scrolling it into view first.
        int beautyFilterIndex = BeautyManager.getInstance(context).getSelectedIndex();
        rv.scrollToPosition(beautyFilterIndex);
        adapter.setSelectedIndex(beautyFilterIndex);
    }

    /**
     * liveStreamContext is read only by isBusy. When context is null or custom makeup is off, the
     * whole makeup entry is hidden and nothing is bound.
     */
    public void initMakeupPanel(final Context context, final NvsStreamingContext liveStreamContext, final NvsCaptureVideoFx makeupFx, boolean useCustomMakeup) {
        if (context == null || !useCustomMakeup) {
            findView(EditorResources.IdRes2.capture_pop_beauty_layout_makeup).setVisibility(View.GONE);
            return;
        }
        findView(EditorResources.IdRes2.capture_pop_beauty_layout_makeup).setVisibility(View.VISIBLE);
        findView(EditorResources.IdRes2.v_makeup_point).setVisibility(PreferenceHelper.getPreferences(context).getBoolean("red_point_makeup", true) ? View.VISIBLE : View.INVISIBLE);
        final RecyclerView rv = (RecyclerView) findView(EditorResources.IdRes2.capture_pop_makeup_rv);

        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // The adapter shows the list held by the MakeupManager singleton, the same list that
        // applyMakeup receives when makeup is cleared.
        final MakeupAdapter adapter = new MakeupAdapter(MakeupManager.getInstance().getMakeupList());
        rv.setAdapter(adapter);
        adapter.setListener(new MakeupAdapter.OnMakeupActionListener() {
            @Override
            public void onMakeupSelected(CaptureMakeupEntity item) {
                // Selections are ignored while the popup is closed or when there is no makeup
                // effect.
                if (!BeautyPanel.this.isShowing() || makeupFx == null) {
                    return;
                }
                // Applies the item's path as the effect's Sticker Mode and saves that path. It
                // then attaches the item id under beautify_makeup_object for isBusy to read.
                makeupFx.setStringVal("Sticker Mode", item.makeupPath);
                PreferenceHelper.getPreferences(context).edit().putString("beautify_makeup_select_path", item.makeupPath).apply();
                makeupFx.setAttachment("beautify_makeup_object", item.id);
            }

            @Override
            public boolean isBusy() {
                // If the effect carries an Integer under beautify_makeup_object, the list is
                // reported as not busy.
                Object applyList = makeupFx != null ? makeupFx.getAttachment("beautify_makeup_object") : null;
                if (applyList instanceof Integer) {
                    return false;
                }
                // Otherwise the list is busy when the stream has a capture effect at index 2 or
                // the makeup effect has a non-empty Sticker Mode. With makeupFx null, only the
                // index check decides.
                NvsCaptureVideoFx modelMakeupFx = liveStreamContext.getCaptureVideoFxByIndex(2);
                String stickMode = makeupFx != null ? makeupFx.getStringVal("Sticker Mode") : null;
                return (modelMakeupFx != null) || !TextUtils.isEmpty(stickMode);
            }

            @Override
            public void onMakeupCleared() {
                // Clearing re-applies the manager's list, then copies the manager's selected index
                // into the adapter and refreshes it, so the list mirrors the manager.
                if (!BeautyPanel.this.isShowing() || makeupFx == null) {
                    return;
                }
                MakeupManager.getInstance().applyMakeup(context, MakeupManager.getInstance().getMakeupList());
                adapter.setSelectedIndex(MakeupManager.getInstance().getSelectedIndex());
                adapter.refreshSelection();
            }
        });

        // Same restore step as the beauty tab: scroll to the saved index, then select it.
        int beautyFilterIndex = MakeupManager.getInstance().getSelectedIndex();
        rv.scrollToPosition(beautyFilterIndex);
        adapter.setSelectedIndex(beautyFilterIndex);
    }

    /**
     * Only 2, 4 and 6 change anything. 2 shows the filter tab, 4 the beauty tab and 6 the makeup
     * tab, and the last two also clear their tab's red dot.
     */
    public void switchTab(int viewId) {
        switch (viewId) {
            case 2: {
                initPopup();
                break;
            }

            case 4: {
                showBeautyTab();
                hideBeautyRedPoint();
                break;
            }

            case 6: {
                showMakeupTab();
                hideMakeupRedPoint();
                break;
            }

            default:
                break;
        }
    }

}
