/*
 * Builds and runs the player's options panel, a vertical RecyclerView. Its sections are a grid of
 * toggle buttons followed by rows for playback speed, sleep timer, completion action and aspect
 * ratio. createView inflates the panel once. enterEditMode and exitEditMode change the title and
 * edit button, then call OptionsAdapter.updateItems, which rebuilds every section from the host's
 * PlayerParams, PlayerContext2 and ConfigReader switches. Outside edit mode, each row or cell
 * shows and applies the live choice. In edit mode it shows a switch whose inverted value is handed
 * to ConfigReader.hasBoolean under that item's key. One SleepModeController is shared by the
 * adapter and every sleep row, so the timer survives section rebuilds.
 */
package tv.danmaku.biliplayer.features.options;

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

import app.player.AppResources;
import app.player.DanmakuPrefUpdater;
import app.player.DensityUtils;
import app.player.MainSettingsStore;
import app.player.NetworkUtils4;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper3;
import app.player.PlayerRouting;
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
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.sleepmode.SleepModeController;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.TimeTickerTextView;
import tv.danmaku.biliplayer.view.WrapWidthContentLayout;
import tv.danmaku.videoplayer.core.videoview.AspectRatio;

/**
 * Owns the panel views and the edit-mode toggle. The host holds the params, the config readers and
 * the logInfo event sink, and a weak reference to it is passed down to every adapter and holder.
 */
final public class PlayerOptionsPanelHolder implements View.OnClickListener {

    /**
     * Inflated root, created by the first createView call and reused after that. enterEditMode and
     * exitEditMode do nothing while it is null.
     */
    private WrapWidthContentLayout contentLayout;

    private Context context;
    private RecyclerView recyclerView;
    private TextView editButton;
    /**
     * Its visibility doubles as the edit-mode flag: VISIBLE while editing and INVISIBLE after
     * exitEditMode. isEditing reads it back.
     */
    private View titleView;

    /**
     * Assigned only when the guide switch reads true, so a null tipsView means the guide bubble
     * was never shown by this panel instance.
     */
    private View tipsView;

    private OptionsAdapter optionsAdapter;
    private PlayerOptionsFeature host;

    private List<Integer> hiddenItemTypes = new ArrayList<>();

    /**
     * Only stores the context and host; no views exist until createView runs.
     */
    public PlayerOptionsPanelHolder(Context context, PlayerOptionsFeature host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Inflates the panel without attaching it to parent and wires the edit button. It also sets up
     * a vertical list backed by a new OptionsAdapter. Later calls return the cached layout and
     * ignore the new parent.
     */
    public View createView(ViewGroup parent) {
        if (contentLayout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int lId = AppResources.Layouts.bili_app_player_options_pannel;
            contentLayout = (WrapWidthContentLayout) inflater.inflate(lId, parent, false);

            titleView = contentLayout.findViewById(AppResources.Ids.title);
            editButton = (TextView) contentLayout.findViewById(AppResources.Ids.edit);
            editButton.setOnClickListener(this);
            recyclerView = (RecyclerView) contentLayout.findViewById(AppResources.Ids.player_content);
            optionsAdapter = new OptionsAdapter(host);
            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(optionsAdapter);

            // The guide bubble appears only if the host has a ConfigReader and
            // player_setting_tips_display reads true; the default when unset is true.
            final ConfigReader configReader = host.getPlayerContext();
            if (configReader != null
                    && configReader.getBoolean(BiliContext.getApplication(), "player_setting_tips_display", true)) {
                tipsView = contentLayout.findViewById(AppResources.Ids.player_setting_tips);
                tipsView.setBackgroundResource(AppResources.DrawableIds.ic_player_player_setting_bubble_pink);
                TextView tips = (TextView) tipsView.findViewById(AppResources.Ids.tips);
                tips.setText(AppResources.Strings.player_options_pannel_edit_guide_tip);
                tipsView.setVisibility(View.VISIBLE);
                // Tapping the bubble hides it and hands false for the same key to hasBoolean. The
                // edit button does the same in onClick, so either tap ends the guide.
                tipsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsView.setVisibility(View.GONE);
                        configReader.hasBoolean(BiliContext.getApplication(),
                                "player_setting_tips_display", false);
                    }
                });
            }
        }
        return contentLayout;
    }


    /**
     * Leaves edit mode and rebuilds every section with editing false. isKVO is forwarded to
     * updateItems, which skips its edit-finish reports when it is true; the edit button always
     * passes false. Returns early when there are no params or before createView has run.
     */
    public void exitEditMode(boolean isKVO) {
        if (getParams() == null) {
            return;
        }

        if (contentLayout == null) {
            return;
        }

        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }

        // The edit button's context is used only for the network check inside updateItems. Without
        // an edit button, c stays null and is passed on as null.
        Context c = null;
        if (editButton != null) {
            editButton.setSelected(false);
            editButton.setText(AppResources.Strings.player_options_pannel_edit);
            c = editButton.getContext();
        }

        if (optionsAdapter != null) {
            optionsAdapter.updateItems(false, isKVO, c);
        }
    }

    /**
     * Counterpart of exitEditMode. It shows the title, which isEditing reads, and marks the button
     * selected with the complete label. It then rebuilds with editing true, and it always passes
     * isKVO false, so entering edit mode is always reported.
     */
    public void enterEditMode() {
        if (getParams() == null) {
            return;
        }

        if (contentLayout == null) {
            return;
        }

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

        Context c = null;
        if (editButton != null) {
            editButton.setSelected(true);
            editButton.setText(AppResources.Strings.player_options_pannel_edit_complete);
            c = editButton.getContext();
        }

        if (optionsAdapter != null) {
            optionsAdapter.updateItems(true, false, c);
        }
    }

    /**
     * Handles only the edit button. A press first dismisses the guide bubble if it was shown. Then
     * the title's visibility decides whether to enter or leave edit mode.
     */
    @Override
    public void onClick(View view) {
        if (view == editButton) {
            if (tipsView != null) {
                tipsView.setVisibility(View.GONE);
                final ConfigReader configReader = host.getPlayerContext();
                if (configReader != null) {
                    configReader.hasBoolean(BiliContext.getApplication(),
                            "player_setting_tips_display", false);
                }
            }

            if (isEditing()) {
                exitEditMode(false);
            } else {
                enterEditMode();
            }
        }
    }

    /**
     * Requires createView to have run, because titleView is read directly.
     */
    private boolean isEditing() {
        return titleView.getVisibility() == View.VISIBLE;
    }

    /**
     * Forwards to the SleepModeController that OptionsAdapter shares with its sleep rows. Before
     * createView there is no adapter, so the call has no effect.
     */
    public void setSleepModeEnabled(boolean enable) {
        if (optionsAdapter != null) {
            SleepModeController controller = optionsAdapter.getSleepController();
            if (controller != null) {
                controller.setTimerEnabled(enable);
            }
        }
    }

    /**
     * Section with at most one row for a single option. Its row data is the PlayerOptionsSnapshot
     * set by updateItems. Subclasses only choose the view type, which createHolder turns into the
     * matching holder.
     */
    private static abstract class BaseOptionAdapter extends StableIdSection {
        /**
         * Replaced by a new snapshot on every updateItems; while null, the section has no row.
         */
        protected PlayerOptionsSnapshot state;

        public void setState(PlayerOptionsSnapshot state) {
            this.state = state;
        }

        /**
         * Stores the edit flag in the snapshot's changed field, which the holders read as edit
         * mode. It must run after setState; with no state the flag is dropped.
         */
        public void setEditing(boolean editing) {
            if (state != null) {
                state.changed = editing;
            }
        }

        @Override
        public Object getItem2(int position) {
            return state;
        }

        /**
         * In edit mode a row shows whenever it applies (visible), even if its switch is off, so it
         * can be turned back on. Outside edit mode it also needs enabled. Example: speed with
         * enabled false and visible true counts 1 while editing and 0 otherwise.
         */
        @Override
        public int getCount5() {
            boolean display;
            if (state == null) {
                display = false;
            } else if (state.changed) {
                display = state.visible;
            } else {
                display = state.enabled && state.visible;
            }
            return display ? 1 : 0;
        }

        /**
         * Example: speed (type 1) at position 0 gives 1 << 32 = 4294967296, and aspect ratio (type
         * 3) gives 12884901888. Ids therefore stay distinct even though every section's row is at
         * position 0.
         */
        @Override
        public long getItemId8(int position) {
            // view type in the high 32 bits, position in the low bits
            return ((long) getItemViewType(position) << 32) + position;
        }
    }

    /**
     * Sectioned adapter for the panel list. updateItems removes all sections and appends them
     * again in one order: header, speed, sleep, completion, aspect ratio. createHolder turns each
     * view type into its holder, and every holder shares the same weak host reference.
     */
    public static class OptionsAdapter extends RecyclerAdapterBase {
        /**
         * A weak reference, so the adapter and its holders don't keep the feature alive; each use
         * checks whether it has been cleared.
         */
        private WeakReference<PlayerOptionsFeature> host;
        private HeaderSectionAdapter headerAdapter;
        private SpeedAdapter speedAdapter;
        private CompletionAdapter completionAdapter;
        private AspectRatioAdapter aspectRatioAdapter;
        private SleepModeAdapter sleepModeAdapter;

        /**
         * Created once per adapter and handed to every sleep row. The timer and its selected
         * option therefore outlive section rebuilds and holder recycling.
         */
        private SleepModeController sleepController = new SleepModeController();

        /**
         * A view type listed here still gets its section object and snapshot, but the section is
         * not appended, so it produces no row.
         */
        private List<Integer> hiddenItemTypes = new ArrayList<>();

        public OptionsAdapter(PlayerOptionsFeature host) {
            this.host = new WeakReference<>(host);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * View types come from the section classes: 0 header, 1 speed, 2 completion, 3 aspect
         * ratio, 4 sleep. The sleep holder also receives the shared controller. Any other type
         * returns null.
         */
        public RecyclerAdapterBase.ViewHolderBase createHolder(ViewGroup parent, int viewType) {
            RecyclerAdapterBase.ViewHolderBase holder = null;
            switch (viewType) {
                case 0:
                    holder = PlayerHeaderViewHolder.create(parent, host);
                    break;
                case 1:
                    holder = SpeedViewHolder.create(parent, host);
                    break;
                case 2:
                    holder = CompletionViewHolder.create(parent, host);
                    break;
                case 3:
                    holder = AspectRatioViewHolder.create(parent, host);
                    break;
                case 4:
                    holder = SleepModeViewHolder.create(parent, host, sleepController);
                    break;
            }
            return holder;
        }

        /**
         * Rebuilds the whole section list for edit or normal mode. It needs the host,
         * PlayerParams, PlayerContext2 and ConfigReader; if any is missing it returns before
         * clearing, so the old sections stay. Each row gets a new snapshot: enabled is its
         * ConfigReader switch, visible is whether it applies to this video, and selectedIndex is
         * the view id of the current choice.
         */
        public void updateItems(boolean editing, boolean isKVO, Context c) {
            if (host == null) {
                return;
            }

            PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            PlayerParams params = playerHost.getPlayerParams();
            if (params == null) {
                return;
            }

            PlayerContext2 playerContext = playerHost.getDanmakuConfig();
            if (playerContext == null) {
                return;
            }

            ConfigReader configReader = playerHost.getPlayerContext();
            if (configReader == null) {
                return;
            }
            // On live video (isLive) the completion row is not visible.
            final boolean isViewLimited = params.videoParams.isLive();

            // After this every section field is null. Each null check below therefore creates a
            // new section and appends it, which sets the row order.
            clearAdapters();

            ParamsBundle bundle = ParamsBundle.fromParams(params);
            // A missing watch-later flag defaults to false. When it is true, the sleep and
            // completion rows are not visible.
            boolean isFromWatchLater = (Boolean) bundle.getValue("bundle_key_watch_later", (Object) Boolean.valueOf(false));

            // The *_Show switches default to true and say whether each header toggle is allowed.
            // Together they decide whether the header has anything to show, and they fill the
            // report below.
            boolean isAllowBackgroundPlayNeeded = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Panel_Background_Show", true);
            boolean isAllowAudioPlayNeeded = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Panel_Audio_Show", true);
            boolean isAllowAirPlayNeeded = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Projection_Screen_Show", true);
            boolean isDownloaded = "downloaded".equals(params.videoParams.getResolveParams().mFrom);
            boolean isWIFI = NetworkUtils4.getNetworkType(c) == 1;
            boolean isCastSwitchOn = PlayerRouting.PlayerConfig.isScreencastSwitchOn();

            boolean isVideoProject = false;
            if (params.videoParams.getMediaResource() != null) {
                PlayIndex playIndex = params.videoParams.getMediaResource().getPlayIndex();
                if (playIndex != null) {
                    isVideoProject = playIndex.videoProject;
                }
            }
            // Projection counts only when its switch is on, the video was not downloaded, casting
            // is switched on, playIndex.videoProject is true and isWIFI holds. A missing media
            // resource or play index leaves isVideoProject false.
            boolean isAllowAirPlay = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Projection_Screen_Show", true)
                    && !isDownloaded
                    && isCastSwitchOn
                    && isVideoProject
                    && isWIFI;
            boolean isAllowVideoFlip = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Panel_Flip_Video_Show", true);
            // canFlipVideo dereferences playerContext, which was checked for null above.
            boolean isSupportVideoFlip = canFlipVideo(playerContext);
            boolean isAllowFeedback = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Panel_Feedback_Show", true);
            boolean isAllowSubtitle = configReader.getBoolean(BiliContext.getApplication(),
                    "Player_Option_Panel_subtitle_Show", true);

            // The header section is dropped only outside edit mode, and only when no toggle is
            // allowed; | evaluates every operand. In edit mode the header is always kept so that
            // hidden toggles can be switched back on.
            if (!((isAllowVideoFlip && isSupportVideoFlip) | isAllowBackgroundPlayNeeded | isAllowAudioPlayNeeded | isAllowAirPlay | isAllowFeedback | isAllowSubtitle)
                    && !editing) {
                if (headerAdapter != null) {
                    removeSection(headerAdapter);
                    headerAdapter = null;
                }
            } else {
                if (headerAdapter == null) {
                    headerAdapter = new HeaderSectionAdapter();
                    appendSection(headerAdapter);
                }
                // The edit flag is the header section's only data item; PlayerHeaderViewHolder
                // unboxes it.
                headerAdapter.setEditing(editing);
            }

            if (speedAdapter == null) {
                speedAdapter = new SpeedAdapter();
                if (hiddenItemTypes != null && !hiddenItemTypes.contains(1)) {
                    appendSection(speedAdapter);
                }
            }

            // visible comes from the player's PlaybackSpeedAvailable flag. selectedIndex is filled
            // only when the row would show outside edit mode. Example: a current rate of 1.3 gives
            // index 3 in getSpeedIndex, and so the view id of the 1.25 option.
            PlayerOptionsSnapshot speedState = new PlayerOptionsSnapshot();
            speedState.enabled = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Speed", true);
            speedState.visible = playerContext.getOrDefault("PlaybackSpeedAvailable", false);
            if (speedState.enabled && speedState.visible) {
                // getIdForSpeed receives an exact entry of speedValues, so its equality test
                // always finds a match.
                int speedRes = getIdForSpeed(speedValues[getSpeedIndex(playerContext)]);
                speedState.selectedIndex = speedRes;
            }
            speedAdapter.setState(speedState);
            speedAdapter.setEditing(editing);

            if (sleepModeAdapter == null) {
                sleepModeAdapter = new SleepModeAdapter();
                if (hiddenItemTypes != null && !hiddenItemTypes.contains(4)) {
                    appendSection(sleepModeAdapter);
                }
            }

            // Visible unless the panel was opened from watch later. The selected option comes from
            // the shared controller, so a running timer keeps its highlight across rebuilds.
            PlayerOptionsSnapshot sleepModeState = new PlayerOptionsSnapshot();
            sleepModeState.enabled = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Sleep_Mode", true);
            sleepModeState.visible = !isFromWatchLater;
            if (sleepModeState.enabled && sleepModeState.visible) {
                int optionsId = sleepController.getSleepModeOptionRes();
                sleepModeState.selectedIndex = optionsId;
            }
            sleepModeAdapter.setState(sleepModeState);
            sleepModeAdapter.setEditing(editing);

            if (completionAdapter == null) {
                completionAdapter = new CompletionAdapter();
                if (hiddenItemTypes != null && !hiddenItemTypes.contains(2)) {
                    appendSection(completionAdapter);
                }
            }

            // Visible only when not from watch later, no purchase is needed and the video is not
            // live. Unknown completion modes map to the single-loop view through
            // getIdForCompletionMode.
            PlayerOptionsSnapshot completionState = new PlayerOptionsSnapshot();
            completionState.enabled = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Completion_Action", true);
            completionState.visible = !isFromWatchLater && noPurchaseNeeded(params) && !isViewLimited;
            if (completionState.enabled && completionState.visible) {
                int completionRes = getIdForCompletionMode(params.videoParams.completionMode);
                completionState.selectedIndex = completionRes;
            }
            completionAdapter.setState(completionState);
            completionAdapter.setEditing(editing);

            if (aspectRatioAdapter == null) {
                aspectRatioAdapter = new AspectRatioAdapter();
                if (hiddenItemTypes != null && !hiddenItemTypes.contains(3)) {
                    appendSection(aspectRatioAdapter);
                }
            }

            // Aspect ratio applies to every video, so only its switch can hide it outside edit
            // mode.
            PlayerOptionsSnapshot ratioState = new PlayerOptionsSnapshot();
            ratioState.enabled = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Aspect_Ratio", true);
            ratioState.visible = true;
            if (ratioState.enabled && ratioState.visible) {
                int ratioRes = getAspectRatioTitleId(playerContext);
                ratioState.selectedIndex = ratioRes;
            }
            aspectRatioAdapter.setState(ratioState);
            aspectRatioAdapter.setEditing(editing);

            // Called once, after every section has its state and edit flag.
            rebuildIndex(true);

            // Reports only when isKVO is false; exitEditMode(true) skips them. Each ReportInfo
            // field is 1 for on and 0 for off.
            if (!isKVO) {
                ReportInfo info = new ReportInfo();
                info.background = isAllowBackgroundPlayNeeded ? 1 : 0;
                // mirror reports the raw switch, not whether flipping is supported on this device.
                info.mirror = isAllowVideoFlip ? 1 : 0;
                info.feedback = isAllowFeedback ? 1 : 0;
                info.playspeed = speedState.enabled ? 1 : 0;
                info.timer = sleepModeState.enabled ? 1 : 0;
                info.playmethod = completionState.enabled ? 1 : 0;
                info.ratio = ratioState.enabled ? 1 : 0;

                // fastjson turns the public fields of ReportInfo into a JSON object. Its text is
                // URI-encoded before it is passed to logInfo.
                Object jsonObject = JSONObject.toJSON(info);
                if (jsonObject != null) {
                    // Entering edit mode logs an edit click. Leaving it logs edit finish plus a
                    // neurons event that also carries audio, airplay and subtitle. There, airplay
                    // is the raw projection switch rather than isAllowAirPlay.
                    if (editing) {
                        playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226",
                                "vplayer_full_more_edit_click", "click", "", Uri.encode(jsonObject.toString()));
                    } else {
                        playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226",
                                "vplayer_full_more_edit_finish_click", "click", "", Uri.encode(jsonObject.toString()));
                        playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent(
                                        "player.player.full-more.edit.player",
                                        "background" ,
                                        String.valueOf(info.background),
                                        "audio",
                                        isAllowAudioPlayNeeded ? "1" : "0",
                                       "mirror",
                                        String.valueOf(info.mirror),
                                        "airplay",
                                        isAllowAirPlayNeeded ? "1" : "0",
                                        "subtitle",
                                        isAllowSubtitle ? "1" : "0",
                                        "feedback",
                                        String.valueOf(info.feedback),
                                        "playspeed",
                                        String.valueOf(info.playspeed),
                                        "timer",
                                        String.valueOf(info.timer),
                                        "playmethod",
                                        String.valueOf(info.playmethod),
                                        "ratio",
                                        String.valueOf(info.ratio)));
                    }
                }
            }
        }

        /**
         * Lets the outer setSleepModeEnabled reach the controller that the sleep rows use.
         */
        public SleepModeController getSleepController() {
            return sleepController;
        }

        /**
         * Reads bundle_key_movie_need_purchase as a string. Only the values 1 and 3 count as
         * needing purchase. A missing key yields the default, which matches neither and returns
         * true.
         */
        private boolean noPurchaseNeeded(PlayerParams params) {
            ParamsBundle bundle = ParamsBundle.fromParams(params);
            String value = (String) bundle.getValue("bundle_key_movie_need_purchase", (Object) "");
            return !"1".equals(value) && !"3".equals(value);
        }

        /**
         * Removes each section that is present and nulls its field. updateItems then re-creates
         * all of them in order.
         */
        public void clearAdapters() {
            if (headerAdapter != null) {
                removeSection(headerAdapter);
                headerAdapter = null;
            }
            if (speedAdapter != null) {
                removeSection(speedAdapter);
                speedAdapter = null;
            }
            if (completionAdapter != null) {
                removeSection(completionAdapter);
                completionAdapter = null;
            }
            if (aspectRatioAdapter != null) {
                removeSection(aspectRatioAdapter);
                aspectRatioAdapter = null;
            }
            if (sleepModeAdapter != null) {
                removeSection(sleepModeAdapter);
                sleepModeAdapter = null;
            }
        }
    }

    /**
     * Type 1; createHolder turns it into a SpeedViewHolder.
     */
    private static class SpeedAdapter extends BaseOptionAdapter {
        @Override
        public int getItemViewType(int position) {
            return 1;
        }
    }

    /**
     * Type 2; createHolder turns it into a CompletionViewHolder.
     */
    private static class CompletionAdapter extends BaseOptionAdapter {
        @Override
        public int getItemViewType(int position) {
            return 2;
        }
    }

    /**
     * Type 3; createHolder turns it into an AspectRatioViewHolder.
     */
    private static class AspectRatioAdapter extends BaseOptionAdapter {
        @Override
        public int getItemViewType(int position) {
            return 3;
        }
    }

    /**
     * Type 4; createHolder turns it into a SleepModeViewHolder with the shared controller.
     */
    private static class SleepModeAdapter extends BaseOptionAdapter {
        @Override
        public int getItemViewType(int position) {
            return 4;
        }
    }

    /**
     * Header section with exactly one row, whose data is the Boolean edit flag. updateItems calls
     * setEditing right after appending it, so the row always has a value when bound.
     */
    private static class HeaderSectionAdapter extends StableIdSection {
        private Boolean editing;

        @Override
        public Object getItem2(int position) {
            return editing;
        }

        @Override
        public int getCount5() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public void setEditing(boolean editing) {
            this.editing = editing;
        }

        /**
         * Same id scheme as BaseOptionAdapter; type 0 at position 0 gives id 0.
         */
        @Override
        public long getItemId8(int position) {
            return ((long) getItemViewType(position) << 32) + position;
        }
    }

    /**
     * Holds the nested grid of toggle cells and the divider under it. It rebuilds the grid through
     * HeaderItemAdapter on every bind.
     */
    private static class PlayerHeaderViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        public HeaderItemAdapter itemAdapter;
        private View divider;
        public WeakReference<PlayerOptionsFeature> host;

        public PlayerHeaderViewHolder(View itemView, WeakReference<PlayerOptionsFeature> host) {
            super(itemView);

            Context context = itemView.getContext();
            // Two density-scaled units are added on every side of every grid cell, so neighbouring
            // cells end up four units apart.
            final int padding = (int) DensityUtils.scaleByDensity(context, 2f);

            RecyclerView recycler = (RecyclerView) itemView.findViewById(AppResources.Ids.recycler);
            // Five columns, so with all six toggles present the sixth starts a second row.
            // Auto-measure lets the nested grid size itself to its content inside the outer list.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            layoutManager.setAutoMeasureEnabled(true);
            recycler.setNestedScrollingEnabled(true);
            recycler.setLayoutManager(layoutManager);
            recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = padding;
                    outRect.top = padding;
                    outRect.right = padding;
                    outRect.bottom = padding;
                }
            });
            divider = itemView.findViewById(AppResources.Ids.line);

            this.host = host;

            itemAdapter = new HeaderItemAdapter(this.host);
            recycler.setAdapter(itemAdapter);
        }

        /**
         * Rebuilds the grid for the edit flag. In edit mode the divider sits 5 scaled units below
         * the grid and is hidden. Otherwise it sits 17 units below and is visible.
         */
        @Override
        public void bindData(Object data) {
            Boolean editing = (Boolean) data;
            // The divider's context only feeds the network check in HeaderItemAdapter.updateItems.
            itemAdapter.updateItems(editing, divider.getContext());

            LinearLayout.LayoutParams dividerLayoutParams =
                    (LinearLayout.LayoutParams) divider.getLayoutParams();
            if ((Boolean) data) {
                dividerLayoutParams.topMargin = (int) DensityUtils.scaleByDensity(
                        BiliContext.getApplication(), 5f);
            } else {
                dividerLayoutParams.topMargin = (int) DensityUtils.scaleByDensity(
                        BiliContext.getApplication(), 17f);
            }
            divider.setLayoutParams(dividerLayoutParams);

            divider.setVisibility(((Boolean) data) ? View.INVISIBLE : View.VISIBLE);
        }

        public static PlayerHeaderViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> host) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.Layouts.bili_player_option_player_header_item,
                            parent, false);
            return new PlayerHeaderViewHolder(rootView, host);
        }
    }


    /**
     * Backs the toggle grid with two prebuilt lists and picks one by editMode. editItems holds
     * every toggle this video supports. normalItems holds only those that are also allowed by
     * their switch. getItemCount and onBindViewHolder must read the same list.
     */
    private static class HeaderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PlayerOptionsConfig> editItems = new ArrayList<>();
        private List<PlayerOptionsConfig> normalItems = new ArrayList<>();

        private boolean editMode;

        public WeakReference<PlayerOptionsFeature> host;
        /**
         * Colours are resolved once from the application resources, so theme changes after
         * construction are not picked up.
         */
        private int whiteColor;
        private int grayColor;
        private ColorStateList pinkColors;

        public HeaderItemAdapter(WeakReference<PlayerOptionsFeature> host) {
            this.host = host;
            whiteColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.gray_dark);
            pinkColors = BiliContext.getApplication().getResources().getColorStateList(
                    AppResources.Colors.selector_bplayer_selector_panel_text_pink);
        }

        /**
         * There is one view type; every cell is a HeaderItemViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            HeaderItemViewHolder itemHolder = HeaderItemViewHolder.create(parent, host);
            holder = itemHolder;
            return holder;
        }

        /**
         * Stores the config as the cell tag so the holder's onClick can read its kind. In edit
         * mode the switch icon and the white or gray label follow the stored switch. In normal
         * mode the cell's selected state is the feature's current on state, coloured by the pink
         * selector.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlayerOptionsConfig config;
            if (editMode) {
                config = editItems.get(position);
            } else {
                config = normalItems.get(position);
            }
            if (config == null || !(holder instanceof HeaderItemViewHolder)) {
                return;
            }

            ((HeaderItemViewHolder)holder).setEditMode(editMode);
            ((HeaderItemViewHolder) holder).titleView.setText(config.textAlpha);
            holder.itemView.setTag(config);

            // Edit cells get a translucent background with 4dp rounded corners; normal cells have
            // their background removed.
            if (editMode) {
                ((HeaderItemViewHolder) holder).itemView.setSelected(false);
                ((HeaderItemViewHolder) holder).switchView.setVisibility(View.VISIBLE);
                ((HeaderItemViewHolder) holder).switchView.setSelected(config.showSubtitle);
                ((HeaderItemViewHolder) holder).itemView.setBackgroundDrawable(
                        createRoundedBackground(4, AppResources.Colors.white_alpha20));
                ((HeaderItemViewHolder) holder).titleView.setCompoundDrawablesWithIntrinsicBounds(
                        0, config.textSpeed, 0, 0);
                if (config.showSubtitle) {
                    ((HeaderItemViewHolder) holder).titleView.setTextColor(whiteColor);
                    ((HeaderItemViewHolder) holder).titleView.setCompoundDrawableTintsById(0,
                            AppResources.Colors.white, 0, 0);
                } else {
                    ((HeaderItemViewHolder) holder).titleView.setTextColor(grayColor);
                    ((HeaderItemViewHolder) holder).titleView.setCompoundDrawableTintsById(0,
                            AppResources.Colors.gray, 0, 0);
                }
            } else {
                ((HeaderItemViewHolder) holder).itemView.setSelected(config.showSeekBarIcon);
                ((HeaderItemViewHolder) holder).switchView.setVisibility(View.INVISIBLE);
                ((HeaderItemViewHolder) holder).itemView.setBackgroundDrawable(null);
                ((HeaderItemViewHolder) holder).titleView.setTextColor(pinkColors);
                ((HeaderItemViewHolder) holder).titleView.setCompoundDrawablesWithIntrinsicBounds(
                        0, config.textSpeed, 0, 0);
                ((HeaderItemViewHolder) holder).titleView.setCompoundDrawableTintsById(0,
                        AppResources.Colors.selector_bplayer_selector_panel_text_pink, 0, 0);
            }
        }

        @Override
        public int getItemCount() {
            return editMode ? editItems.size() : normalItems.size();
        }

        /**
         * Computes one PlayerOptionsConfig per toggle and refills both lists. In each config,
         * showSubtitle is the switch, showDanmaku means supported, showSeekBarIcon is the current
         * on state, and textSize is the kind onClick switches on. textAlpha and textSpeed are the
         * label and icon resources. editMode changes even on an early return, and the last lists
         * are then shown under the new mode. A non-null ConfigReader is required.
         */
        public void updateItems(boolean editing, Context c) {
            editMode = editing;

            if (host == null) {
                return;
            }

            PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            PlayerParams params = playerHost.getPlayerParams();
            if (params == null) {
                return;
            }

            final boolean isViewLimited = params.videoParams.isLive();
            final PlayerContext2 playerContext = playerHost.getDanmakuConfig();
            ParamsBundle bundle = ParamsBundle.fromParams(params);

            ConfigReader configReader = playerHost.getPlayerContext();
            // Allowed only when the config switch is on and PlayerParamsHelper3.isPlayerFeatureEnabled is
            // false. & evaluates both sides.
            boolean isAllowBackgroundPlayNeeded =
                    configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Background_Show", true)
                            & !PlayerParamsHelper3.isPlayerFeatureEnabled();
            PlayerOptionsConfig backgroundConfig = new PlayerOptionsConfig();
            backgroundConfig.showSubtitle = isAllowBackgroundPlayNeeded;
            // The current on state comes from the params bundle and defaults to off.
            backgroundConfig.showSeekBarIcon = (Boolean) bundle.getValue("bundle_key_player_params_controller_enable_background_music", (Object) Boolean.valueOf(false));
            // Background play is supported only while isPlayerFeatureEnabled is false.
            backgroundConfig.showDanmaku = !PlayerParamsHelper3.isPlayerFeatureEnabled();
            backgroundConfig.textSize = 1;
            backgroundConfig.textAlpha = AppResources.Strings.Player_options_title_background_music_mode;
            backgroundConfig.textSpeed = AppResources.DrawableIds.bplayer_checkbox_selector_background_music;
            backgroundConfig.subtitleEnabled = editing;

            boolean isAllowAudioPlayNeeded = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Audio_Show", true);
            PlayerOptionsConfig audioPlayConfig = new PlayerOptionsConfig();
            audioPlayConfig.showSubtitle = isAllowAudioPlayNeeded;
            boolean isSwitchOn = false;
            // Audio play needs the bundle's enable flag and a non-live video. Otherwise both its
            // switch and its support are forced off, so it appears in neither list. Its on state
            // is read from the audio switch key only in the supported case.
            if ((Boolean) bundle.getValue("bundle_key_player_params_controller_enable_audio_play", (Object) Boolean.valueOf(false)) && !isViewLimited) {
                isSwitchOn = (Boolean) bundle.getValue("bundle_key_player_params_controller_audio_play_switch", (Object) Boolean.valueOf(false));
                audioPlayConfig.showDanmaku = true;
            } else {
                audioPlayConfig.showSubtitle = false;
                audioPlayConfig.showDanmaku = false;
            }
            audioPlayConfig.showSeekBarIcon = isSwitchOn;
            audioPlayConfig.textSize = 6;
            audioPlayConfig.textAlpha = AppResources.Strings.Player_options_title_audio_play;
            audioPlayConfig.textSpeed = AppResources.DrawableIds.bplayer_checkbox_selector_background_panel_audio;
            audioPlayConfig.subtitleEnabled = editing;

            boolean isDownloaded = "downloaded".equals(params.videoParams.getResolveParams().mFrom);
            boolean isWIFI = NetworkUtils4.getNetworkType(c) == 1;
            boolean isCastSwitchOn = PlayerRouting.PlayerConfig.isScreencastSwitchOn();

            boolean isVideoProject = false;
            if (params.videoParams.getMediaResource() != null) {
                PlayIndex playIndex = params.videoParams.getMediaResource().getPlayIndex();
                if (playIndex != null) {
                    isVideoProject = playIndex.videoProject;
                }
            }

            // Flipping is neither allowed nor supported on live video. Its on state is the sign of
            // the surface's scaleX, read through isVideoMirrored.
            boolean isAllowVideoFlip = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Flip_Video_Show", true) && !isViewLimited;
            PlayerOptionsConfig videoFlipConfig = new PlayerOptionsConfig();
            videoFlipConfig.showSubtitle = isAllowVideoFlip;
            videoFlipConfig.showSeekBarIcon = isVideoMirrored(playerContext);
            videoFlipConfig.showDanmaku = canFlipVideo(playerContext) && !isViewLimited;
            videoFlipConfig.textSize = 3;
            videoFlipConfig.textAlpha = AppResources.Strings.Player_option_menu_horizontal_flip_video;
            videoFlipConfig.textSpeed = AppResources.DrawableIds.bplayer_checkbox_selector_background_flip_video;
            videoFlipConfig.subtitleEnabled = editing;

            // The allowed test repeats the support conditions without the live check. normalItems
            // needs both, so live video still drops projection. The cell is never shown as on,
            // because projection opens a screen instead of toggling.
            boolean isAllowAirPlayNeeded = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Projection_Screen_Show", true) && !isDownloaded && isCastSwitchOn && isVideoProject && isWIFI;
            PlayerOptionsConfig airPlayConfig = new PlayerOptionsConfig();
            airPlayConfig.showSubtitle = isAllowAirPlayNeeded;
            airPlayConfig.showSeekBarIcon = false;
            airPlayConfig.showDanmaku = !isDownloaded && isCastSwitchOn && isVideoProject && isWIFI && !isViewLimited;
            airPlayConfig.textSize = 2;
            airPlayConfig.textAlpha = AppResources.Strings.Player_option_menu_projection_screen;
            airPlayConfig.textSpeed = AppResources.DrawableIds.biliplayer_ic_topbar_tv;
            airPlayConfig.subtitleEnabled = editing;

            boolean isAllowSubtitle = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_subtitle_Show", true);
            PlayerOptionsConfig subtitleConfig = new PlayerOptionsConfig();
            boolean subtitleEnabled;
            // Subtitles count as on whenever a subtitle language is set, whatever language it is.
            if (params.danmakuParams.getSubtitleLanguage() != null) {
                subtitleEnabled = true;
            } else {
                subtitleEnabled = false;
            }
            subtitleConfig.showSubtitle = isAllowSubtitle;
            subtitleConfig.showSeekBarIcon = subtitleEnabled;
            // Subtitle and feedback are always supported, so they always appear in editItems.
            subtitleConfig.showDanmaku = true;
            subtitleConfig.textSize = 4;
            subtitleConfig.textAlpha = AppResources.Strings.Player_option_menu_subtitle;
            subtitleConfig.textSpeed = AppResources.DrawableIds.bplayer_checkbox_selector_background_subtitle;
            subtitleConfig.subtitleEnabled = editing;


            boolean isAllowFeedback = configReader.getBoolean(BiliContext.getApplication(), "Player_Option_Panel_Feedback_Show", true);
            PlayerOptionsConfig feedbackConfig = new PlayerOptionsConfig();
            feedbackConfig.showSubtitle = isAllowFeedback;
            feedbackConfig.showSeekBarIcon = false;
            feedbackConfig.showDanmaku = true;
            feedbackConfig.textSize = 5;
            feedbackConfig.textAlpha = AppResources.Strings.feedback;
            feedbackConfig.textSpeed = AppResources.DrawableIds.bplayer_checkbox_selector_background_feedback;
            feedbackConfig.subtitleEnabled = editing;

            // The order of these adds sets the grid order: background, audio, projection, flip,
            // subtitle, feedback.
            editItems.clear();
            if (backgroundConfig.showDanmaku) {
                editItems.add(backgroundConfig);
            }
            if (audioPlayConfig.showDanmaku) {
                editItems.add(audioPlayConfig);
            }
            if (airPlayConfig.showDanmaku) {
                editItems.add(airPlayConfig);
            }
            if (videoFlipConfig.showDanmaku) {
                editItems.add(videoFlipConfig);
            }
            if (subtitleConfig.showDanmaku) {
                editItems.add(subtitleConfig);
            }
            if (feedbackConfig.showDanmaku) {
                editItems.add(feedbackConfig);
            }

            // Outside edit mode a toggle needs both its switch and support. Example: on live video
            // with every switch on, only subtitle and feedback remain, plus background when
            // isPlayerFeatureEnabled is false.
            normalItems.clear();
            if (backgroundConfig.showSubtitle && backgroundConfig.showDanmaku) {
                normalItems.add(backgroundConfig);
            }
            if (audioPlayConfig.showSubtitle && audioPlayConfig.showDanmaku) {
                normalItems.add(audioPlayConfig);
            }
            if (airPlayConfig.showSubtitle && airPlayConfig.showDanmaku) {
                normalItems.add(airPlayConfig);
            }
            if (videoFlipConfig.showSubtitle && videoFlipConfig.showDanmaku) {
                normalItems.add(videoFlipConfig);
            }
            if (subtitleConfig.showSubtitle && subtitleConfig.showDanmaku) {
                normalItems.add(subtitleConfig);
            }
            if (feedbackConfig.showSubtitle && feedbackConfig.showDanmaku) {
                normalItems.add(feedbackConfig);
            }

            // The whole grid rebinds; items are not diffed individually.
            notifyDataSetChanged();
        }
    }

    /**
     * One toggle cell. onClick reads the bound PlayerOptionsConfig from the cell tag and acts on
     * its kind. onBindViewHolder sets editMode on every bind, so a recycled cell never keeps a
     * stale mode.
     */
    private static class HeaderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TintTextView titleView;
        private TintImageView switchView;
        private WeakReference<PlayerOptionsFeature> host;

        private int whiteColor;
        private int grayColor;

        private boolean editMode;

        public HeaderItemViewHolder(View itemView, WeakReference<PlayerOptionsFeature> host) {
            super(itemView);
            this.host = host;
            titleView = (TintTextView) itemView.findViewById(AppResources.Ids.image);
            switchView = (TintImageView) itemView.findViewById(AppResources.Ids.switch_image);
            // The whole cell is the click target; switchView has no listener of its own.
            itemView.setOnClickListener(this);

            whiteColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.gray_dark);
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        /**
         * In edit mode a click only flips the cell's switch, hands the new value to hasBoolean
         * under that kind's *_Show key and recolours the label. The tag's config is left
         * unchanged, so the lists change on the next updateItems. In normal mode the click
         * performs the feature. Returns without a host, params or a config tag.
         */
        @Override
        public void onClick(View view) {
            if (host == null) {
                return;
            }

            PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            PlayerParams params = playerHost.getPlayerParams();
            if (params == null) {
                return;
            }

            ParamsBundle bundle = ParamsBundle.fromParams(params);
            ConfigReader configReader = playerHost.getPlayerContext();

            // In the toggling cases this holds the new on state, the inverse of the cell's
            // selected state.
            boolean selected = false;

            Object tag = view.getTag();
            PlayerOptionsConfig config = null;
            if (tag instanceof PlayerOptionsConfig) {
                config = (PlayerOptionsConfig) tag;
            } else {
                return;
            }

            switch ((config).textSize) {
                // 2: 投屏
                case 2:
                    // Projection in normal mode turns audio play off, asks for the remote search
                    // screen and reports. The cell itself is not toggled.
                    if (!editMode) {
                        playerHost.logInfo("DemandPlayerEventAudioPlaySwitch", false);
                        playerHost.logInfo("remote_show_search_apctivity", "1", false);
                        playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.full-more.screencast.player"));
                    } else {
                        // Reads the switch before flipping it. The inverse then drives the stored
                        // switch, the white or gray label and the new switch state, in that order.
                        boolean originAirPlaySelected = switchView.isSelected();
                        configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Projection_Screen_Show", !originAirPlaySelected);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                                AppResources.DrawableIds.biliplayer_ic_topbar_tv, 0, 0);
                        if (!originAirPlaySelected) {
                            titleView.setTextColor(whiteColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.white, 0, 0);
                        } else {
                            titleView.setTextColor(grayColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.gray, 0, 0);
                        }
                        switchView.setSelected(!originAirPlaySelected);
                    }
                    break;
                // 3: 视频镜像翻转
                case 3:
                    if (!editMode) {
                        // The new mirror state is the inverse of the cell's selected state, which
                        // bind set from the surface's scaleX sign.
                        selected = !view.isSelected();
                        view.setSelected(selected);
                        PlayerContext2 playerContext = playerHost.getDanmakuConfig();
                        if (playerContext != null) {
                            View surfaceView = playerContext.getSurfaceView();
                            if (surfaceView != null) {
                                float scaleX = surfaceView.getScaleX();
                                // Flips only when the surface's sign disagrees with the new state,
                                // so the same state is never applied twice. Example: selecting
                                // with scaleX 1 gives -1.00001 and scaleY times 1.00001, the same
                                // factor on both axes. isVideoMirrored later reads the negative
                                // sign.
                                if (selected && scaleX > 0 || !selected && scaleX < 0) {
                                    surfaceView.setScaleX(surfaceView.getScaleX() * -1.00001f);
                                    surfaceView.setScaleY(surfaceView.getScaleY() * 1.00001f);
                                }
                            }
                            // The state is written into the params bundle only when a
                            // PlayerContext2 exists; the reports below are sent either way.
                            bundle.putSerializable("pref_key_player_enable_flip_video", selected);
                        }
                        // Reports use 1 for on and 2 for off, the same codes as background play.
                        playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_mirror_flip_click", "click", selected ? "1" : "2", "");
                        playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.full-more.mirror.player",
                                        "switch", selected ? "1" : "2"));
                    } else {
                        boolean originVideoFlipSelected =
                                switchView.isSelected();
                        configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Flip_Video_Show", !originVideoFlipSelected);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                                AppResources.DrawableIds.biliplayer_ic_setting_flip_video, 0, 0);
                        if (!originVideoFlipSelected) {
                            titleView.setTextColor(whiteColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.white, 0, 0);
                        } else {
                            titleView.setTextColor(grayColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.gray, 0, 0);
                        }
                        switchView.setSelected(!originVideoFlipSelected);
                    }

                    break;
                // 4: 弹幕字幕
                case 4:
                    if (!editMode) {
                        // If subtitle params or their languages are missing or empty, a left toast
                        // says there are none. Otherwise the subtitle selector is requested.
                        if (params.danmakuParams.getSubtitleParams() == null ||
                                params.danmakuParams.getSubtitleParams().getLanguages() == null ||
                                params.danmakuParams.getSubtitleParams().getLanguages().isEmpty()) {
                            PlayerToastFactory.postShow(playerHost.getAdapter(),
                                    PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.player_toast_danmaku_subtitle_none));
                        } else {
                            playerHost.logInfo("BasePlayerEventInline_NeedShowSubtitleSelector");
                        }
                    } else {
                        boolean originSubtitleSelected = switchView.isSelected();
                        configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_subtitle_Show", !originSubtitleSelected);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                                AppResources.DrawableIds.biliplayer_ic_setting_subtitle, 0, 0);
                        if (!originSubtitleSelected) {
                            titleView.setTextColor(whiteColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.white, 0, 0);
                        } else {
                            titleView.setTextColor(grayColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.gray, 0, 0);
                        }
                        switchView.setSelected(!originSubtitleSelected);
                    }
                    break;
                // 5: 问题反馈
                case 5:
                    if (!editMode) {
                        playerHost.logInfo("DemandPlayerEventFeedback");
                        playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_feedback_click", "click", "", "");
                        playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.full-more.feedback.player"));
                    } else {
                        boolean originFeedBackSelected =
                                switchView.isSelected();
                        configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Feedback_Show", !originFeedBackSelected);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                                AppResources.DrawableIds.biliplayer_ic_setting_feedback, 0, 0);
                        if (!originFeedBackSelected) {
                            titleView.setTextColor(whiteColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.white, 0, 0);
                        } else {
                            titleView.setTextColor(grayColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.gray, 0, 0);
                        }
                        switchView.setSelected(!originFeedBackSelected);
                    }
                    break;
                // 6: 听视频
                case 6:
                    if (!editMode) {
                        // Audio play toggles from the cell state and posts the switch event twice,
                        // once with an extra int argument. It then releases a remote cast session
                        // if one is active.
                        selected = !view.isSelected();
                        view.setSelected(selected);
                        playerHost.logInfo("DemandPlayerEventAudioPlaySwitch", selected, 33);
                        playerHost.logInfo("DemandPlayerEventAudioPlaySwitch", selected);
                        if (RemoteCastHelper.instance.isActive()) {
                            RemoteCastHelper.instance.release();
                        }
                    } else {
                        boolean originAudioSelected =
                                switchView.isSelected();
                        configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Audio_Show", !originAudioSelected);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                                AppResources.DrawableIds.biliplayer_ic_topbar_music, 0, 0);
                        if (!originAudioSelected) {
                            titleView.setTextColor(whiteColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.white, 0, 0);
                        } else {
                            titleView.setTextColor(grayColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.gray, 0, 0);
                        }
                        switchView.setSelected(!originAudioSelected);
                    }
                    break;
                // 1: 背景播放
                case 1:
                    if (!editMode) {
                        // Background play writes the new state to the bundle and to preferences
                        // through DanmakuPrefUpdater. It then reports and posts a KVO
                        // options-changed event for pref_player_enable_background_music.
                        selected = !view.isSelected();
                        view.setSelected(selected);
                        bundle.putSerializable("bundle_key_player_params_controller_enable_background_music", selected);
                        DanmakuPrefUpdater.applyDanmakuPref(BiliContext.getApplication(), params.danmakuParams, playerHost.getPlayerContext(), "pref_player_enable_background_music", selected);
                        playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_background_play_click", "click", selected ? "1" : "2", "");
                        playerHost.logInfo("DemandPlayerEventKVOOptionsChanged", "pref_player_enable_background_music", selected);
                        playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.full-more.background.player",
                                        "switch", selected ? "1" : "2"));
                    } else {
                        boolean originBackgroundSelected =
                                switchView.isSelected();
                        configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Background_Show", !originBackgroundSelected);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                                AppResources.DrawableIds.biliplayer_ic_setting_background_music, 0, 0);
                        if (!originBackgroundSelected) {
                            titleView.setTextColor(whiteColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.white, 0, 0);
                        } else {
                            titleView.setTextColor(grayColor);
                            titleView.setCompoundDrawableTintsById(0,
                                    AppResources.Colors.gray, 0, 0);
                        }
                        switchView.setSelected(!originBackgroundSelected);
                    }
                    break;
            }
        }

        public static HeaderItemViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> host) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(
                    AppResources.Layouts.bili_player_option_header_item, parent, false);
            return new HeaderItemViewHolder(rootView, host);
        }
    }

    /**
     * Row of six speed options. Outside edit mode an option click sets the playback speed. In edit
     * mode a click on the row toggles the speed switch. On newer API levels the constructor moves
     * the sixth option to a second line when six do not fit.
     */
    private static class SpeedViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        public WeakReference<PlayerOptionsFeature> host;
        public ViewGroup group;
        public ImageView switchView;
        private TextView titleView;
        private View dividerView;

        /**
         * The sixth option, which speedTitleIds pairs with 2.0. It is hidden at API 20 and below
         * and repositioned on narrow screens.
         */
        private TextView lastSpeedView;
        private int whiteColor;
        private int grayColor;
        private ColorStateList pinkColors;

        public SpeedViewHolder(View itemView, WeakReference<PlayerOptionsFeature> host) {
            super(itemView);
            group = (ViewGroup) itemView.findViewById(AppResources.Ids.playback_speed_text_group);
            switchView = (ImageView) itemView.findViewById(AppResources.Ids.playback_speed_switch);
            titleView = (TextView) itemView.findViewById(AppResources.Ids.playback_speed_title);
            dividerView = itemView.findViewById(AppResources.Ids.line);
            lastSpeedView = (TextView) itemView.findViewById(AppResources.Ids.six);
            this.host = host;

            whiteColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.gray_dark);
            pinkColors = BiliContext.getApplication().getResources().getColorStateList(
                    AppResources.Colors.selector_bplayer_selector_panel_text_pink);


            // At API 20 and below the 2.0 option is hidden outright, so only five speeds are
            // offered.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH
                    && lastSpeedView.getVisibility() == View.VISIBLE) {
                lastSpeedView.setVisibility(View.GONE);
            }

            // Newer API levels instead check whether six options fit. Without an adapter the
            // constructor returns here and skips the check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (this.host != null) {
                    PlayerOptionsFeature feature = this.host.get();
                    if (feature != null) {
                        if (feature.getAdapter() == null) {
                            return;
                        }
                        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                        int width = 0;
                        // Landscape uses a fixed width of 380 scaled units and vertical fullscreen
                        // uses the screen width. Any other mode leaves width at 0, which always
                        // wraps.
                        if (feature.getAdapter().getCurrentScreenMode() == PlayerScreenMode.LANDSCAPE) {
                            width = (int) DensityUtils.scaleByDensity(itemView.getContext(), 380f);
                        } else if (feature.getAdapter().getCurrentScreenMode() == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                            width = dm.widthPixels;
                        }

                        float unitWidth = DensityUtils.scaleByDensity(itemView.getContext(), 38f);
                        // Each option is estimated as 14sp of text plus 38 scaled units. Example:
                        // a 156px unit gives speedWidth 936, so a vertical screen 900px wide wraps
                        // the sixth option.
                        int unitOneWidth = (int) (TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, 14f, dm) + unitWidth);
                        final int speedWidth = unitOneWidth * 6;
                        // wrap the last speed option to a new row when six options do not fit
                        if (width <= speedWidth) {
                            // Wrapping puts the sixth option below the first one and clears
                            // RIGHT_OF by passing an anchor of 0. New padding keeps it aligned on
                            // its own line.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lastSpeedView.getLayoutParams();
                            lp.addRule(RelativeLayout.BELOW, AppResources.Ids.one);
                            lp.addRule(RelativeLayout.RIGHT_OF, 0);
                            lastSpeedView.setLayoutParams(lp);
                            lastSpeedView.setPadding(
                                    (int) DensityUtils.scaleByDensity(itemView.getContext(), 12f),
                                    (int) DensityUtils.scaleByDensity(itemView.getContext(), 4f),
                                    (int) DensityUtils.scaleByDensity(itemView.getContext(), 19f),
                                    (int) DensityUtils.scaleByDensity(itemView.getContext(), 4f));
                        }
                    }
                }
            }
        }

        /**
         * Edit mode (changed) shows the switch, hides the divider, gives the group a translucent
         * background with square corners and makes the row clickable. Options there are white when
         * enabled and gray when not. Normal mode highlights the option whose view id equals
         * selectedIndex, and only the options stay clickable. The snapshot becomes the tag that
         * onClick reads.
         */
        @Override
        public void bindData(Object data) {
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        updateOptionColors(-2);
                    } else {
                        titleView.setEnabled(false);
                        updateOptionColors(-1);
                    }
                    switchView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.INVISIBLE);
                    group.setBackgroundDrawable(createRoundedBackground(0, AppResources.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    updateOptionColors(((PlayerOptionsSnapshot) data).selectedIndex);
                    switchView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    group.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                // The switch always mirrors enabled, even in normal mode where it is invisible,
                // because onClick reads it back.
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        /**
         * In edit mode a row click inverts the switch, hands the new value to hasBoolean and
         * recolours the options: -2 is white for on, -1 gray for off. Option clicks count only
         * outside edit mode. Option clicks while editing, and row clicks outside editing, do
         * nothing.
         */
        @Override
        public void onClick(View view) {
            if (host == null) {
                return;
            }

            PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            ConfigReader configReader = playerHost.getPlayerContext();

            Object data = itemView.getTag();
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed && view == itemView) {
                    boolean originAudioSelected = switchView.isSelected();
                    configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Speed", !originAudioSelected);
                    titleView.setEnabled(!originAudioSelected);
                    updateOptionColors(!originAudioSelected ? -2 : -1);
                    switchView.setSelected(!originAudioSelected);
                } else if (!((PlayerOptionsSnapshot) data).changed && view != itemView) {
                    onItemClick(view);
                }
            }
        }

        /**
         * When the current or expected quality is 4K, showSpeedFourKDialog is tried first and the
         * speed is applied from its callback. If it returns false, the speed is applied at once.
         */
        private void onItemClick(final View v) {
            DanmakuHost feature = this.host.get();
            // Requires a live feature with an activity, since a dialog may be shown.
            if (feature != null && feature.getActivity() != null) {
                PlayerAdapter playerAdapter = feature.getAdapter();
                final float rate = getSpeedForId(v.getId());
                if (PlayerAdapterHelper.isCurrentFourK(playerAdapter) || PlayerAdapterHelper.isExpectedFourK(playerAdapter)) {
                    boolean ret = PlayerAdapterHelper.showSpeedFourKDialog(playerAdapter, rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applySpeed(v);
                        }
                    });
                    if (!ret) {
                        applySpeed(v);
                    }
                } else {
                    applySpeed(v);
                }
            }
        }

        /**
         * Highlights the clicked option, reports the nominal rate, then requests playback at that
         * rate through logInfo.
         */
        private void applySpeed(View v) {
            DanmakuHost feature = this.host.get();
            if (feature != null) {
                int id = v.getId();
                float rate = getSpeedForId(id);
                updateOptionColors(id);
                feature.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_playspeed_click", "click", String.valueOf(rate), "");
                feature.logInfo("BasePlayerEventNeuronsReportEvent",
                        new NeuronsEvents.NeuronsEvent("player.player.full-more.speed.player",
                                "speed", String.valueOf(rate)));

                // 2.0 is requested as 1.99. getSpeedIndex's 0.1 tolerance maps 1.99 back to the
                // 2.0 option on the next rebuild (|1.99 - 2.0| = 0.01).
                if (rate == 2.0f) {
                    rate = 1.99f;
                }
                feature.logInfo("DemandPlayerEventRequestPlaybackSpeed", rate);
            }
        }


        /**
         * Walks the option TextViews in the group, skipping the title, and attaches this holder as
         * their click listener each time. -1 paints every option gray and -2 white. Any other
         * value is a view id: that option is selected and the rest deselected, all using the pink
         * selector, which colours by selected state.
         */
        private void updateOptionColors(int id) {
            int childCount = group.getChildCount();
            View child;
            for (int index = 0; index < childCount; index++) {
                child = group.getChildAt(index);
                if (!(child instanceof TextView) || child == titleView) {
                    continue;
                }
                child.setOnClickListener(this);

                // For -1 and -2 the options' selected flags are left as they were.
                if (id == -1) {
                    ((TextView) child).setTextColor(grayColor);
                } else if (id == -2) {
                    ((TextView) child).setTextColor(whiteColor);
                } else if (id == child.getId()) {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(true);
                } else {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(false);
                }
            }
        }

        public static SpeedViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> host) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.Layouts.bili_player_option_player_speed_item, parent, false);
            return new SpeedViewHolder(rootView, host);
        }
    }

    /**
     * Completion-action row. Binding and the edit switch work as in SpeedViewHolder; an option
     * click changes params.videoParams.completionMode.
     */
    private static class CompletionViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        public WeakReference<PlayerOptionsFeature> host;
        public ViewGroup group;
        public ImageView switchView;
        private TextView titleView;
        private View dividerView;
        private int whiteColor;
        private int grayColor;
        private ColorStateList pinkColors;

        public CompletionViewHolder(View itemView, WeakReference<PlayerOptionsFeature> host) {
            super(itemView);
            group = (ViewGroup) itemView.findViewById(AppResources.Ids.player_options_completion_actions);
            switchView = (ImageView) itemView.findViewById(AppResources.Ids.player_action_switch);
            titleView = (TextView) itemView.findViewById(AppResources.Ids.player_options_completion_actions_title);
            dividerView = itemView.findViewById(AppResources.Ids.line);
            this.host = host;

            whiteColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.gray_dark);
            pinkColors = BiliContext.getApplication().getResources().getColorStateList(
                    AppResources.Colors.selector_bplayer_selector_panel_text_pink);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        updateOptionColors(-2);
                    } else {
                        titleView.setEnabled(false);
                        updateOptionColors(-1);
                    }
                    switchView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.INVISIBLE);
                    group.setBackgroundDrawable(createRoundedBackground(0, AppResources.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    updateOptionColors(((PlayerOptionsSnapshot) data).selectedIndex);
                    switchView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    group.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        @Override
        public void onClick(View view) {
            if (host == null) {
                return;
            }

            PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            ConfigReader configReader = playerHost.getPlayerContext();

            Object data = itemView.getTag();
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed && view == itemView) {
                    boolean originAudioSelected = switchView.isSelected();
                    configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Completion_Action", !originAudioSelected);
                    titleView.setEnabled(!originAudioSelected);
                    updateOptionColors(!originAudioSelected ? -2 : -1);
                    switchView.setSelected(!originAudioSelected);
                } else if (!((PlayerOptionsSnapshot) data).changed && view != itemView) {
                    // The view id maps to a mode through completionValues. The report code is
                    // remapped: mode 0 gives 1, 4 gives 2, 2 gives 3 and 1 gives 4.
                    int id = view.getId();
                    int value = getCompletionModeForId(id);

                    String playmode = "";
                    switch (value) {
                        case 0:
                            playmode = "1";
                            break;
                        case 1:
                            playmode = "4";
                            break;
                        case 2:
                            playmode = "3";
                            break;
                        case 4:
                            playmode = "2";
                            break;
                    }
                    playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_playmode_click", "click", playmode, "");
                    playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                            new NeuronsEvents.NeuronsEvent("player.player.full-more.playmode.player", "playmode_type", playmode));
                    // Requires non-null PlayerParams from the host; the holder checks only that
                    // the host reference is still set.
                    PlayerParams params = playerHost.getPlayerParams();
                    // make sure we don't notify the event if we don't change the action
                    if (value != params.videoParams.completionMode) {
                        // The new mode is set on the params, stored as a string under
                        // pref_player_completion_action_key3 and announced as a KVO change.
                        // Picking the current mode only reports and leaves the highlight
                        // unchanged.
                        params.videoParams.completionMode = value;
                        MainSettingsStore.getInstance().putString(BiliContext.getApplication(),
                                "pref_player_completion_action_key3", String.valueOf(value));
                        playerHost.logInfo("DemandPlayerEventKVOOptionsChanged",
                                "pref_player_completion_action_key3", value);
                        updateOptionColors(id);
                    }
                }
            }
        }

        private void updateOptionColors(int id) {
            int childCount = group.getChildCount();
            View child;
            for (int index = 0; index < childCount; index++) {
                child = group.getChildAt(index);
                if (!(child instanceof TextView) || child == titleView) {
                    continue;
                }
                child.setOnClickListener(this);

                if (id == -1) {
                    ((TextView) child).setTextColor(grayColor);
                } else if (id == -2) {
                    ((TextView) child).setTextColor(whiteColor);
                } else if (id == child.getId()) {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(true);
                } else {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(false);
                }
            }
        }

        public static CompletionViewHolder create(ViewGroup parent, WeakReference<PlayerOptionsFeature> host) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.Layouts.bili_player_option_completion_action_item, parent, false);
            return new CompletionViewHolder(rootView, host);
        }
    }

    /**
     * Aspect-ratio row. Binding and the edit switch follow the same scheme; an option click
     * applies an AspectRatio through PlayerContext2.
     */
    private static class AspectRatioViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        private WeakReference<PlayerOptionsFeature> host;
        private ViewGroup group;
        private ImageView switchView;
        private TextView titleView;
        private View dividerView;
        private int whiteColor;
        private int grayColor;
        private ColorStateList pinkColors;

        public AspectRatioViewHolder(View itemView, WeakReference<PlayerOptionsFeature> host) {
            super(itemView);
            group = (ViewGroup) itemView.findViewById(AppResources.Ids.player_options_aspect_ratio);
            switchView = (ImageView) itemView.findViewById(AppResources.Ids.player_picture_size_switch);
            titleView = (TextView) itemView.findViewById(AppResources.Ids.player_options_aspect_ratio_title);
            dividerView = itemView.findViewById(AppResources.Ids.line);
            this.host = host;

            whiteColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.gray_dark);
            pinkColors = BiliContext.getApplication().getResources().getColorStateList(
                    AppResources.Colors.selector_bplayer_selector_panel_text_pink);
        }


        @Override
        public void bindData(Object data) {
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        updateOptionColors(-2);
                    } else {
                        titleView.setEnabled(false);
                        updateOptionColors(-1);
                    }
                    switchView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.INVISIBLE);
                    group.setBackgroundDrawable(createRoundedBackground(0, AppResources.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    updateOptionColors(((PlayerOptionsSnapshot) data).selectedIndex);
                    switchView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    group.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        @Override
        public void onClick(View view) {
            if (host == null) {
                return;
            }

            PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            ConfigReader configReader = playerHost.getPlayerContext();

            Object data = itemView.getTag();
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed && view == itemView) {
                    boolean originAudioSelected = switchView.isSelected();
                    configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Aspect_Ratio", !originAudioSelected);
                    titleView.setEnabled(!originAudioSelected);
                    updateOptionColors(!originAudioSelected ? -2 : -1);
                    switchView.setSelected(!originAudioSelected);
                } else if (!((PlayerOptionsSnapshot) data).changed && view != itemView) {
                    // Without a PlayerContext2 nothing happens, not even the report. Report codes:
                    // adjust content 1, adjust screen 2, 16:9 3, 4:3 4, center crop 5.
                    int id = view.getId();
                    AspectRatio ratio = null;
                    PlayerContext2 playerContext = playerHost.getDanmakuConfig();
                    if (playerContext != null) {
                        ratio = getAspectRatioForId(playerContext, id);

                        String ratioStr = "";
                        switch (ratio) {
                            case RATIO_16_9_INSIDE:
                                ratioStr = "3";
                                break;
                            case RATIO_4_3_INSIDE:
                                ratioStr = "4";
                                break;
                            case RATIO_ADJUST_CONTENT:
                                ratioStr = "1";
                                break;
                            case RATIO_ADJUST_SCREEN:
                                ratioStr = "2";
                                break;
                            case RATIO_CENTER_CROP:
                                ratioStr = "5";
                                break;
                        }
                        playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_aspect_ratio_click", "click", ratioStr, "");
                        playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.full-more.ratio.player", "ratio_type", ratioStr));
                        // The ratio is applied to the player first, then announced through
                        // logInfo, then highlighted.
                        playerContext.setAspectRatio(ratio);
                        playerHost.logInfo("DemandPlayerEventAspectRatioChanged", ratio);
                        updateOptionColors(id);
                    }
                }
            }
        }

        /**
         * Colours options like the other rows. It also makes the 16:9 and 4:3 options invisible
         * while feature.isOptionEnabled() is true; INVISIBLE keeps their space in the layout. Once
         * the host is gone, visibility is left as it was.
         */
        private void updateOptionColors(int id) {
            int childCount = group.getChildCount();
            View child;
            for (int index = 0; index < childCount; index++) {
                child = group.getChildAt(index);
                if (!(child instanceof TextView) || child == titleView) {
                    continue;
                }
                child.setOnClickListener(this);

                if (id == -1) {
                    ((TextView) child).setTextColor(grayColor);
                } else if (id == -2) {
                    ((TextView) child).setTextColor(whiteColor);
                } else if (id == child.getId()) {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(true);
                } else {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(false);
                }

                PlayerOptionsFeature feature = host.get();
                if (feature != null) {
                    if (feature.isOptionEnabled() && (
                            child.getId() == AppResources.Ids.aspect_ratio_16_9_inside
                                    || child.getId() == AppResources.Ids.aspect_ratio_4_3_inside)) {
                        child.setVisibility(View.INVISIBLE);
                    } else {
                        child.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public static AspectRatioViewHolder create(ViewGroup parent,
                                                   WeakReference<PlayerOptionsFeature> host) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.Layouts.bili_player_option_aspect_ratio_item,
                            parent, false);
            return new AspectRatioViewHolder(rootView, host);
        }
    }


    /**
     * Sleep-timer row. Options start, stop or pause through the shared SleepModeController, and a
     * custom option opens a time picker. leftTimeView shows the controller's remaining time.
     */
    private static class SleepModeViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        public WeakReference<PlayerOptionsFeature> host;
        public ViewGroup group;
        public TimeTickerTextView leftTimeView;
        private ImageView switchView;
        private TextView titleView;
        private View dividerView;
        private int whiteColor;
        private int grayColor;
        private ColorStateList pinkColors;

        /**
         * Shared with OptionsAdapter, which reads its selected option when building this row's
         * snapshot.
         */
        private SleepModeController sleepController;
        private SleepTimePickerDialog sleepPicker;
        /**
         * Selection captured just before the picker opens. onDismiss highlights it again, or the
         * closed option when it is not positive.
         */
        private int restoreResTitle;

        public SleepModeViewHolder(View itemView, WeakReference<PlayerOptionsFeature> host, SleepModeController sleepController) {
            super(itemView);
            group = (ViewGroup) itemView.findViewById(AppResources.Ids.player_options_sleep_mode_group);
            leftTimeView = (TimeTickerTextView) itemView.findViewById(AppResources.Ids.player_options_sleep_mode_left_time);
            switchView = (ImageView) itemView.findViewById(AppResources.Ids.player_sleep_mode_switch);
            titleView = (TextView) itemView.findViewById(AppResources.Ids.player_options_sleep_mode_title);
            dividerView = itemView.findViewById(AppResources.Ids.line);
            this.host = host;

            whiteColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.white);
            grayColor = BiliContext.getApplication().getResources().getColor(
                    AppResources.Colors.gray_dark);
            pinkColors = BiliContext.getApplication().getResources().getColorStateList(
                    AppResources.Colors.selector_bplayer_selector_panel_text_pink);

            this.sleepController = sleepController;
            // On each tick the ticker reads getLeftTime from the holder's controller field.
            leftTimeView.setTimeTicker(new TimeTickerTextView.TimeProvider() {
                @Override
                public long getTimeMillis() {
                    return SleepModeViewHolder.this.sleepController.getLeftTime();
                }
            });
        }


        /**
         * Works like the other rows, except that edit mode also hides the remaining-time label and
         * puts it in edit mode. Normal mode clears that flag but does not change the label's
         * visibility.
         */
        @Override
        public void bindData(Object data) {
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed) {
                    if (((PlayerOptionsSnapshot) data).enabled) {
                        titleView.setEnabled(true);
                        updateOptionColors(-2);
                    } else {
                        titleView.setEnabled(false);
                        updateOptionColors(-1);
                    }
                    dividerView.setVisibility(View.INVISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                    leftTimeView.setInEditMode(true);
                    leftTimeView.setVisibility(View.INVISIBLE);
                    group.setBackgroundDrawable(createRoundedBackground(0, AppResources.Colors.white_alpha20));
                    itemView.setOnClickListener(this);
                } else {
                    updateOptionColors(((PlayerOptionsSnapshot) data).selectedIndex);
                    dividerView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.INVISIBLE);
                    leftTimeView.setInEditMode(false);
                    group.setBackgroundDrawable(null);
                    titleView.setEnabled(false);
                    itemView.setOnClickListener(null);
                }
                switchView.setSelected(((PlayerOptionsSnapshot) data).enabled);
                itemView.setTag(data);
            }
        }

        @Override
        public void onClick(View view) {
            if (host == null) {
                return;
            }

            final PlayerOptionsFeature playerHost = host.get();
            if (playerHost == null) {
                return;
            }

            ConfigReader configReader = playerHost.getPlayerContext();

            Object data = itemView.getTag();
            if (data instanceof PlayerOptionsSnapshot) {
                if (((PlayerOptionsSnapshot) data).changed && view == itemView) {
                    boolean originAudioSelected = switchView.isSelected();
                    configReader.hasBoolean(BiliContext.getApplication(), "Player_Option_Panel_Play_Sleep_Mode", !originAudioSelected);
                    titleView.setEnabled(!originAudioSelected);
                    updateOptionColors(!originAudioSelected ? -2 : -1);
                    switchView.setSelected(!originAudioSelected);
                } else if (!((PlayerOptionsSnapshot) data).changed && view != itemView) {
                    // lastSelectedResTitle is taken before anything changes. Every option click
                    // then posts DemandPlayerEventPlayPause with false and disables the timer, so
                    // each branch starts from a disabled timer.
                    int id = view.getId();
                    final int lastSelectedResTitle = sleepController.getSleepModeOptionRes();

                    playerHost.logInfo("DemandPlayerEventPlayPause", false);
                    sleepController.setTimerEnabled(false);

                    String selectTime = "";
                    // Pause enables the timer, starts it with 0 and posts PlayPause true. Closed
                    // starts 0 and the fixed options start 15, 30 or 60, all without re-enabling.
                    // Report codes: closed 1, pause 2, 15 min 3, 30 min 4, 60 min 5, custom 6.
                    if (id == AppResources.Ids.sleep_mode_pause) {
                        sleepController.setTimerEnabled(true);
                        sleepController.startTimer(0L);
                        playerHost.logInfo("DemandPlayerEventPlayPause", true);
                        selectTime = "2";
                    } else if (id == AppResources.Ids.sleep_mode_closed) {
                        sleepController.startTimer(0L);
                        selectTime = "1";
                    } else if (id == AppResources.Ids.sleep_mode_15_min) {
                        sleepController.startTimer(15L);
                        selectTime = "3";
                    } else if (id == AppResources.Ids.sleep_mode_30_min) {
                        sleepController.startTimer(30L);
                        selectTime = "4";
                    } else if (id == AppResources.Ids.sleep_mode_60_min) {
                        sleepController.startTimer(60L);
                        selectTime = "5";
                    } else if (id == AppResources.Ids.sleep_mode_custom) {
                        // The picker and its listener are built on the first custom click only.
                        // The selection restored on dismiss is stored on every custom click.
                        if (sleepPicker == null) {
                            sleepPicker = new SleepTimePickerDialog(view.getContext());
                            // The listener keeps the playerHost from the click that created it.
                            sleepPicker.setTimePickerListener(new SleepTimePickerDialog.TimePickerListener() {
                                @Override
                                public void onTimeSet(SleepTimePickerDialog timePicker, int hourOfDay, int minute) {
                                    // The picked hour and minute become whole minutes; for
                                    // example, 1 and 30 give 90. If the controller then reports a
                                    // positive option res, that option is highlighted, otherwise
                                    // the custom one.
                                    int totalMin = hourOfDay * 60 + minute;
                                    sleepController.startTimer(totalMin);
                                    int updatedLastSelectedResTitle = sleepController.getSleepModeOptionRes();
                                    if (updatedLastSelectedResTitle > 0) {
                                        updateOptionColors(updatedLastSelectedResTitle);
                                    } else {
                                        updateOptionColors(AppResources.Ids.sleep_mode_custom);
                                    }
                                    playerHost.logInfo("DemandPlayerEventShowPopupWindow", DemandPlayerEvent.DemandPopupWindows.Settings);
                                    // Posts the settings popup event and calls
                                    // setDanmakuState(false) with the picker's hash, pairing with
                                    // the true call made when the picker is shown.
                                    playerHost.setDanmakuState(false, sleepPicker.hashCode());

                                    playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_sleeptimer_custom_click", "click", String.valueOf(totalMin), "");
                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismiss highlights the selection from before the picker
                                    // opened and reports code 0.
                                    if (restoreResTitle > 0) {
                                        updateOptionColors(restoreResTitle);
                                    } else {
                                        updateOptionColors(AppResources.Ids.sleep_mode_closed);
                                    }
                                    playerHost.logInfo("DemandPlayerEventShowPopupWindow", DemandPlayerEvent.DemandPopupWindows.Settings);
                                    playerHost.setDanmakuState(false, sleepPicker.hashCode());

                                    playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_sleeptimer_click", "click", "0", "");

                                }
                            });
                        }
                        selectTime = "6";
                        // restoreResTitle is set before show, so onDismiss sees this click's
                        // previous selection rather than one from an earlier opening.
                        restoreResTitle = lastSelectedResTitle;
                        sleepPicker.show();
                        playerHost.setDanmakuState(true, sleepPicker.hashCode());
                        // Showing the picker is paired with setDanmakuState(true, hash) and the
                        // dismiss-all event for the time picker.
                        playerHost.logInfo("DemandPlayerEventDismissAllPopupWindow", DemandPlayerEvent.DemandPopupWindows.SleepModeTimePicker);
                    }

                    playerHost.logInfo("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_sleeptimer_click", "click", selectTime, "");
                    playerHost.logInfo("BasePlayerEventNeuronsReportEvent",
                            new NeuronsEvents.NeuronsEvent("player.player.full-more.sleeptimer.player",
                                    "sleeptimer_time", selectTime));

                    // Runs for every option after the reports. For custom it highlights the custom
                    // option at once, and the picker callbacks repaint later.
                    updateOptionColors(id);
                }
            }
        }

        private void updateOptionColors(int id) {
            int childCount = group.getChildCount();
            View child;
            for (int index = 0; index < childCount; index++) {
                child = group.getChildAt(index);
                if (!(child instanceof TextView) || child == titleView) {
                    continue;
                }

                child.setOnClickListener(this);

                if (id == -1) {
                    ((TextView) child).setTextColor(grayColor);
                } else if (id == -2) {
                    ((TextView) child).setTextColor(whiteColor);
                } else if (id == child.getId()) {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(true);
                } else {
                    ((TextView) child).setTextColor(pinkColors);
                    child.setSelected(false);
                }
            }
        }

        public static SleepModeViewHolder create(ViewGroup parent,
                                                 WeakReference<PlayerOptionsFeature> host,
                                                 SleepModeController sleepController) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.Layouts.bili_player_option_sleep_mode_item,
                            parent, false);
            return new SleepModeViewHolder(rootView, host, sleepController);
        }
    }


    public void release() {

    }

    /**
     * Converts radiusInDp to pixels with the app's display metrics; for example, 4dp at density 2
     * gives 8px. Returns a new solid rectangle in the given colour. The rows pass 0 for square
     * corners and the grid cells pass 4.
     */
    private static Drawable createRoundedBackground(int radiusInDp, int colorId) {
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusInDp,
                BiliContext.getApplication().getResources().getDisplayMetrics());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BiliContext.getApplication().getResources().getColor(colorId));
        return drawable;
    }

    /**
     * Parallel to speedTitleIds: rate i belongs to the view speedTitleIds[i]. Index 2 (1.0) is the
     * fallback in every speed lookup.
     */
    public static float[] speedValues = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}; // 倍速值
    static int[] speedTitleIds = {AppResources.Ids.one, AppResources.Ids.two, AppResources.Ids.three, AppResources.Ids.four, AppResources.Ids.five, AppResources.Ids.six}; // 倍速文字id
    /**
     * Parallel to completionTitleIds, in panel order. Index 2 is the fallback in both directions.
     */
    static int[] completionValues = {0, 4, 2, 1};
    static int[] completionTitleIds = {AppResources.Ids.completion_actions_play_next, AppResources.Ids.completion_actions_play_next_loop, AppResources.Ids.completion_actions_single_loop, AppResources.Ids.completion_actions_pause};
    /**
     * Sleep option view ids in panel order; the pause option is handled by its id in
     * SleepModeViewHolder.
     */
    public static int[] sleepModeTitleIds = {
            AppResources.Ids.sleep_mode_closed,
            AppResources.Ids.sleep_mode_15_min,
            AppResources.Ids.sleep_mode_30_min,
            AppResources.Ids.sleep_mode_60_min,
            AppResources.Ids.sleep_mode_custom
    };

    /**
     * Linear search of speedTitleIds; an unknown view id gives 1.0.
     */
    private static float getSpeedForId(int actionId) {
        float rate = speedValues[2]; // default 1.0 normal speed

        for (int i = 0; i < speedTitleIds.length; i++) {
            if (actionId == speedTitleIds[i]) {
                rate = speedValues[i];
                break;
            }
        }
        return rate;
    }

    /**
     * Exact float match, so only values taken from speedValues are found. Anything else, such as
     * 1.99, gives the 1.0 view id.
     */
    private static int getIdForSpeed(float rate) {
        int actionTitleId = speedTitleIds[2];

        for (int i = 0; i < speedValues.length; i++) {
            if (rate == speedValues[i]) {
                actionTitleId = speedTitleIds[i];
                break;
            }
        }
        return actionTitleId;
    }

    /**
     * Returns the first option within 0.1 of the player's rate. Example: 0.8 gives index 1 (0.75),
     * and 1.99 gives index 5 (2.0).
     */
    public static int getSpeedIndex(PlayerContext2 playerContext) {
        if (playerContext != null) {
            if (playerContext.getOrDefault("PlaybackSpeedAvailable", false)) {
                float rate = playerContext.getOrDefault("GetPlaybackSpeed", 1.0f);
                int numSpeedValues = speedValues.length;
                for (int i = 0; i < numSpeedValues; i++) {
                    if (Math.abs(rate - speedValues[i]) < 0.1) {
                        return i;
                    }
                }
            }
        }
        // If the speed is unavailable or matches no option, this returns index 2, which is 1.0 in
        // speedValues, the same fallback getIdForSpeed and getSpeedForId use.
        return 2;
    }

    /**
     * Maps a view id to its completion mode; an unknown id gives mode 2, completionValues[2].
     */
    private static int getCompletionModeForId(int actionId) {
        int numModes = completionTitleIds.length;
        int modeValue = completionValues[2]; // default: single loop
        for (int i = 0; i < numModes; i++) {
            if (actionId == completionTitleIds[i]) {
                modeValue = completionValues[i];
                break;
            }
        }
        return modeValue;
    }

    /**
     * Reverse lookup. Example: mode 4 gives the play-next-loop id, and an unlisted mode such as 3
     * gives the single-loop id.
     */
    private static int getIdForCompletionMode(int modeValue) {
        int actionTitleId = completionTitleIds[2];
        int numModes = completionValues.length;
        for (int i = 0; i < numModes; i++) {
            if (modeValue == completionValues[i]) {
                actionTitleId = completionTitleIds[i];
                break;
            }
        }
        return actionTitleId;
    }

    /**
     * A null context, or any ratio not named below, including adjust content, gives the
     * adjust-content view id.
     */
    private static int getAspectRatioTitleId(PlayerContext2 playerContext) {
        int titleId;
        if (playerContext == null) {
            titleId = AppResources.Ids.aspect_ratio_adjust_content;
        } else {
            AspectRatio ratio = playerContext.getAspectRatio();
            switch (ratio) {
                case RATIO_ADJUST_SCREEN: {
                    titleId = AppResources.Ids.aspect_ratio_adjust_screen;
                    break;
                }
                case RATIO_4_3_INSIDE: {
                    titleId = AppResources.Ids.aspect_ratio_4_3_inside;
                    break;
                }
                case RATIO_16_9_INSIDE: {
                    titleId = AppResources.Ids.aspect_ratio_16_9_inside;
                    break;
                }
                case RATIO_CENTER_CROP: {
                    titleId = AppResources.Ids.aspect_ratio_center_crop;
                    break;
                }
                default: {
                    titleId = AppResources.Ids.aspect_ratio_adjust_content;
                    break;
                }
            }
        }
        return titleId;
    }

    /**
     * Reverse of getAspectRatioTitleId. Unknown ids or a null context give RATIO_ADJUST_CONTENT,
     * so the caller's switch always gets a value.
     */
    private static AspectRatio getAspectRatioForId(PlayerContext2 playerContext, int actionId) {
        AspectRatio ratio = AspectRatio.RATIO_ADJUST_CONTENT; // default adjust content
        if (playerContext != null) {
            if (actionId == AppResources.Ids.aspect_ratio_adjust_content) {
                ratio = AspectRatio.RATIO_ADJUST_CONTENT;
            } else if (actionId == AppResources.Ids.aspect_ratio_adjust_screen) {
                ratio = AspectRatio.RATIO_ADJUST_SCREEN;
            } else if (actionId == AppResources.Ids.aspect_ratio_4_3_inside) {
                ratio = AspectRatio.RATIO_4_3_INSIDE;
            } else if (actionId == AppResources.Ids.aspect_ratio_16_9_inside) {
                ratio = AspectRatio.RATIO_16_9_INSIDE;
            } else if (actionId == AppResources.Ids.aspect_ratio_center_crop) {
                ratio = AspectRatio.RATIO_CENTER_CROP;
            }
        }
        return ratio;
    }

    /**
     * The mirror state is the sign of the surface's scaleX, as the flip toggle sets it. Without a
     * surface the video counts as not mirrored.
     */
    private static boolean isVideoMirrored(PlayerContext2 playerContext) {
        boolean result = false;
        if (playerContext != null) {
            View view = playerContext.getSurfaceView();
            if (view != null) {
                result = view.getScaleX() < 0;
            }
        }
        return result;
    }

    /**
     * Requires API 17 or higher, a device model that isHuaweiP7 rejects, and a player that is not
     * currently playing. playerContext must be non-null.
     */
    private static boolean canFlipVideo(PlayerContext2 playerContext) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                !isHuaweiP7() && !playerContext.isPlayingVideo();
    }

    private static boolean isHuaweiP7() {
        // Lower-cases Build.MODEL with Locale.ROOT, so the substring test doesn't depend on the
        // device language. A null model gives false.
        return Build.MODEL != null && Build.MODEL.toLowerCase(Locale.ROOT).contains("huawei p7");
    }

    /**
     * Used by enterEditMode and exitEditMode as a guard before touching any view.
     */
    private PlayerParams getParams() {
        return host.getPlayerParams();
    }


    @Keep
    private static class ReportInfo {
        public int background;
        public int mirror;
        public int feedback;
        public int playspeed;
        public int timer;
        public int playmethod;
        public int ratio;
    }
}
