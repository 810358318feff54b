/*
 * Builds and drives a player options panel: a vertical list whose first row is a five-column grid
 * of toggle buttons and whose later rows pick playback speed, sleep timer, completion action and
 * aspect ratio. The outer holder inflates the panel once and gives its RecyclerView an
 * OptionsAdapter, whose bindOptions rebuilds every section from the player params, the player
 * context and stored per-option flags. Each row section keeps one PlayerOptionsSnapshot whose
 * changed field carries edit mode. Its view holder reads that snapshot either to toggle whether
 * the row is shown or to apply a choice. Holders reach the player only through a weak
 * PlayerOptionsFeature reference and report choices through logInfo.
 */
package com.bilibili.multitypeplayer.player.video.adapters.options;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DanmakuPrefUpdater;
import app.player.DensityUtils8;
import app.player.MainSettingsStore;
import app.player.NetworkUtils4;
import app.player.PlayerRouting.PlayerConfig;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper3;
import app.player.RecyclerAdapterBase;
import app.player.SleepTimePickerDialog;
import app.player.StableIdSection;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.options.PlayerOptionsConfig;
import tv.danmaku.biliplayer.features.options.PlayerOptionsFeature;
import tv.danmaku.biliplayer.features.options.PlayerOptionsSnapshot;
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.sleepmode.SleepModeController;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.TimeTickerTextView;
import tv.danmaku.biliplayer.view.WrapWidthContentLayout;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

/**
 * Holds the panel's views and creates the list adapter lazily. The static lookup helpers below
 * translate between option view ids and player values for the nested row holders, and the parallel
 * arrays above must stay index-aligned: entry i of playbackSpeeds pairs with entry i of
 * speedLabelIds, and entry i of completionActionValues pairs with entry i of
 * completionActionLabelIds. Index 2 of each pair is the fallback in every lookup, so inserting or
 * reordering entries also changes the defaults.
 */
public class MTPlayerOptionsPanelHolder implements View.OnClickListener {
    // Selectable playback speeds
    public static float[] playbackSpeeds = {
            0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f
    };
    // View ids of the speed options, parallel to playbackSpeeds
    static int[] speedLabelIds = {
            AppResources14.Ids.one, AppResources14.Ids.two, AppResources14.Ids.three, AppResources14.Ids.four, AppResources14.Ids.five, AppResources14.Ids.six
    };
    // Completion action values, parallel to completionActionLabelIds
    static int[] completionActionValues = {
            0,
            4,
            2,
            1
    };
    // View ids of the completion action options
    static int[] completionActionLabelIds = {
            AppResources14.Ids.completion_actions_play_next,
            AppResources14.Ids.completion_actions_play_next_loop,
            AppResources14.Ids.completion_actions_single_loop,
            AppResources14.Ids.completion_actions_pause
    };
    // View ids of the sleep mode options
    public static int[] sleepModeLabelIds = {
            AppResources14.Ids.sleep_mode_closed,
            AppResources14.Ids.sleep_mode_15_min,
            AppResources14.Ids.sleep_mode_30_min,
            AppResources14.Ids.sleep_mode_60_min,
            AppResources14.Ids.sleep_mode_custom
    };

    /**
     * Root of the inflated panel; it is null until inflateView runs, and exitEditMode returns
     * early while it is null.
     */
    private WrapWidthContentLayout contentLayout;
    /**
     * Edit button. inflateView registers this holder as its click listener and hides it, and
     * exitEditMode resets its selected state and label.
     */
    private TextView editView;
    private RecyclerView recyclerView;
    /**
     * Panel title, hidden at inflation and hidden again whenever edit mode is left.
     */
    private View titleView;
    /**
     * Checked in onClick; while it is null the tip branch is skipped entirely.
     */
    private View tipsView;

    /**
     * Created together with contentLayout in inflateView, so setSleepModeEnabled and exitEditMode
     * do nothing until the panel has been inflated.
     */
    private OptionsAdapter optionsAdapter;

    private List<Integer> hiddenItems = new ArrayList<>();

    /**
     * Source of player params, player contexts and the event sink. OptionsAdapter keeps only a
     * weak reference to the same object.
     */
    private PlayerOptionsFeature optionsProvider;

    private Context context;

    /**
     * Stores the context used to get the layout inflater, plus the provider. No views or adapter
     * exist until inflateView is called.
     */
    public MTPlayerOptionsPanelHolder(Context context, PlayerOptionsFeature optionsProvider) {
        this.context = context;

        this.optionsProvider = optionsProvider;
    }

    //
    // Inflates the panel on first use.
    //
    public View inflateView(ViewGroup parent) {
        // Guarded so repeated calls return the same view tree and keep the same OptionsAdapter,
        // and with it the same SleepModeController.
        if (contentLayout == null) {
            // Inflated with attachToRoot false, so adding the returned view to parent is left to
            // the caller.
            contentLayout = (WrapWidthContentLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources14.Layouts.bili_app_player_options_pannel, parent, false);

            titleView = contentLayout.findViewById(AppResources14.Ids.title);

            editView = (TextView) contentLayout.findViewById(AppResources14.Ids.edit);
            editView.setOnClickListener(this);

            // Both start hidden; exitEditMode keeps the title hidden when it rebinds in normal
            // mode.
            editView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);

            recyclerView = (RecyclerView) contentLayout.findViewById(AppResources14.Ids.player_content);
            // The adapter only gets its sections when bindOptions runs, for example through
            // exitEditMode; until then the list has no sections.
            optionsAdapter = new OptionsAdapter(optionsProvider);

            // Uses the parent's context for the layout manager, while the inflater comes from the
            // context given to the constructor.
            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(optionsAdapter);
        }
        return contentLayout;
    }

    //
    // Leaves edit mode and rebinds the options
    //
    public void exitEditMode(boolean messageOnly) {
        // Requires both player params and an inflated panel; before inflateView has run there is
        // no adapter to rebind.
        if (getPlayerParams() == null || contentLayout == null) {
            return;
        }

        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        // The edit button's context is handed to bindOptions, which uses it for the network type
        // check. It stays null when there is no edit button.
        Context context = null;
        if (editView != null) {
            editView.setSelected(false);
            // Restores the button's normal-mode label and clears its selected look.
            editView.setText(AppResources14.Strings.player_options_pannel_edit);
            context = editView.getContext();
        }

        if (optionsAdapter != null) {
            // Rebinds every section with edit mode off. messageOnly is forwarded as
            // doExitEditMessage, so passing true suppresses the statistics events that bindOptions
            // would otherwise send.
            optionsAdapter.bindOptions(false, messageOnly, context);
        }
    }

    @Override
    public void onClick(View v) {
        // inflateView registers this listener only on the edit button, so only clicks on that
        // button reach the body.
        if (v == editView) {
            if (tipsView != null) {
                tipsView.setVisibility(View.GONE);
                // Hides the tip and passes the tips key with false to config.hasBoolean, the same
                // call the rows use for their stored visibility flags.
                ConfigReader config = optionsProvider.getPlayerContext();
                if (config != null) {
                    config.hasBoolean(BiliContext.getApplication(), "player_setting_tips_display", false);
                }
            }

            if (canExitEdit()) {
                exitEditMode(false);
            }
        }
    }

    private boolean canExitEdit() {
        return false;
    }

    //
    // Enables or disables the sleep timer
    //
    public void setSleepModeEnabled(boolean enabled) {
        // The controller is owned by OptionsAdapter and is the same instance passed to every
        // SleepModeViewHolder, so this call acts on the timer that the sleep row shows.
        if (optionsAdapter != null) {
            SleepModeController sleepModeController = optionsAdapter.getSleepModeController();
            if (sleepModeController != null) {
                sleepModeController.setTimerEnabled(enabled);
            }
        }
    }

    /**
     * Converts radius from dp to pixels with the application's display metrics, then builds a
     * solid rectangle filled with the given color resource. Rows pass 0 for square corners and
     * header buttons pass 4; for example 4 dp at a density of 2.0 gives an 8 px radius after the
     * int cast.
     */
    private static Drawable createRoundedBackground(int radius, int color) {
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, BiliContext.getApplication().getResources().getDisplayMetrics());
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(radius);
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColor(BiliContext.getApplication().getResources().getColor(color));
        return bg;
    }

    //
    // Obtain the player parameters
    private PlayerParams getPlayerParams() {
        // Read from the provider on each call rather than cached, so callers always see the
        // provider's current params.
        return optionsProvider.getPlayerParams();
    }

    //
    // Obtain speed for specified label
    //
    private static float getSpeedForLabel(int labelId) {
        // Ids that are not in speedLabelIds fall back to playbackSpeeds[2], so an unrelated view
        // id yields 1.0.
        float speed = playbackSpeeds[2];
        for (int i = 0; i < speedLabelIds.length; i++) {
            if (labelId == speedLabelIds[i]) {
                speed = playbackSpeeds[i];
                break;
            }
        }
        return speed;
    }

    //
    // Returns the view id for the given speed
    //
    private static int getLabelForSpeed(float speed) {
        // Matches speeds by exact float equality, unlike getSpeedIndex. For example 1.3 matches
        // nothing and returns speedLabelIds[2], the 1.0 option.
        int labelId = speedLabelIds[2];
        for (int i = 0; i < playbackSpeeds.length; i++) {
            if (speed == playbackSpeeds[i]) {
                labelId = speedLabelIds[i];
                break;
            }
        }
        return labelId;
    }

    //
    // Index of the current playback speed, 2 when it cannot be determined
    //
    public static int getSpeedIndex(PlayerContext2 playerContext) {
        // Falls back to index 2 (1.0) when speed control is unavailable, the context is null, or
        // no entry lies within 0.1 of the current speed.
        int idx = 2;
        // When the player context reports PlaybackSpeedAvailable as false, the current speed is
        // never read and index 2 is returned.
        if (playerContext != null && playerContext.getOrDefault("PlaybackSpeedAvailable", false)) {
            float currentSpeed = playerContext.getOrDefault("GetPlaybackSpeed", 1.0f);
            for (int i = 0; i < playbackSpeeds.length; i++) {
                // Tolerance match with the first hit winning. Example: a current speed of 1.3 is
                // 0.05 from 1.25, so index 3 is returned; a speed of 3.0 is at least 1.0 from
                // every entry and keeps index 2.
                if (Math.abs(currentSpeed - playbackSpeeds[i]) < 0.1) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    //
    // Returns the completion action for the given view id
    //
    private static int getModeForLabel(int labelId) {
        // Unknown ids fall back to completionActionValues[2], which is 2 (the single loop value).
        // For example the pause option yields 1, and an unrelated id yields 2.
        int playmode = completionActionValues[2];
        for (int i = 0; i < completionActionLabelIds.length; i++) {
            if (labelId == completionActionLabelIds[i]) {
                playmode = completionActionValues[i];
                break;
            }
        }
        return playmode;
    }

    //
    // View id of the current aspect ratio
    //
    private static int getAspectRatioLabel(PlayerContext2 playerContext) {
        // Defaults to the adjust-content option both when the context is null and for aspect
        // ratios that have no option of their own.
        int labelId = AppResources14.Ids.aspect_ratio_adjust_content;
        if (playerContext != null) {
            AspectRatio aspectRatio = playerContext.getAspectRatio();
            switch (aspectRatio) {
                case RATIO_ADJUST_CONTENT:
                    labelId = AppResources14.Ids.aspect_ratio_adjust_content;
                    break;
                case RATIO_ADJUST_SCREEN:
                    labelId = AppResources14.Ids.aspect_ratio_adjust_screen;
                    break;
                case RATIO_4_3_INSIDE:
                    labelId = AppResources14.Ids.aspect_ratio_4_3_inside;
                    break;
                case RATIO_16_9_INSIDE:
                    labelId = AppResources14.Ids.aspect_ratio_16_9_inside;
                    break;
                case RATIO_CENTER_CROP:
                    labelId = AppResources14.Ids.aspect_ratio_center_crop;
                    break;
                default:
                    labelId = AppResources14.Ids.aspect_ratio_adjust_content;
                    break;
            }
        }
        return labelId;
    }

    //
    // Aspect ratio for the given view id
    //
    private static AspectRatio getAspectRatioForLabel(PlayerContext2 playerContext, int labelId) {
        // Returns RATIO_ADJUST_CONTENT when the context is null, even for a known option id, and
        // for ids that match none of the five options.
        AspectRatio aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
        if (playerContext != null) {
            if (labelId == AppResources14.Ids.aspect_ratio_adjust_content) {
                aspectRatio = AspectRatio.RATIO_ADJUST_CONTENT;
            } else if (labelId == AppResources14.Ids.aspect_ratio_adjust_screen) {
                aspectRatio = AspectRatio.RATIO_ADJUST_SCREEN;
            } else if (labelId == AppResources14.Ids.aspect_ratio_4_3_inside) {
                aspectRatio = AspectRatio.RATIO_4_3_INSIDE;
            } else if (labelId == AppResources14.Ids.aspect_ratio_16_9_inside) {
                aspectRatio = AspectRatio.RATIO_16_9_INSIDE;
            } else if (labelId == AppResources14.Ids.aspect_ratio_center_crop) {
                aspectRatio = AspectRatio.RATIO_CENTER_CROP;
            }
        }
        return aspectRatio;
    }

    //
    // Whether the video view is mirrored
    //
    private static boolean isFlipped(PlayerContext2 playerContext) {
        // Mirroring is inferred from the sign of the surface view's horizontal scale: a negative
        // scaleX means flipped. The mirror button in HeaderViewHolder sets that sign, so both must
        // keep this encoding.
        boolean flipped = false;
        if (playerContext != null) {
            View surfaceView = playerContext.getSurfaceView();
            if (surfaceView != null && surfaceView.getScaleX() < 0.f) {
                flipped = true;
            }
        }
        return flipped;
    }

    //
    // Check if we can flip video
    //
    private static boolean canFlipVideo(PlayerContext2 playerContext) {
        // Flipping is refused below API 17, on the device model matched by the check below, and
        // whenever playerContext.isPlayingVideo() returns true. The context is dereferenced
        // directly, so it must be non-null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || isHuaweiP7() || playerContext.isPlayingVideo()) {
            return false;
        }
        return true;
    }

    //
    // Check for Huawei P7
    //
    private static boolean isHuaweiP7() {
        // Lower-cases the model with Locale.ROOT so the match does not depend on the device
        // locale. A null model counts as no match.
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("huawei p7");
    }

    public void release() {
    }

    //
    // Base section holding the state of a single option row
    //
    private static abstract class BaseOptionsAdapter extends StableIdSection {
        /**
         * Replaced on every bindOptions. A null state makes the section contribute no rows.
         */
        protected PlayerOptionsSnapshot state;

        public void setState(PlayerOptionsSnapshot state) {
            this.state = state;
        }

        /**
         * Edit mode is stored in the snapshot's changed field, which the row holders test to
         * choose edit or normal rendering. Calls made before setState are ignored.
         */
        public void setEditMode(boolean editMode) {
            if (state != null) {
                state.changed = editMode;
            }
        }

        @Override
        public Object getItem2(int position) {
            // Every position returns the same snapshot, because a section holds at most one row.
            return state;
        }

        @Override
        public int getCount5() {

            // Row count rules: no state gives 0; in edit mode a row shows whenever visible is set,
            // so the user can switch a hidden row back on; in normal mode it needs both enabled
            // and visible. Example: enabled false with visible true gives 1 while editing and 0
            // otherwise.
            return state == null ? 0 : (state.changed ? (state.visible ? 1 : 0) : ((state.enabled && state.visible) ? 1 : 0));
        }

        @Override
        public long getItemId8(int pos) {
            // Puts the view type in the high 32 bits and the position in the low bits, so rows of
            // different sections never share an id. For example an aspect ratio row, type 3, at
            // position 0 gets 3 << 32 = 12884901888.
            return ((long) getItemViewType(pos) << 32) + pos;
        }
    }

    //
    // Sleep mode row.
    //
    private static class SleepModeViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        /**
         * Weak so the row does not keep the options feature alive. Every click re-reads it and
         * does nothing once it has been collected.
         */
        public WeakReference<PlayerOptionsFeature> panelRef2;

        public ViewGroup sleepModeGroup;
        /**
         * Countdown label. Its ticker pulls the remaining time from the shared controller, and it
         * is hidden while editing.
         */
        public TimeTickerTextView leftTimeView2;
        private TextView titleView;
        private ImageView switchView;
        private View lineView;

        /**
         * The selector state list is used for normal rendering, where the selected option is
         * styled through setSelected. The flat white and gray colors are used in edit mode for
         * enabled and disabled rows.
         */
        private ColorStateList textColors;
        private int whiteColor;
        private int grayColor;

        public SleepModeViewHolder(View itemView, WeakReference<PlayerOptionsFeature> panelRef, SleepModeController sleepModeController) {
            super(itemView);
            sleepModeGroup = (ViewGroup) itemView.findViewById(AppResources14.Ids.player_options_sleep_mode_group);

            leftTimeView2 = (TimeTickerTextView) itemView.findViewById(AppResources14.Ids.player_options_sleep_mode_left_time);
            switchView = (ImageView) itemView.findViewById(AppResources14.Ids.player_sleep_mode_switch);
            titleView = (TextView) itemView.findViewById(AppResources14.Ids.player_options_sleep_mode_title);
            lineView = itemView.findViewById(AppResources14.Ids.line);

            this.panelRef2 = panelRef;

            whiteColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.gray_dark);
            textColors = BiliContext.getApplication().getResources().getColorStateList((AppResources14.Colors.selector_bplayer_selector_panel_text_pink));

            // The field and the ticker below refer to the same controller: the anonymous provider
            // captures the constructor parameter.
            this.sleepModeController = sleepModeController;

            // The ticker asks the controller for the remaining time whenever it needs a value, so
            // the row needs no explicit updates while a timer runs.
            leftTimeView2.setTimeTicker(new TimeTickerTextView.TimeProvider() {
                @Override
                public long getTimeMillis() {
                    return sleepModeController.getLeftTime();
                }
            });
        }

        //
        // Render the sleep mode
        //
        @Override
        public void bindData(Object data) {
            // Data of any other type leaves the row untouched. The tag set at the end lets onClick
            // find the snapshot from the last bind.
            if (data instanceof PlayerOptionsSnapshot) {
                // Edit mode: the whole row becomes one toggle. Option labels are colored white
                // (-2) when the row is enabled and gray (-1) when it is not. The switch icon
                // shows, while the divider and the countdown are hidden.
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        highlightOption(-2);
                    } else {
                        titleView.setEnabled(false);
                        highlightOption(-1);
                    }
                    lineView.setVisibility(View.INVISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                    leftTimeView2.setInEditMode(true);
                    leftTimeView2.setVisibility(View.INVISIBLE);
                    // A zero radius gives a square tinted block that marks the row as editable.
                    sleepModeGroup.setBackgroundDrawable(createRoundedBackground(0, AppResources14.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    // Normal mode: selectedIndex holds the option view id from
                    // getSleepModeOptionRes, and highlightOption marks that child selected.
                    // Clearing the row listener leaves clicks to the individual options.
                    highlightOption(((PlayerOptionsSnapshot) data).selectedIndex);
                    lineView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.INVISIBLE);
                    leftTimeView2.setInEditMode(false);

                    sleepModeGroup.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }

                // The switch reflects enabled in both modes. In edit mode onClick reads it back as
                // the current state before flipping it.
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        //
        // In edit mode toggles whether the row is shown, otherwise applies the chosen sleep option
        //
        @Override
        public void onClick(View v) {
            if (panelRef2 != null) {
                PlayerOptionsFeature panel = panelRef2.get();
                if (panel != null) {
                    ConfigReader config = panel.getPlayerContext();
                    Object data = itemView.getTag();
                    if (data instanceof PlayerOptionsSnapshot) {
                        // Two exclusive cases. A click on the row itself while editing flips the
                        // stored visibility flag, and a click on an option outside edit mode
                        // applies that option. Option clicks while editing, and row clicks outside
                        // edit mode, fall through and do nothing.
                        if (((PlayerOptionsSnapshot) data).changed && v == itemView) {
                            // Stores the flipped flag under the row's key through
                            // config.hasBoolean. It then mirrors the flag in the title, the label
                            // colors and the switch, so the row updates without a rebind.
                            boolean oldEnabled = switchView.isSelected();
                            config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Sleep_Mode", !oldEnabled);
                            titleView.setEnabled(!oldEnabled);
                            highlightOption(!oldEnabled ? -2 : -1);
                            switchView.setSelected(!oldEnabled);
                        } else if (!((PlayerOptionsSnapshot) data).changed && v != itemView) {
                            int labelId = v.getId();
                            String sleepTimeStr = "";
                            // Read before anything changes, so it is the option that was active
                            // before this click. The custom branch saves it so it can be restored
                            // if the picker is dismissed.
                            int previousSleepTimeLabelId = sleepModeController.getSleepModeOptionRes();
                            // Every option click first reports the pause event as false, feeds
                            // extra event 5006 with false and disables the timer. Only the
                            // sleep_mode_pause branch turns these back on, with startTimer(0).
                            panel.logInfo("DemandPlayerEventPlayPause", false);
                            panel.getAdapter().feedExtraEvent(5006, false);
                            sleepModeController.setTimerEnabled(false);
                            if (labelId == AppResources14.Ids.sleep_mode_pause) {
                                sleepTimeStr = "2";
                                sleepModeController.setTimerEnabled(true);
                                sleepModeController.startTimer(0);

                                panel.logInfo("DemandPlayerEventPlayPause", true);
                                panel.getAdapter().feedExtraEvent(5006, true);
                            } else if (labelId == AppResources14.Ids.sleep_mode_closed) {
                                sleepTimeStr = "1";
                                sleepModeController.startTimer(0);
                            } else if (labelId == AppResources14.Ids.sleep_mode_15_min) {
                                sleepTimeStr = "3";
                                sleepModeController.startTimer(15);
                            } else if (labelId == AppResources14.Ids.sleep_mode_30_min) {
                                sleepTimeStr = "4";
                                sleepModeController.startTimer(30);
                            } else if (labelId == AppResources14.Ids.sleep_mode_60_min) {
                                sleepTimeStr = "5";
                                sleepModeController.startTimer(60);
                            } else if (labelId == AppResources14.Ids.sleep_mode_custom) {
                                // The picker and its listener are built once and reused. The
                                // listener keeps the panel captured on the first custom click;
                                // the option to restore is stored on every custom click.
                                if (timePicker == null) {
                                    timePicker = new SleepTimePickerDialog(v.getContext());
                                    timePicker.setTimePickerListener(new SleepTimePickerDialog.TimePickerListener() {
                                        @Override
                                        public void onTimeSet(SleepTimePickerDialog dialog, int hourOfDay, int minuteOfDay) {
                                            // Converts the picked time to whole minutes and starts
                                            // the timer with it; for example 1 hour 30 minutes
                                            // gives 90.
                                            int minute = hourOfDay * 60 + minuteOfDay;
                                            sleepModeController.startTimer(minute);
                                            // Highlights the option the controller now reports
                                            // when that id is positive; otherwise it falls back to
                                            // the custom option.
                                            int curOptionRes = sleepModeController.getSleepModeOptionRes();
                                            if (curOptionRes > 0) {
                                                highlightOption(curOptionRes);
                                            } else {
                                                highlightOption(AppResources14.Ids.sleep_mode_custom);
                                            }
                                            panel.logInfo("DemandPlayerEventShowPopupWindow", DemandPlayerEvent.DemandPopupWindows.Settings);
                                            panel.setDanmakuState(false, timePicker.hashCode());
                                            panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_sleeptimer_custom_click", "click", String.valueOf(minute), "");
                                        }

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // restoreSleepTimeLabelId is the option that was
                                            // active before the latest custom click. Cancelling
                                            // the picker therefore returns the highlight to it, or
                                            // to the closed option when the saved value is not
                                            // positive.
                                            if (restoreSleepTimeLabelId > 0) {
                                                highlightOption(restoreSleepTimeLabelId);
                                            } else {
                                                highlightOption(AppResources14.Ids.sleep_mode_closed);
                                            }
                                            panel.logInfo("DemandPlayerEventShowPopupWindow", DemandPlayerEvent.DemandPopupWindows.Settings);
                                            panel.setDanmakuState(false, timePicker.hashCode());
                                            panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_sleeptimer_click", "click", "0", "");
                                        }
                                    });
                                }
                                // The picker's hash code is passed with true to setDanmakuState
                                // when it opens. Both picker callbacks later pass the same hash
                                // code with false.
                                sleepTimeStr = "6";
                                restoreSleepTimeLabelId = previousSleepTimeLabelId;
                                timePicker.show();
                                panel.setDanmakuState(true, timePicker.hashCode());
                                panel.logInfo("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.SleepModeTimePicker);
                            }
                            // Reports the code chosen above for every option click; for ids
                            // matched by no branch it stays empty. The clicked id is highlighted
                            // at once, even for custom before the picker returns a time.
                            panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_sleeptimer_click", "click", sleepTimeStr, "");
                            panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.sleeptimer.player", "sleeptimer_time", sleepTimeStr));
                            highlightOption(labelId);
                        }
                    }
                }
            }
        }

        /**
         * Besides recoloring, this attaches the click listener to every option child, which is how
         * options become clickable; each bind path calls it. -1 grays every option, -2 makes every
         * option white, and any other value selects only the child whose id equals it.
         */
        private void highlightOption(int optionId) {
            int childCount = sleepModeGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = sleepModeGroup.getChildAt(i);
                // The title is a TextView inside the same group, so it is excluded by identity.
                if (childView instanceof TextView && childView != titleView) {
                    childView.setOnClickListener(this);
                    if (optionId == -1) {
                        ((TextView) childView).setTextColor(grayColor);
                    } else if (optionId == -2) {
                        ((TextView) childView).setTextColor(whiteColor);
                    } else if (optionId == childView.getId()) {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(true);
                    } else {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(false);
                    }
                }
            }
        }

        /**
         * Inflates without attaching; the caller is the adapter's RecyclerView. The controller
         * passed in is the one shared through OptionsAdapter.
         */
        public static SleepModeViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> panelRef, SleepModeController controller) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources14.Layouts.bili_player_option_sleep_mode_item, parent, false);
            return new SleepModeViewHolder(itemView, panelRef, controller);
        }

        /**
         * Created on the first custom click and reused on later ones.
         */
        private SleepTimePickerDialog timePicker;

        /**
         * Option id saved at the latest custom click, restored by onDismiss.
         */
        private int restoreSleepTimeLabelId;

        private SleepModeController sleepModeController;
    }

    //
    // Sleep mode section
    //

    private static class SleepModeAdapter extends BaseOptionsAdapter {
        private SleepModeAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // View type 4 selects the sleep row in OptionsAdapter.createHolder and fills the high
            // bits of getItemId8.
            return 4;
        }
    }

    //
    // Aspect ratio row
    //
    private static class AspectRatioViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        /**
         * Weak reference to the options feature, re-read on every click and on every highlight
         * pass.
         */
        private WeakReference<PlayerOptionsFeature> panelRef;

        private ViewGroup optionsGroup;
        private TextView titleView;
        private ImageView switchView;
        private View lineView;

        private ColorStateList textColors;
        private int whiteColor;
        private int grayColor;

        public AspectRatioViewHolder(View itemView, WeakReference<PlayerOptionsFeature> panelRef) {
            super(itemView);
            optionsGroup = (ViewGroup) itemView.findViewById(AppResources14.Ids.player_options_aspect_ratio);

            switchView = (ImageView) itemView.findViewById(AppResources14.Ids.player_picture_size_switch);
            titleView = (TextView) itemView.findViewById(AppResources14.Ids.player_options_aspect_ratio_title);

            lineView = itemView.findViewById(AppResources14.Ids.line);

            this.panelRef = panelRef;

            whiteColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.gray_dark);
            textColors = BiliContext.getApplication().getResources().getColorStateList(AppResources14.Colors.selector_bplayer_selector_panel_text_pink);
        }

        @Override
        public void bindData(Object data) {
            // Same two-mode rendering as the sleep row, without a countdown. In normal mode
            // selectedIndex carries the id chosen by getAspectRatioLabel.
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        highlightOption(-2);
                    } else {
                        titleView.setEnabled(false);
                        highlightOption(-1);
                    }
                    lineView.setVisibility(View.INVISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                    optionsGroup.setBackgroundDrawable(createRoundedBackground(0, AppResources14.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    highlightOption(((PlayerOptionsSnapshot) data).selectedIndex);
                    lineView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.INVISIBLE);
                    optionsGroup.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        //
        // On Click handler
        //
        @Override
        public void onClick(View v) {
            if (panelRef != null) {
                PlayerOptionsFeature panel = panelRef.get();
                if (panel != null) {
                    ConfigReader config = panel.getPlayerContext();
                    Object data = itemView.getTag();
                    if (data instanceof PlayerOptionsSnapshot) {
                        // Editing: a row click flips the stored aspect ratio flag. Normal mode: an
                        // option click maps its id to an AspectRatio, reports it and applies it.
                        if (((PlayerOptionsSnapshot) data).changed && v == itemView) {
                            boolean oldEnabled = switchView.isSelected();
                            config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Aspect_Ratio", !oldEnabled);
                            titleView.setEnabled(!oldEnabled);
                            highlightOption(!oldEnabled ? -2 : -1);
                            switchView.setSelected(!oldEnabled);
                        } else if (!((PlayerOptionsSnapshot) data).changed && v != itemView) {
                            int labelId = v.getId();
                            // Nothing is reported, applied or highlighted when the player context
                            // is unavailable.
                            PlayerContext2 playerContext = panel.getDanmakuConfig();
                            if (playerContext != null) {
                                AspectRatio aspectRatio = getAspectRatioForLabel(playerContext, labelId);
                                String aspectRatioStr = "";
                                // Statistic codes follow a fixed table rather than the enum order:
                                // adjust content 1, adjust screen 2, 16:9 3, 4:3 4, center crop 5.
                                switch (aspectRatio) {
                                    case RATIO_ADJUST_CONTENT:
                                        aspectRatioStr = "1";
                                        break;
                                    case RATIO_ADJUST_SCREEN:
                                        aspectRatioStr = "2";
                                        break;
                                    case RATIO_16_9_INSIDE:
                                        aspectRatioStr = "3";
                                        break;
                                    case RATIO_4_3_INSIDE:
                                        aspectRatioStr = "4";
                                        break;
                                    case RATIO_CENTER_CROP:
                                        aspectRatioStr = "5";
                                        break;
                                    default:
                                        aspectRatioStr = "";
                                        break;
                                }
                                panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_aspect_ratio_click", "click", aspectRatioStr, "");
                                panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.ratio.player", "ratio_type", aspectRatioStr));
                                // The ratio is applied to the player context before the change
                                // event is logged and before the highlight moves.
                                playerContext.setAspectRatio(aspectRatio);
                                panel.logInfo("DemandPlayerEventAspectRatioChanged", aspectRatio);
                                highlightOption(labelId);
                            }
                        }
                    }
                }
            }
        }

        //
        // Highlight
        //
        private void highlightOption(int optionId) {
            // Same coloring and listener rules as the other rows, plus a visibility pass for the
            // fixed-ratio options.
            int childCount = optionsGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView
                        = optionsGroup.getChildAt(i);
                if (childView instanceof TextView && childView != titleView) {
                    childView.setOnClickListener(this);
                    if (optionId == -1) {
                        ((TextView) childView).setTextColor(grayColor);
                    } else if (optionId == -2) {
                        ((TextView) childView).setTextColor(whiteColor);
                    } else if (optionId == childView.getId()) {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(true);
                    } else {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(false);
                    }
                    // When panel.isOptionEnabled() returns true, the 16:9 and 4:3 options become
                    // INVISIBLE and keep their space; every other option is made visible. If the
                    // panel has been collected, visibility stays as it was.
                    PlayerOptionsFeature panel = panelRef.get();
                    if (panel != null) {
                        if (panel.isOptionEnabled() && (childView.getId() == AppResources14.Ids.aspect_ratio_16_9_inside || childView.getId() == AppResources14.Ids.aspect_ratio_4_3_inside)) {
                            childView.setVisibility(View.INVISIBLE);
                        } else {
                            childView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * Inflates the aspect ratio row layout unattached and wraps it in a holder that shares the
         * adapter's weak panel reference.
         */
        public static AspectRatioViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> panelRef) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources14.Layouts.bili_player_option_aspect_ratio_item, parent, false);
            return new AspectRatioViewHolder(itemView, panelRef);
        }
    }

    //
    // Aspect ratio section
    //
    private static class AspectRatioAdapter extends BaseOptionsAdapter {
        private AspectRatioAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // View type 3, the aspect ratio case in createHolder.
            return 3;
        }
    }

    //
    // Completion action row
    //
    private static class CompletionActionViewHolder extends RecyclerAdapterBase.ViewHolderBase
            implements View.OnClickListener {
        private TextView titleView;
        public ViewGroup optionsGroup;
        public ImageView switchView;
        private View lineView;

        private ColorStateList textColors;
        private int whiteColor;
        private int grayColor;

        public WeakReference<PlayerOptionsFeature> panelRef1;

        public CompletionActionViewHolder(View itemView, WeakReference<PlayerOptionsFeature> panelRef) {
            super(itemView);
            // The option group's children are the clickable completion options; the title inside
            // it is skipped by highlightOption.
            optionsGroup = (ViewGroup) itemView.findViewById(AppResources14.Ids.player_options_completion_actions);

            switchView = (ImageView) itemView.findViewById(AppResources14.Ids.player_action_switch);
            titleView = (TextView) itemView.findViewById(AppResources14.Ids.player_options_completion_actions_title);

            lineView = itemView.findViewById(AppResources14.Ids.line);

            this.panelRef1 = panelRef;

            whiteColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.gray_dark);
            textColors = BiliContext.getApplication().getResources().getColorStateList(AppResources14.Colors.selector_bplayer_selector_panel_text_pink);
        }

        // Binds the row in edit mode or normal mode
        @Override
        public void bindData(Object data) {
            // Same two-mode rendering as the other rows. In normal mode selectedIndex is compared
            // against option view ids.
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        highlightOption(-2);
                    } else {
                        titleView.setEnabled(false);
                        highlightOption(-1);
                    }
                    lineView.setVisibility(View.INVISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                    optionsGroup.setBackgroundDrawable(createRoundedBackground(0, AppResources14.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    highlightOption(((PlayerOptionsSnapshot) data).selectedIndex);
                    lineView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.INVISIBLE);
                    optionsGroup.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        @Override
        public void onClick(View v) {
            if (panelRef1 != null) {
                PlayerOptionsFeature panel = panelRef1.get();
                if (panel != null) {
                    ConfigReader config = panel.getPlayerContext();
                    Object data = itemView.getTag();
                    if (data instanceof PlayerOptionsSnapshot) {
                        // Editing: a row click flips the stored completion action flag. Outside
                        // edit mode an option click maps its id to a mode through getModeForLabel.
                        if (((PlayerOptionsSnapshot) data).changed && v == itemView) {
                            boolean oldEnabled = switchView.isSelected();
                            config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Completion_Action", !oldEnabled);
                            titleView.setEnabled(!oldEnabled);
                            highlightOption(!oldEnabled ? -2 : -1);
                            switchView.setSelected(!oldEnabled);
                        } else if (!((PlayerOptionsSnapshot) data).changed && v != itemView) {
                            int labelId = v.getId();
                            int playmode = getModeForLabel(labelId);
                            String statisticsItem = "";
                            // Statistic codes follow the label order: play next (0) gives 1, play
                            // next loop (4) gives 2, single loop (2) gives 3, pause (1) gives 4.
                            switch (playmode) {
                                case 0:
                                    statisticsItem = "1";
                                    break;
                                case 1:
                                    statisticsItem = "4";
                                    break;
                                case 2:
                                    statisticsItem = "3";
                                    break;
                                case 4:
                                    statisticsItem = "2";
                                    break;
                                default:
                                    statisticsItem = "";
                                    break;
                            }

                            panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_playmode_click", "click", statisticsItem, "");
                            panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.playmode.player", "playmode_type", statisticsItem));

                            // Only a real change is applied: the mode is set on the video params,
                            // persisted as a string under pref_player_completion_action_key3,
                            // announced and highlighted. Re-tapping the current option changes
                            // nothing, not even the highlight.
                            PlayerParams params = panel.getPlayerParams();
                            if (playmode != params.videoParams.completionMode) {
                                params.videoParams.completionMode = playmode;
                                MainSettingsStore.getInstance().putString(BiliContext.getApplication(), "pref_player_completion_action_key3", String.valueOf(playmode));

                                panel.logInfo("DemandPlayerEventKVOOptionsChanged", "pref_player_completion_action_key3", playmode);
                                highlightOption(labelId);
                            }
                        }
                    }
                }
            }
        }

        /**
         * -1 grays every option, -2 makes every option white, and any other value selects only the
         * child with that id; every option child also gets this holder as its click listener.
         */
        private void highlightOption(int optionId) {
            int childCount = optionsGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView
                        = optionsGroup.getChildAt(i);
                if (childView instanceof TextView && childView != titleView) {
                    childView.setOnClickListener(this);
                    if (optionId == -1) {
                        ((TextView) childView).setTextColor(grayColor);
                    } else if (optionId == -2) {
                        ((TextView) childView).setTextColor(whiteColor);
                    } else if (optionId == childView.getId()) {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(true);
                    } else {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(false);
                    }
                }
            }
        }

        /**
         * Inflates the completion action row layout unattached and hands it the shared weak panel
         * reference.
         */
        public static CompletionActionViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> panelRef) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources14.Layouts.bili_player_option_completion_action_item, parent, false);
            return new CompletionActionViewHolder(itemView, panelRef);
        }
    }

    //
    // Completion action section
    //
    private static class CompletionActionAdapter extends BaseOptionsAdapter {
        private CompletionActionAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // View type 2, the completion action case in createHolder.
            return 2;
        }
    }

    //
    // Playback speed row
    //
    private static class PlaybackSpeedViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        public WeakReference<PlayerOptionsFeature> panelRef;

        private TextView titleView;
        public ViewGroup optionsGroup;
        public ImageView switchView;
        private View lineView;

        private ColorStateList textColors;
        private int whiteColor;
        private int grayColor;
        private TextView sixthOptionView;

        public PlaybackSpeedViewHolder(View itemView, WeakReference<PlayerOptionsFeature> panelRef) {
            super(itemView);
            optionsGroup = (ViewGroup) itemView.findViewById(AppResources14.Ids.playback_speed_text_group);

            switchView = (ImageView) itemView.findViewById(AppResources14.Ids.playback_speed_switch);
            titleView = (TextView) itemView.findViewById(AppResources14.Ids.playback_speed_title);

            lineView = itemView.findViewById(AppResources14.Ids.line);

            // The sixth speed option, paired with 2.0 in playbackSpeeds; the constructor may hide
            // it or move it to a second line.
            sixthOptionView = (TextView) itemView.findViewById(AppResources14.Ids.six);

            this.panelRef = panelRef;

            whiteColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.gray_dark);
            textColors = BiliContext.getApplication().getResources().getColorStateList(AppResources14.Colors.selector_bplayer_selector_panel_text_pink);

            // Up to API 20 the sixth option is hidden outright. Newer versions keep it and only
            // move it when the row is too narrow.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                if (sixthOptionView.getVisibility() == View.VISIBLE) {
                    sixthOptionView.setVisibility(View.GONE);
                }
            } else if (this.panelRef != null) {
                PlayerOptionsFeature panel = this.panelRef.get();
                if (panel != null && panel.getAdapter() != null) {
                    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                    int width = 0;
                    // Available width: 380 scaled by DensityUtils8 in landscape, the full screen
                    // width in vertical full screen, and 0 in any other mode, which always leads
                    // to the wrap below.
                    boolean isFullScreen =
                            panel.getAdapter().getCurrentScreenMode() == PlayerScreenMode.LANDSCAPE;
                    if (isFullScreen) {
                        width = (int) DensityUtils8.scaleByDensity(itemView.getContext(), 380);
                    } else {
                        boolean isVerticalFullScreen = panel.getAdapter().getCurrentScreenMode() == PlayerScreenMode.VERTICAL_FULLSCREEN;
                        if (isVerticalFullScreen) {
                            width = displayMetrics.widthPixels;
                        }
                    }
                    // Each option needs the 14 sp text size in pixels plus 38 scaled units of
                    // padding, and six options need six times that. For example 42 px of text and
                    // 114 px of padding give 156 px per option and 936 px in all, so a 1080 px
                    // vertical full screen keeps one line.
                    float leftRightPaddingPx = DensityUtils8.scaleByDensity(itemView.getContext(), 19 + 19);
                    float textSizeSp = 14;
                    float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, displayMetrics);
                    int widthNeedEveryParentIndent = (int) (textSizePx + leftRightPaddingPx);
                    int speedCount = 6;
                    int widthNeedSum = widthNeedEveryParentIndent * speedCount;

                    // Enough room, so the layout stays as inflated.
                    if (width > widthNeedSum) {
                        return;
                    }

                    // Not enough room for all speeds in one line: move the last one below the first
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sixthOptionView.getLayoutParams();
                    // Places the sixth option below the first and clears its right-of rule by
                    // passing 0, which starts a second line; the padding below then offsets it.
                    layoutParams.addRule(RelativeLayout.BELOW, AppResources14.Ids.one);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    sixthOptionView.setLayoutParams(layoutParams);

                    sixthOptionView.setPadding((int) DensityUtils8.scaleByDensity(itemView.getContext(), 12), (int) DensityUtils8.scaleByDensity(itemView.getContext(), 4), (int) DensityUtils8.scaleByDensity(itemView.getContext(), 19), (int) DensityUtils8.scaleByDensity(itemView.getContext(), 4));
                }
            }
        }

        @Override
        public void bindData(Object data) {
            // Same two-mode rendering as the other rows. In normal mode selectedIndex is the
            // option id that bindOptions derives from the current speed.
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        highlightOption(-2);
                    } else {
                        titleView.setEnabled(false);
                        highlightOption(-1);
                    }
                    switchView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.INVISIBLE);
                    optionsGroup.setBackgroundDrawable(createRoundedBackground(0, AppResources14.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    highlightOption(((PlayerOptionsSnapshot) data).selectedIndex);
                    switchView.setVisibility(View.INVISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    optionsGroup.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        //
        // Handle the playback speeds
        //
        @Override
        public void onClick(View v) {
            if (panelRef != null) {
                PlayerOptionsFeature panel = panelRef.get();
                if (panel != null) {
                    ConfigReader config = panel.getPlayerContext();
                    Object data = itemView.getTag();
                    if (data instanceof PlayerOptionsSnapshot) {
                        // Editing: a row click flips the stored speed row flag. Outside edit mode
                        // an option click goes to selectSpeed, which may wait for a confirmation
                        // dialog.
                        if (((PlayerOptionsSnapshot) data).changed && v == itemView) {
                            boolean oldEnabled = switchView.isSelected();
                            config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Speed", !oldEnabled);
                            titleView.setEnabled(!oldEnabled);
                            highlightOption(!oldEnabled ? -2 : -1);
                            switchView.setSelected(!oldEnabled);
                        } else if (!((PlayerOptionsSnapshot) data).changed && v != itemView) {
                            selectSpeed(v);
                        }
                    }
                }
            }
        }

        //
        // Applies the chosen speed, asking first when 4K playback is involved
        //
        private void selectSpeed(final View v) {
            // The referenced feature is used here as a DanmakuHost. Nothing happens when it is
            // gone or has no activity.
            DanmakuHost danmakuHost = panelRef.get();
            if (danmakuHost != null && danmakuHost.getActivity() != null) {
                PlayerAdapter adapter = danmakuHost.getAdapter();
                int labelId = v.getId();
                float speed = getSpeedForLabel(labelId);
                boolean bySelf = true;
                // For current or expected 4K playback showSpeedFourKDialog decides. When it
                // returns true the dialog owns the change and applySpeed runs from its button
                // listener; when it returns false the speed is applied right away.
                if (PlayerAdapterHelper.isCurrentFourK(adapter) || PlayerAdapterHelper.isExpectedFourK(adapter)) {
                    bySelf = !PlayerAdapterHelper.showSpeedFourKDialog(adapter, speed, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applySpeed(v);
                        }
                    });
                }
                if (bySelf) {
                    applySpeed(v);
                }
            }
        }

        private void applySpeed(View v) {
            // Re-reads the host because the dialog path may run later, after the host has been
            // collected.
            DanmakuHost danmakuHost = panelRef.get();
            if (danmakuHost != null) {
                int labelId = v.getId();
                float speed = getSpeedForLabel(labelId);
                // Highlights first, then logs the chosen speed in both statistics events, then
                // requests the speed from the player.
                highlightOption(labelId);
                String valueStr = String.valueOf(speed);
                danmakuHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_playspeed_click", "click", valueStr, "");
                danmakuHost.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.speed.player", "speed", valueStr));
                // The request value differs from the logged one only for 2.0, which is sent as
                // 1.99. For example tapping 2.0 logs "2.0" and requests 1.99, while 1.5 is logged
                // and requested unchanged.
                float speedParamForReq = speed;
                if (Float.compare(speed, 2.0f) == 0) {
                    speedParamForReq = 1.99f;
                }
                danmakuHost.logInfo("DemandPlayerEventRequestPlaybackSpeed", speedParamForReq);
            }
        }

        /**
         * -1 grays every option, -2 makes every option white, and any other value selects only the
         * child whose id matches; every option child also gets this holder as its click listener.
         */
        private void highlightOption(int optionId) {
            int childCount = optionsGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView
                        = optionsGroup.getChildAt(i);
                if (childView instanceof TextView && childView != titleView) {
                    childView.setOnClickListener(this);
                    if (optionId == -1) {
                        ((TextView) childView).setTextColor(grayColor);
                    } else if (optionId == -2) {
                        ((TextView) childView).setTextColor(whiteColor);
                    } else if (optionId == childView.getId()) {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(true);
                    } else {
                        ((TextView) childView).setTextColor(textColors);
                        childView.setSelected(false);
                    }
                }
            }
        }

        /**
         * Inflates the speed row layout unattached; the constructor then adapts the sixth option
         * to the current screen mode.
         */
        public static PlaybackSpeedViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> panelRef) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources14.Layouts.bili_player_option_player_speed_item, parent, false);
            return new PlaybackSpeedViewHolder(itemView, panelRef);
        }
    }

    //
    // Playback speed section
    //
    private static class PlaybackSpeedAdapter extends BaseOptionsAdapter {
        private PlaybackSpeedAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1, the playback speed case in createHolder.
            return 1;
        }
    }

    /**
     * One button of the header grid. The PlayerOptionsConfig stored as the item view's tag, and
     * the editMode flag set at bind time, decide what a click does.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private WeakReference<PlayerOptionsFeature> panelRef;
        private TintTextView textView;
        private TintImageView switchImageView;

        private int whiteColor;
        private int grayColor;

        /**
         * Copied from the adapter on every bind, because one holder may be bound first for the
         * edit list and later for the normal list.
         */
        private boolean editMode;

        public HeaderViewHolder(View itemView, WeakReference<PlayerOptionsFeature> panelRef) {
            super(itemView);
            this.panelRef = panelRef;
            textView = (TintTextView) itemView.findViewById(AppResources14.Ids.image);
            switchImageView = (TintImageView) itemView.findViewById(AppResources14.Ids.switch_image);
            // The whole button is the click target, and onClick reads the tag from the clicked
            // view.
            itemView.setOnClickListener(this);

            whiteColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.gray_dark);
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        public void onClick(View v) {
            if (panelRef != null) {
                PlayerOptionsFeature panel = panelRef.get();
                if (panel != null) {
                    // Clicks do nothing when the panel has been collected or the player has no
                    // params.
                    PlayerParams params = panel.getPlayerParams();
                    if (params != null) {
                        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
                        ConfigReader config = panel.getPlayerContext();
                        Object data = v.getTag();
                        if (data instanceof PlayerOptionsConfig) {
                            int textSize = ((PlayerOptionsConfig) data).textSize;
                            boolean newEnabled;
                            boolean oldEnabled;
                            // textSize selects the option, as assigned in rebuildItems: 1
                            // background play, 2 projection, 3 mirror flip, 4 subtitles, 5
                            // feedback, 6 audio mode; any other value does nothing. In edit mode
                            // every case flips its stored visibility flag and recolors the button;
                            // otherwise it performs the option.
                            switch (textSize) {
                                case 1:
                                    if (editMode) {
                                        // Editing: the switch icon holds the current flag. The
                                        // flipped value is passed to config.hasBoolean, the icon
                                        // is redrawn, and the text and icon are tinted white when
                                        // the option is now shown or gray when it is hidden.
                                        oldEnabled = switchImageView.isSelected();
                                        config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Background_Show", !oldEnabled);
                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, AppResources14.DrawableIds.biliplayer_ic_setting_background_music, 0, 0);
                                        if (!oldEnabled) {
                                            textView.setTextColor(whiteColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                                        } else {
                                            textView.setTextColor(grayColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                                        }
                                        switchImageView.setSelected(!oldEnabled);
                                    } else {
                                        // Normal mode toggles the button's selected state and
                                        // writes the new value into the params bundle and the
                                        // danmaku preference. It then sends two statistics events
                                        // and a change event.
                                        newEnabled = !v.isSelected();
                                        v.setSelected(newEnabled);
                                        paramsBundle.putSerializable("bundle_key_player_params_controller_enable_background_music", newEnabled);
                                        DanmakuPrefUpdater.applyDanmakuPref(BiliContext.getApplication(), params.danmakuParams, panel.getPlayerContext(), "pref_player_enable_background_music", newEnabled);
                                        panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_background_play_click", "click", newEnabled ? "1" : "2", "");
                                        panel.logInfo("DemandPlayerEventKVOOptionsChanged", "pref_player_enable_background_music", newEnabled);
                                        panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.background.player", "switch", newEnabled ? "1" : "2"));
                                    }
                                    break;
                                case 2:
                                    if (editMode) {
                                        oldEnabled = switchImageView.isSelected();
                                        config.hasBoolean(BiliContext.getApplication(), "Player_Option_Projection_Screen_Show", !oldEnabled);
                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, AppResources14.DrawableIds.biliplayer_ic_topbar_tv, 0, 0);
                                        if (!oldEnabled) {
                                            textView.setTextColor(whiteColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                                        } else {
                                            textView.setTextColor(grayColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                                        }
                                        switchImageView.setSelected(!oldEnabled);
                                    } else {
                                        // Projection first sends the audio switch event with
                                        // false, then asks for the device search screen.
                                        panel.logInfo("DemandPlayerEventAudioPlaySwitch", false);
                                        panel.logInfo("remote_show_search_apctivity", "1", false);
                                        panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.screencast.player"));
                                    }
                                    break;
                                case 3:
                                    if (editMode) {
                                        oldEnabled = switchImageView.isSelected();
                                        config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Flip_Video_Show", !oldEnabled);
                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, AppResources14.DrawableIds.biliplayer_ic_setting_flip_video, 0, 0);
                                        if (!oldEnabled) {
                                            textView.setTextColor(whiteColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                                        } else {
                                            textView.setTextColor(grayColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                                        }
                                        switchImageView.setSelected(!oldEnabled);
                                    } else {
                                        newEnabled = !v.isSelected();
                                        v.setSelected(newEnabled);
                                        PlayerContext2 playerContext = panel.getDanmakuConfig();
                                        if (playerContext != null) {
                                            View surfaceView = playerContext.getSurfaceView();
                                            if (surfaceView != null) {
                                                float scaleX = surfaceView.getScaleX();
                                                // Flips the surface only when its current sign
                                                // disagrees with the new state: turning on with a
                                                // positive scaleX, or off with a negative one.
                                                // isFlipped reads the same sign, so repeated taps
                                                // stay in step with the button.
                                                if ((newEnabled && scaleX > 0) || (!newEnabled && scaleX < 0)) {
                                                    surfaceView.setScaleX(-1.00001f * surfaceView.getScaleX());
                                                    surfaceView.setScaleY(1.00001f * surfaceView.getScaleY());
                                                }
                                            }
                                            paramsBundle.putSerializable("pref_key_player_enable_flip_video", newEnabled);
                                        }
                                        panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_mirror_flip_click", "click", newEnabled ? "1" : "2", "");
                                        panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.mirror.player", "switch", newEnabled ? "1" : "2"));
                                    }
                                    break;
                                case 4:
                                    if (editMode) {
                                        oldEnabled = switchImageView.isSelected();
                                        config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_subtitle_Show", !oldEnabled);
                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, AppResources14.DrawableIds.biliplayer_ic_setting_subtitle, 0, 0);
                                        if (!oldEnabled) {
                                            textView.setTextColor(whiteColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                                        } else {
                                            textView.setTextColor(grayColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                                        }
                                        switchImageView.setSelected(!oldEnabled);
                                    } else {
                                        // Opens the subtitle selector only when subtitle params
                                        // exist and list at least one language. Otherwise a left
                                        // toast is posted from the subtitle-none string.
                                        if (params.danmakuParams.getSubtitleParams() != null && params.danmakuParams.getSubtitleParams().getLanguages() != null && !params.danmakuParams.getSubtitleParams().getLanguages().isEmpty()) {
                                            panel.logInfo("BasePlayerEventInline_NeedShowSubtitleSelector");
                                        } else {
                                            PlayerToastFactory.postShow(panel.getAdapter(), PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.player_toast_danmaku_subtitle_none));
                                        }
                                    }
                                    break;

                                case 5:
                                    if (editMode) {
                                        oldEnabled = switchImageView.isSelected();
                                        config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Feedback_Show", !oldEnabled);
                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, AppResources14.DrawableIds.biliplayer_ic_setting_feedback, 0, 0);
                                        if (!oldEnabled) {
                                            textView.setTextColor(whiteColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                                        } else {
                                            textView.setTextColor(grayColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                                        }
                                        switchImageView.setSelected(!oldEnabled);
                                    } else {
                                        panel.logInfo("DemandPlayerEventFeedback");
                                        panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_feedback_click", "click", "", "");
                                        panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.full-more.feedback.player"));
                                    }
                                    break;
                                case 6:
                                    if (editMode) {
                                        oldEnabled = switchImageView.isSelected();
                                        config.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Audio_Show", !oldEnabled);
                                        textView.setCompoundDrawablesWithIntrinsicBounds(0, AppResources14.DrawableIds.biliplayer_ic_topbar_music, 0, 0);
                                        if (!oldEnabled) {
                                            textView.setTextColor(whiteColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                                        } else {
                                            textView.setTextColor(grayColor);
                                            textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                                        }
                                        switchImageView.setSelected(!oldEnabled);
                                    } else {
                                        newEnabled = !v.isSelected();
                                        v.setSelected(newEnabled);
                                        // Sends the audio switch event twice, once with the extra
                                        // argument 33, then releases RemoteCastHelper when it
                                        // reports itself active.
                                        panel.logInfo("DemandPlayerEventAudioPlaySwitch", newEnabled, 33);
                                        panel.logInfo("DemandPlayerEventAudioPlaySwitch", newEnabled);
                                        if (RemoteCastHelper.instance.isActive()) {
                                            RemoteCastHelper.instance.release();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        public static HeaderViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> panelRef) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources14.Layouts.bili_player_option_header_item, parent, false);
            return new HeaderViewHolder(itemView, panelRef);
        }
    }

    //
    // Grid of header option buttons, with separate lists for edit mode and normal display
    //
    private static class OptionsHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Two lists rebuilt together: editModeItems holds every available option, and displayItems
         * holds only the available options whose visibility flag is on. editMode decides which
         * list positions refer to.
         */
        private List<PlayerOptionsConfig> editModeItems = new ArrayList<>();
        private List<PlayerOptionsConfig> displayItems = new ArrayList<>();
        public WeakReference<PlayerOptionsFeature> panelRef;
        private boolean editMode;

        private ColorStateList textColors;
        private int whiteColor;
        private int grayColor;

        public OptionsHeaderAdapter(WeakReference<PlayerOptionsFeature> panelRef) {
            this.panelRef = panelRef;

            whiteColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(AppResources14.Colors.gray_dark);
            textColors = BiliContext.getApplication().getResources().getColorStateList(AppResources14.Colors.selector_bplayer_selector_panel_text_pink);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return HeaderViewHolder.create(parent, panelRef);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlayerOptionsConfig optionsConfig;
            // Must read from the same list as getItemCount, which branches on editMode in the same
            // way.
            if (editMode) {
                optionsConfig = editModeItems.get(position);
            } else {
                optionsConfig = displayItems.get(position);
            }
            if (optionsConfig != null && holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).setEditMode(editMode);
                ((HeaderViewHolder) holder).textView.setText(optionsConfig.textAlpha);
                holder.itemView.setTag(optionsConfig);
                // Edit mode: the button is never selected, the switch icon shows the stored flag,
                // and text and icon are white when shown or gray when hidden, on a 4 dp rounded
                // tint. Normal mode: selection follows the option's current state, and the
                // selector tint colors text and icon by that state.
                if (editMode) {
                    ((HeaderViewHolder) holder).itemView.setSelected(false);
                    ((HeaderViewHolder) holder).switchImageView.setVisibility(View.VISIBLE);
                    ((HeaderViewHolder) holder).switchImageView.setSelected(optionsConfig.showSubtitle);
                    ((HeaderViewHolder) holder).itemView.setBackgroundDrawable(createRoundedBackground(4, AppResources14.Colors.white_alpha20));
                    ((HeaderViewHolder) holder).textView.setCompoundDrawablesWithIntrinsicBounds(0, optionsConfig.textSpeed, 0, 0);
                    if (optionsConfig.showSubtitle) {
                        ((HeaderViewHolder) holder).textView.setTextColor(whiteColor);
                        ((HeaderViewHolder) holder).textView.setCompoundDrawableTintsById(0, AppResources14.Colors.white, 0, 0);
                    } else {
                        ((HeaderViewHolder) holder).textView.setTextColor(grayColor);
                        ((HeaderViewHolder) holder).textView.setCompoundDrawableTintsById(0, AppResources14.Colors.gray, 0, 0);
                    }
                } else {
                    ((HeaderViewHolder) holder).itemView.setSelected(optionsConfig.showSeekBarIcon);
                    ((HeaderViewHolder) holder).switchImageView.setVisibility(View.INVISIBLE);
                    ((HeaderViewHolder) holder).itemView.setBackgroundDrawable(null);
                    ((HeaderViewHolder) holder).textView.setTextColor(textColors);
                    ((HeaderViewHolder) holder).textView.setCompoundDrawablesWithIntrinsicBounds(0, optionsConfig.textSpeed, 0, 0);
                    ((HeaderViewHolder) holder).textView.setCompoundDrawableTintsById(0, AppResources14.Colors.selector_bplayer_selector_panel_text_pink, 0, 0);
                }
            }
        }

        @Override
        public int getItemCount() {
            return editMode ? editModeItems.size() : displayItems.size();
        }

        //
        // Rebuilds the edit mode list (every available option) and the display list
        // (available options that are switched on).
        //
        public void rebuildItems(boolean editMode, Context context) {
            // editMode is stored before the early returns. If the panel or params are gone,
            // getItemCount still switches lists, but the lists keep their old contents.
            this.editMode = editMode;
            if (panelRef == null) {
                return;
            }

            PlayerOptionsFeature panel = panelRef.get();
            if (panel == null) {
                return;
            }

            PlayerParams params = panel.getPlayerParams();
            if (params == null) {
                return;
            }

            // Live playback excludes the audio mode and mirror flip options below.
            boolean isLiveMode = params.videoParams.isLive();

            PlayerContext2 playerContext = panel.getDanmakuConfig();
            ParamsBundle pb = ParamsBundle.fromParams(params);

            ConfigReader config = panel.getPlayerContext();

            // Non-short-circuit &: the background button's visibility flag is on only when its
            // stored flag is set and PlayerParamsHelper3.isFeatureEnabled() returns false. Its
            // availability, showDanmaku, is always true.
            boolean showBackgroundMode = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Background_Show", true)
                    & !PlayerParamsHelper3.isFeatureEnabled();
            PlayerOptionsConfig backgroundOptionsConfig = new PlayerOptionsConfig();

            backgroundOptionsConfig.showSubtitle = showBackgroundMode;
            backgroundOptionsConfig.showSeekBarIcon = (Boolean) pb.getValue("bundle_key_player_params_controller_enable_background_music", false);
            backgroundOptionsConfig.showDanmaku = true;
            backgroundOptionsConfig.textSize = 1;
            backgroundOptionsConfig.textAlpha = AppResources14.Strings.Player_options_title_background_music_mode;
            backgroundOptionsConfig.textSpeed = AppResources14.DrawableIds.bplayer_checkbox_selector_background_music;
            backgroundOptionsConfig.subtitleEnabled = editMode;


            boolean showAudioModel = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Audio_Show", true);

            PlayerOptionsConfig audioModelOptionsConfig = new PlayerOptionsConfig();

            audioModelOptionsConfig.showSubtitle = showAudioModel;
            boolean enableAudioPlayMode = false;
            // Audio mode is available only when audio play is enabled in the bundle and the video
            // is not live. Otherwise it is marked both unavailable and hidden, so it joins neither
            // list.
            if ((Boolean) pb.getValue("bundle_key_player_params_controller_enable_audio_play", false) && !isLiveMode) {
                enableAudioPlayMode = (Boolean) pb.getValue("bundle_key_player_params_controller_audio_play_switch", false);
                audioModelOptionsConfig.showDanmaku = true;
            } else {
                audioModelOptionsConfig.showSubtitle = false;
                audioModelOptionsConfig.showDanmaku = false;
            }
            audioModelOptionsConfig.showSeekBarIcon = enableAudioPlayMode;
            audioModelOptionsConfig.textSize = 6;
            audioModelOptionsConfig.textAlpha = AppResources14.Strings.Player_options_title_audio_play;
            audioModelOptionsConfig.textSpeed = AppResources14.DrawableIds.bplayer_checkbox_selector_background_panel_audio;
            audioModelOptionsConfig.subtitleEnabled = editMode;


            boolean isCachedFromFlag = "downloaded".equals(params.videoParams.getResolveParams().mFrom);
            boolean isInWifiNet = NetworkUtils4.getNetworkType(context) == 1;
            boolean enableRemoteProjectToPhoneSwitch = PlayerConfig.isScreencastSwitchOn();
            boolean isVideoProject = false;
            if (params.videoParams.getMediaResource() != null) {
                PlayIndex playIndex = params.videoParams.getMediaResource().getPlayIndex();
                if (playIndex != null) {
                    isVideoProject = playIndex.videoProject;
                }
            }
            // Projection is shown only when its stored flag is on, the video was not opened from a
            // downloaded copy, the screencast switch is on, the play index marks the video for
            // projection, and NetworkUtils4 reports network type 1.
            boolean showRemoteDeviceScreen = config.getBoolean(BiliContext.getApplication(), "Player_Option_Projection_Screen_Show", true)
                    && !isCachedFromFlag
                    && enableRemoteProjectToPhoneSwitch
                    && isVideoProject
                    && isInWifiNet;
            PlayerOptionsConfig remoteScreenOptionsConfig = new PlayerOptionsConfig();
            remoteScreenOptionsConfig.showSubtitle = showRemoteDeviceScreen;
            remoteScreenOptionsConfig.showSeekBarIcon = false;
            remoteScreenOptionsConfig.showDanmaku = false;
            remoteScreenOptionsConfig.textSize = 2;
            remoteScreenOptionsConfig.textAlpha = AppResources14.Strings.Player_option_menu_projection_screen;
            remoteScreenOptionsConfig.textSpeed = AppResources14.DrawableIds.biliplayer_ic_topbar_tv;
            remoteScreenOptionsConfig.subtitleEnabled = editMode;


            // Mirror flip is hidden for live video. Its availability comes from canFlipVideo, and
            // its selected state comes from the current sign of the surface's scale.
            boolean showFlipVideoMode = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Flip_Video_Show", true) && !isLiveMode;
            PlayerOptionsConfig FlipVideoOptionsConfig = new PlayerOptionsConfig();

            FlipVideoOptionsConfig.showSubtitle = showFlipVideoMode;
            FlipVideoOptionsConfig.showSeekBarIcon = isFlipped(playerContext);
            FlipVideoOptionsConfig.showDanmaku = canFlipVideo(playerContext);
            FlipVideoOptionsConfig.textSize = 3;
            FlipVideoOptionsConfig.textAlpha = AppResources14.Strings.Player_option_menu_horizontal_flip_video;
            FlipVideoOptionsConfig.textSpeed = AppResources14.DrawableIds.bplayer_checkbox_selector_background_flip_video;
            FlipVideoOptionsConfig.subtitleEnabled = editMode;


            boolean showSubtitleSelector = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_subtitle_Show", true);
            // The subtitle button's selected state is whether a subtitle language is set on the
            // danmaku params.
            boolean enableSubtitleSelector = params.danmakuParams.getSubtitleLanguage() != null;
            PlayerOptionsConfig subtitleOptionsConfig = new PlayerOptionsConfig();
            subtitleOptionsConfig.showSubtitle = showSubtitleSelector;
            subtitleOptionsConfig.showSeekBarIcon = enableSubtitleSelector;
            subtitleOptionsConfig.showDanmaku = false;
            subtitleOptionsConfig.textSize = 4;
            subtitleOptionsConfig.textAlpha = AppResources14.Strings.Player_option_menu_subtitle;
            subtitleOptionsConfig.textSpeed = AppResources14.DrawableIds.bplayer_checkbox_selector_background_subtitle;
            subtitleOptionsConfig.subtitleEnabled = editMode;


            boolean showFeedback = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Feedback_Show", true);
            PlayerOptionsConfig feedbackOptionsConfig = new PlayerOptionsConfig();

            feedbackOptionsConfig.showSubtitle = showFeedback;
            feedbackOptionsConfig.showSeekBarIcon = false;
            feedbackOptionsConfig.showDanmaku = false;
            feedbackOptionsConfig.textSize = 5;
            feedbackOptionsConfig.textAlpha = AppResources14.Strings.feedback;
            feedbackOptionsConfig.textSpeed = AppResources14.DrawableIds.bplayer_checkbox_selector_background_feedback;
            feedbackOptionsConfig.subtitleEnabled = editMode;

            // The order of additions fixes the grid order: background, audio, projection, mirror,
            // subtitle, feedback. The edit list takes every option whose showDanmaku marks it
            // available.
            editModeItems.clear();
            if (backgroundOptionsConfig.showDanmaku) {
                editModeItems.add(backgroundOptionsConfig);
            }
            if (audioModelOptionsConfig.showDanmaku) {
                editModeItems.add(audioModelOptionsConfig);
            }
            if (remoteScreenOptionsConfig.showDanmaku) {
                editModeItems.add(remoteScreenOptionsConfig);
            }
            if (FlipVideoOptionsConfig.showDanmaku) {
                editModeItems.add(FlipVideoOptionsConfig);
            }
            if (subtitleOptionsConfig.showDanmaku) {
                editModeItems.add(subtitleOptionsConfig);
            }
            if (feedbackOptionsConfig.showDanmaku) {
                editModeItems.add(feedbackOptionsConfig);
            }

            // The normal list additionally requires showSubtitle, the visibility flag. An option
            // switched off while editing therefore disappears here but stays in the edit list.
            displayItems.clear();
            if (backgroundOptionsConfig.showSubtitle && backgroundOptionsConfig.showDanmaku) {
                displayItems.add(backgroundOptionsConfig);
            }
            if (audioModelOptionsConfig.showSubtitle && audioModelOptionsConfig.showDanmaku) {
                displayItems.add(audioModelOptionsConfig);
            }
            if (remoteScreenOptionsConfig.showSubtitle && remoteScreenOptionsConfig.showDanmaku) {
                displayItems.add(remoteScreenOptionsConfig);
            }
            if (FlipVideoOptionsConfig.showSubtitle && FlipVideoOptionsConfig.showDanmaku) {
                displayItems.add(FlipVideoOptionsConfig);
            }
            if (subtitleOptionsConfig.showSubtitle && subtitleOptionsConfig.showDanmaku) {
                displayItems.add(subtitleOptionsConfig);
            }
            if (feedbackOptionsConfig.showSubtitle && feedbackOptionsConfig.showDanmaku) {
                displayItems.add(feedbackOptionsConfig);
            }

            // Both lists are replaced in place and can change length, so a full data refresh is
            // sent.
            notifyDataSetChanged();
        }
    }

    //
    // Header row holding the grid of option buttons
    //
    private static class PlayerHeaderViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        private View lineView;
        public WeakReference<PlayerOptionsFeature> panelRef;
        public OptionsHeaderAdapter optionsAdapter;

        public PlayerHeaderViewHolder(View itemView, WeakReference<PlayerOptionsFeature> panelRef) {
            super(itemView);
            Context context = itemView.getContext();
            // Item gap of 2 units scaled by DensityUtils8, used by the decoration below.
            int gap = (int) DensityUtils8.scaleByDensity(context, 2);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(AppResources14.Ids.recycler);
            // Five columns; auto-measure lets the grid size itself to its content inside the outer
            // vertical list.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            // Every item gets the same gap on all four sides, so neighbouring buttons end up two
            // gaps apart and the outer buttons sit one gap from the grid edge.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = gap;
                    outRect.top = gap;
                    outRect.right = gap;
                    outRect.bottom = gap;
                }
            });
            lineView = itemView.findViewById(AppResources14.Ids.line);
            this.panelRef = panelRef;
            optionsAdapter = new OptionsHeaderAdapter(this.panelRef);
            recyclerView.setAdapter(optionsAdapter);
        }

        @Override
        public void bindData(Object data) {
            // data is the Boolean edit flag from EditToggleAdapter. Unboxing requires that
            // setEditMode has been called on that section.
            optionsAdapter.rebuildItems((Boolean) data, lineView.getContext());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lineView.getLayoutParams();
            // The divider under the grid sits 5 units down and is hidden while editing; otherwise
            // it sits 17 units down and is visible.
            if ((Boolean) data) {
                layoutParams.topMargin = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 5);
            } else {
                layoutParams.topMargin = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 17);
            }
            lineView.setLayoutParams(layoutParams);
            lineView.setVisibility(((Boolean) data) ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Inflates the header row layout unattached; its nested grid gets its own
         * OptionsHeaderAdapter that shares the weak panel reference.
         */
        public static PlayerHeaderViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> panelRef) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(AppResources14.Layouts.bili_player_option_player_header_item, parent, false);
            return new PlayerHeaderViewHolder(itemView, panelRef);
        }
    }

    //
    // Header section; its single item is the edit mode flag
    //
    private static class EditToggleAdapter extends StableIdSection {

        /**
         * Boxed and null until setEditMode is called. PlayerHeaderViewHolder.bindData unboxes it,
         * so bindOptions sets it right after appending the section.
         */
        private Boolean editMode;

        public EditToggleAdapter() {
        }

        @Override
        public Object getItem2(int position) {
            return editMode;
        }

        @Override
        public int getCount5() {
            // Always exactly one row. bindOptions adds or removes the whole section to decide
            // whether the header appears.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        public long getItemId8(int pos) {
            // Type 0 in the high bits gives the header row the id 0 at position 0, distinct from
            // every option row.
            return (((long) getItemViewType(pos)) << 32) + pos;
        }
    }

    //
    // Adapter for the sections of the options panel
    //
    public static class OptionsAdapter extends RecyclerAdapterBase {
        /**
         * Each section field is filled again on every bindOptions after releaseAdapters has nulled
         * it.
         */
        private PlaybackSpeedAdapter playbackSpeedAdapter;
        private SleepModeAdapter sleepModeAdapter;
        private CompletionActionAdapter completionActionAdapter;
        private AspectRatioAdapter aspectRatioAdapter;
        private EditToggleAdapter editToggleAdapter;

        /**
         * Weak reference shared with every holder that createHolder makes.
         */
        private WeakReference<PlayerOptionsFeature> panelRef;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates to createHolder, which maps view types 0 to 4 to the header and the four
            // option rows; any other type yields null.
            return createHolder(parent, viewType);
        }

        public OptionsAdapter(PlayerOptionsFeature optionsProvider) {
            panelRef = new WeakReference<PlayerOptionsFeature>(optionsProvider);
        }

        public RecyclerAdapterBase.ViewHolderBase createHolder(ViewGroup parent, int viewType) {
            ViewHolderBase holder = null;
            switch (viewType) {
                case 0:
                    holder = PlayerHeaderViewHolder.create(parent, panelRef);
                    break;
                case 1:
                    holder = PlaybackSpeedViewHolder.create(parent, panelRef);
                    break;
                case 2:
                    holder = CompletionActionViewHolder.create(parent, panelRef);
                    break;
                case 3:
                    holder = AspectRatioViewHolder.create(parent, panelRef);
                    break;
                case 4:
                    // Only the sleep row receives the adapter's controller, the same instance that
                    // setSleepModeEnabled reaches.
                    holder = SleepModeViewHolder.create(parent, panelRef, sleepModeController);
                    break;
            }
            return holder;
        }

        // Rebuilds all sections; reports the panel state unless doExitEditMessage is set
        public void bindOptions(boolean editMode, boolean doExitEditMessage, Context context) {
            if (panelRef == null) {
                return;
            }

            PlayerOptionsFeature panel = panelRef.get();
            if (panel == null) {
                return;
            }

            PlayerParams params = panel.getPlayerParams();
            PlayerContext2 playerContext = panel.getDanmakuConfig();
            ConfigReader config = panel.getPlayerContext();

            // All three sources are required; when any is missing the previous sections are left
            // untouched.
            if (params == null || playerContext == null || config == null) {
                return;
            }

            params.videoParams.isLive();

            // Removes every section first, so each section below is created anew and appended in
            // the order written: header, speed, sleep, completion, aspect ratio.
            releaseAdapters();
            ParamsBundle pb = ParamsBundle.fromParams(params);
            // The sleep row is not visible when the watch-later flag is set in the params bundle.
            boolean showSleepMode = !(Boolean) pb.getValue("bundle_key_watch_later", false);

            boolean showBackgroundMode = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Background_Show", true);
            boolean showAudioModel = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Audio_Show", true);
            boolean showRemoteDeviceScreen = config.getBoolean(BiliContext.getApplication(), "Player_Option_Projection_Screen_Show", true);

            boolean isCachedFromFlag = "downloaded".equals(params.videoParams.getResolveParams().mFrom);
            boolean isInWifiNet = NetworkUtils4.getNetworkType(context) == 1;
            boolean enableRemoteProjectToPhoneSwitch = PlayerConfig.isScreencastSwitchOn();
            boolean isVideoProject = false;
            if (params.videoParams.getMediaResource() != null) {
                PlayIndex playIndex = params.videoParams.getMediaResource().getPlayIndex();
                if (playIndex != null) {
                    isVideoProject = playIndex.videoProject;
                }
            }

            boolean canShowRemoteDeviceScreen = config.getBoolean(BiliContext.getApplication(), "Player_Option_Projection_Screen_Show", true) &&
                    !isCachedFromFlag &&
                    enableRemoteProjectToPhoneSwitch &&
                    isVideoProject &&
                    isInWifiNet;

            boolean showFlipVideoMode = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Flip_Video_Show", true);
            boolean enableFlipVideo = canFlipVideo(playerContext);
            boolean showFeedback = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Feedback_Show", true);
            boolean showSubtitleSelector = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_subtitle_Show", true);

            // Non-short-circuit | over the header options that could appear. When none could and
            // edit mode is off, the header section is left out.
            boolean showDanmakuSwitch = showBackgroundMode | showAudioModel | canShowRemoteDeviceScreen | (showFlipVideoMode && enableFlipVideo) | showFeedback | showSubtitleSelector;


            if (!showDanmakuSwitch && !editMode) {
                if (editToggleAdapter != null) {
                    removeSection(editToggleAdapter);
                    editToggleAdapter = null;
                }
            } else {
                if (editToggleAdapter == null) {
                    editToggleAdapter = new EditToggleAdapter();
                    appendSection(editToggleAdapter);
                }
                editToggleAdapter.setEditMode(editMode);
            }

            if (playbackSpeedAdapter == null) {
                playbackSpeedAdapter = new PlaybackSpeedAdapter();
                // A section whose view type is in hiddenItems is still created and filled but is
                // not appended, so it contributes no rows.
                if (hiddenItems != null && !hiddenItems.contains(1)) {
                    appendSection(playbackSpeedAdapter);
                }
            }
            PlayerOptionsSnapshot speedSnapshot = new PlayerOptionsSnapshot();
            speedSnapshot.enabled = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Speed", true);
            // The speed selection is computed only when the row can show. The current speed is
            // snapped to the nearest listed speed by getSpeedIndex and turned into the option view
            // id that highlightOption expects; otherwise selectedIndex keeps the value a new
            // snapshot starts with.
            speedSnapshot.visible = playerContext.getOrDefault("PlaybackSpeedAvailable", false);
            if (speedSnapshot.enabled && speedSnapshot.visible) {
                speedSnapshot.selectedIndex = getLabelForSpeed(playbackSpeeds[getSpeedIndex(playerContext)]);
            }
            playbackSpeedAdapter.setState(speedSnapshot);
            playbackSpeedAdapter.setEditMode(editMode);

            if (sleepModeAdapter == null) {
                sleepModeAdapter = new SleepModeAdapter();
                if (hiddenItems != null && !hiddenItems.contains(4)) {
                    appendSection(sleepModeAdapter);
                }
            }

            PlayerOptionsSnapshot sleepModeSnapshot = new PlayerOptionsSnapshot();
            sleepModeSnapshot.enabled = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Sleep_Mode", true);
            sleepModeSnapshot.visible = showSleepMode;
            if (sleepModeSnapshot.enabled && sleepModeSnapshot.visible) {
                // selectedIndex takes the controller's current option view id, which
                // highlightOption compares with the option children's ids.
                sleepModeSnapshot.selectedIndex = sleepModeController.getSleepModeOptionRes();
            }
            sleepModeAdapter.setState(sleepModeSnapshot);
            sleepModeAdapter.setEditMode(editMode);

            if (completionActionAdapter == null) {
                completionActionAdapter = new CompletionActionAdapter();
                if (hiddenItems != null && !hiddenItems.contains(2)) {
                    appendSection(completionActionAdapter);
                }
            }
            PlayerOptionsSnapshot completionActionSnapshot = new PlayerOptionsSnapshot();
            completionActionSnapshot.enabled = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Completion_Action", true);
            completionActionSnapshot.visible = false;
            completionActionAdapter.setState(completionActionSnapshot);
            completionActionAdapter.setEditMode(editMode);

            if (aspectRatioAdapter == null) {
                aspectRatioAdapter = new AspectRatioAdapter();
                if (hiddenItems != null && !hiddenItems.contains(3)) {
                    appendSection(aspectRatioAdapter);
                }
            }
            PlayerOptionsSnapshot aspectRatioSnapshot = new PlayerOptionsSnapshot();
            aspectRatioSnapshot.enabled = config.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Aspect_Ratio", true);
            aspectRatioSnapshot.visible = true;
            if (aspectRatioSnapshot.enabled && aspectRatioSnapshot.visible) {
                // Uses the aspect ratio the player context reports now, mapped to its option id.
                aspectRatioSnapshot.selectedIndex = getAspectRatioLabel(playerContext);
            }
            aspectRatioAdapter.setState(aspectRatioSnapshot);
            aspectRatioAdapter.setEditMode(editMode);

            // Called once, after every section and its state are in place, instead of after each
            // append.
            rebuildIndex(true);

            // Statistics are skipped when the caller asks, as exitEditMode does when messageOnly
            // is true.
            if (!doExitEditMessage) {
                ReportInfo reportInfo = new ReportInfo();
                // Each flag is 1 or 0. Background, mirror and feedback come from the stored
                // visibility flags, and the rest come from the rows' enabled states.
                reportInfo.background = showBackgroundMode ? 1 : 0;
                reportInfo.mirror = showFlipVideoMode ? 1 : 0;
                reportInfo.feedback = showFeedback ? 1 : 0;
                reportInfo.playspeed = speedSnapshot.enabled ? 1 : 0;
                reportInfo.timer = sleepModeSnapshot.enabled ? 1 : 0;
                reportInfo.playmethod = completionActionSnapshot.enabled ? 1 : 0;
                reportInfo.ratio = aspectRatioSnapshot.enabled ? 1 : 0;
                // The report is converted to JSON, and its text is URL-encoded with Uri.encode
                // before being passed as the last event argument. Entering edit mode sends the
                // edit click event; leaving it sends the finish event plus a neurons event that
                // also carries the audio, projection and subtitle flags.
                Object reportObj = JSONObject.toJSON(reportInfo);
                if (reportObj != null) {
                    if (editMode) {
                        panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_more_edit_click", "click", "", Uri.encode(reportObj.toString()));
                    } else {
                        panel.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_more_edit_finish_click", "click", "", Uri.encode(reportObj.toString()));
                        panel.logInfo("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent(
                                "player.player.full-more.edit.player",
                                "background", String.valueOf(reportInfo.background),
                                "audio", showAudioModel ? "1" : "0",
                                "mirror", String.valueOf(reportInfo.mirror),
                                "airplay", showRemoteDeviceScreen ? "1" : "0",
                                "subtitle", showSubtitleSelector ? "1" : "0",
                                "feedback", String.valueOf(reportInfo.feedback),
                                "playspeed", String.valueOf(reportInfo.playspeed),
                                "timer", String.valueOf(reportInfo.timer),
                                "playmethod", String.valueOf(reportInfo.playmethod),
                                "ratio", String.valueOf(reportInfo.ratio)));
                    }
                }
            }
        }

        /**
         * Owned by the adapter and untouched by releaseAdapters, so the same controller survives
         * every section rebuild.
         */
        private SleepModeController sleepModeController = new SleepModeController();

        public SleepModeController getSleepModeController() {
            return sleepModeController;
        }

        //
        // Removes all sections
        //
        public void releaseAdapters() {
            // Removes the sections in the order they are appended, nulling each field so the next
            // bindOptions recreates it.
            if (editToggleAdapter != null) {
                removeSection(editToggleAdapter);
                editToggleAdapter = null;
            }
            if (playbackSpeedAdapter != null) {
                removeSection(playbackSpeedAdapter);
                playbackSpeedAdapter = null;
            }
            if (sleepModeAdapter != null) {
                removeSection(sleepModeAdapter);
                sleepModeAdapter = null;
            }
            if (completionActionAdapter != null) {
                removeSection(completionActionAdapter);
                completionActionAdapter = null;
            }
            if (aspectRatioAdapter != null) {
                removeSection(aspectRatioAdapter);
                aspectRatioAdapter = null;
            }
        }

        /**
         * View types listed here keep their sections off the list; the list starts empty.
         */
        private List<Integer> hiddenItems = new ArrayList<>();
    }

    @Keep
    private static class ReportInfo {
        public int background;
        public int mirror;


        public int playmethod;
        public int playspeed;
        public int ratio;


        public int feedback;
        public int timer;
    }
}
