/*
 * Hosts the video editor: once storage permission is granted it starts the streaming SDK and the
 * editor singletons, restores or creates the current EditVideoInfo, builds the clip list (from
 * draft frames or asynchronously from the selected videos), creates the timeline on the LiveWindow
 * and shows VideoPreviewFragment in the bottom layout. Each editing panel is swapped into that
 * bottom layout by tag through switchFragment, which covers the live window with a screenshot,
 * animates the heights and sets transitioning so switches never overlap. Playback runs through the
 * shared NvsStreamingContext, whose callbacks flip the play button's "play"/"pause" tag and
 * forward to the one registered PlaybackListener. Capture-step background music is resolved to a
 * URL, downloaded and turned into a pending MusicInsertTask that runs once the preview is visible.
 * The alive flag gates every delayed, asynchronous and SDK callback after onDestroy.
 */
package com.bilibili.studio.videoeditor;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.NetworkMonitor;
import app.player.ToastHelper;
import app.player.RemoteConfig;
import app.player.BarUtils;
import app.player.EventBus3;
import app.player.EditVideoManager;
import app.player.PlaybackListener;
import app.player.EditVideoDraftHelper;
import app.player.EditTask;
import app.player.EditDataManager;
import app.player.EditVideoThemeFragment;
import com.bilibili.studio.videoeditor.picker.event.EventVideoChooseFinish;
import app.player.PlaybackListener2;
import app.player.ClipFrameUtils;
import app.player.VideoUtils;
import app.player.FrameImageLoader;
import app.player.DownloadReporter2;
import app.player.MaterialRequests;
import app.player.VideoTypeSwitchView;
import app.player.CommonReportParams;
import app.player.ErrorDialogs;
import app.player.Transform2DFxHelper;
import app.player.RatioUtils;
import com.bilibili.lib.router.Router;
import app.player.EditUtils;
import app.player.ErrorReporter2;
import app.player.GuideBubbleHelper;
import app.player.ScreenUtils3;

import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BClipDraft;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmDynamic;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;
import com.bilibili.studio.videoeditor.common.intent.IntentDataKeeper;
import com.bilibili.studio.videoeditor.download.TaskDownloadEntity;
import com.bilibili.studio.videoeditor.download.TaskDownloadManager;
import com.bilibili.studio.videoeditor.download.TaskDownloadListenerAdapter;
import com.bilibili.studio.videoeditor.editor.EditLauncher;
import com.bilibili.studio.videoeditor.editor.EditorProvider;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoTimeControl;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.bilibili.studio.videoeditor.editor.filter.view.EditFilterFragment;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.sticker.EditStickerItemProvider;
import com.bilibili.studio.videoeditor.editor.sticker.EditVideoStickerFragment;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeManager;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.ms.MeicamSdkLoader;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.music.MusicInfoUtils;
import com.bilibili.studio.videoeditor.ms.music.MusicInsertTask;
import com.bilibili.studio.videoeditor.ms.picture.PictureRatioFragment2;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.bilibili.studio.videoeditor.widgets.EditorSlideView;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * Implements PlaybackListener2 so panels can drive playback through onPlay, onPause2 and onSeek
 * without holding the streaming context themselves.
 */
public class VideoEditActivity extends BaseAppCompatActivity implements PlaybackListener2 {
    /**
     * Computed once when the class loads; animateSwitch scales the top bar's height between 0 and
     * this value.
     */
    public static final int topBarHeight = VideoUtils.dpToPx(48);
    RelativeLayout bottomLayout;
    TextView nextButton;
    RelativeLayout liveWindowContainer;
    LiveWindow liveWindow;
    private RelativeLayout topBarLayout;
    private ImageButton playButton;
    private NvsStreamingController timelineHelper;
    RelativeLayout fatherLayout;
    private ImageView frontImage;
    private CaptionRect captionRect;
    /**
     * Created in initEditor and then used for error dialogs, EditVideoManager.init and
     * restoreCustomAction; it stays null until initEditor runs, which muteAllVolumes checks.
     */
    private WeakReference<VideoEditActivity> weakSelf;
    private EditorSlideView slideView;
    private RelativeLayout fragmentTopBar;

    /**
     * Set true only after the timeline is created and the edit info applied in loadClips; onCreate
     * resets it before anything else runs.
     */
    private boolean timelineReady = false;
    EventBus3.Subscription2 busSubscription;
    /**
     * True from initEditor until onDestroy; SDK callbacks, postDelayed runnables, the async clip
     * build, the bgm API's isCancel and the retry dialog all check it, so nothing touches views
     * after destruction.
     */
    private boolean alive;
    VideoPreviewFragment previewFragment;
    public EditVideoInfo editVideoInfo;
    /**
     * Lets only one panel switch run at a time: switchFragment, showClipEdit and hideClipEdit
     * return early while it is set, and it is cleared only when the final animation step or commit
     * callback of the running switch completes.
     */
    private boolean transitioning;
    /**
     * Read from the "return_edit_data" intent extra; when true, Next hands the result back through
     * setResult and finishes, instead of calling the registered EditCallback.
     */
    private boolean returnEditData;
    /**
     * True only when EditCaller reports the caller "small_video"; updateSwitchVisibility does
     * nothing otherwise.
     */
    private boolean smallVideo;
    private TextView draftMenu;

    /**
     * Debounce for the Next button: set on a click, cleared 5000 ms later or in onResume, so
     * repeated taps within that window are ignored.
     */
    private boolean nextClicking = false;

    /**
     * The single receiver of playback events; switchToPreview points it at the preview fragment,
     * and the callbacks below skip it when null.
     */
    private PlaybackListener playStatusListener;

    private ImageView pictureIcon;
    private ImageView faqIcon;
    /**
     * Taken from remote config in initViews; an empty value hides the FAQ icon, and the click
     * handler only opens it when non-empty.
     */
    private String faqUrl;

    /**
     * Music insert built when a bgm download finishes while no unconfirmed music panel is open;
     * applyMusicTask runs it when the preview is visible or when the UI returns to the preview,
     * and applyMusicTask and resetMusicState both null it.
     */
    @Nullable
    private MusicInsertTask pendingMusicTask;
    /**
     * Gains saved by muteAllVolumes in a fixed order: every video track, then every audio track,
     * then the theme music; restoreVolumeGains reads them back in that order and nulls the list,
     * and null means nothing is muted. Example: 1 video track and 2 audio tracks give 4 entries,
     * with theme music at index 3.
     */
    private ArrayList<NvsVolume> volumeGains;
    /**
     * The places (in STORAGE_PERMISSIONS) of the storage permissions that the user refused at the
     * start.
     */
    private final List<Integer> paramIndexList = new ArrayList<>();

    /**
     * Non-null while a bgm load is in progress; it holds a single BMusic at index 0 whose hint
     * text the preview shows. downloadBgm stops if this has been cleared while the URL request was
     * in flight.
     */
    public EditorMusicInfo editorMusicInfo;
    /**
     * Non-null from the moment a download is queued until it finishes or fails; while set,
     * hasDownloadTask blocks Next.
     */
    public TaskDownloadEntity downloadTask;
    /**
     * Set only when the capture-step bgm is loaded automatically, so applyMusicTask reports that
     * case once and then clears it.
     */
    private boolean bgmPlayPending;

    /**
     * Forwards each position tick as onSeek to the current listener, and only while the activity
     * is alive.
     */
    private final NvsStreamingContext.PlaybackCallback2 positionCallback = new NvsStreamingContext.PlaybackCallback2() {
        @Override
        public void onPlaybackTimelinePosition(NvsTimeline timeline, long position) {
            if (alive && playStatusListener != null) {
                playStatusListener.onSeek(position);
            }
        }
    };

    /**
     * On stop or end of stream the button goes back to its play icon before the listener is told;
     * preloading completion is ignored.
     */
    private final NvsStreamingContext.PlaybackCallback stateCallback = new NvsStreamingContext.PlaybackCallback() {
        @Override
        public void onPlaybackStopped(NvsTimeline timeline) {
            if (alive) {
                showPlayState();
                if (playStatusListener != null) playStatusListener.onPlaybackStop();
            }
        }

        @Override
        public void onPlaybackPreloadingCompletion(NvsTimeline timeline) {
        }

        @Override
        public void onPlaybackEOF(NvsTimeline timeline) {
            if (alive) {
                showPlayState();
                if (playStatusListener != null) {
                    playStatusListener.onEnd();
                }
            }
        }
    };

    /**
     * Depth first: each fragment's children are removed before the fragment itself, and
     * commitNowAllowingStateLoss removes them synchronously. It runs only when restoring from
     * saved state, so the framework's restored fragments are gone before the editor adds its own
     * panels again.
     */
    private void removeFragments(FragmentManager fragmentManager) {

        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            List<Fragment> childFragments = fragment.getChildFragmentManager()
                    .getFragments();
            if (childFragments.size() > 0) {
                removeFragments(fragment.getChildFragmentManager());
            }
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate so every new instance starts with the timeline marked not
        // ready.
        timelineReady = false;
        super.onCreate(savedInstanceState);
        BLog.e(VideoEditActivity.class.getSimpleName(), "onCreate start");
        // With storage permission the editor starts right away; otherwise request code 17 is sent
        // and initEditor waits for onRequestPermissionsResult, which passes a null state.
        if (PermissionHelper.hasPermissions(this, PermissionHelper.STORAGE_PERMISSIONS)) {
            initEditor(savedInstanceState);
        } else {
            int requestCode = 17;
            // Records into paramIndexList the positions of the storage permissions being asked for
            // under this request code.
            PermissionHelper.markRequested(requestCode, PermissionHelper.STORAGE_PERMISSIONS, paramIndexList);
            PermissionHelper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, requestCode, EditorResources.Str.video_editor_permission_storage);
        }
        BLog.e(VideoEditActivity.class.getSimpleName(), "onCreate end");
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        removeShadeView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. When it is granted and playButton is still null,
        // initEditor has not run yet, so it is started exactly once.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (playButton == null) {
                    initEditor(null);
                }
            } else {
                // On refusal a non-cancelable dialog offers only a button that opens the system
                // settings screen and then finishes the activity.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(EditorResources.Str.video_editor_permission_storage_deny_go_setting)
                        .setPositiveButton(EditorResources.Str.video_editor_go_setting_tip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }
    }

    //权限处理后要做的逻辑
    private void initEditor(Bundle savedInstanceState) {
        // A non-null state means the framework restored fragments; removing them keeps the new
        // preview and panels from stacking on old instances.
        if (savedInstanceState != null) {
            removeFragments(getSupportFragmentManager());
        }

        // Must be set before restoreCustomAction, which reads weakSelf to hand the activity to a
        // restored callback.
        weakSelf = new WeakReference<>(this);
        PermissionHelper.init(this);

        alive = true;

        // If SDK loading fails, an error dialog is shown and the method returns before any views,
        // timeline or callbacks are set up. A native link failure shows the unsupported-CPU
        // message, and a null context shows the upgrade message.
        try {
            MeicamSdkLoader.initSdk(this.getApplicationContext());
        } catch (UnsatisfiedLinkError e) {
            ErrorDialogs.showError(this, EditorResources.Str.video_edit_failed_dlg_msg_cpu_not_supported);
            BLog.e(VideoEditActivity.class.getSimpleName(), "onCreate start ms init sdk error: " + e.getLocalizedMessage());
            return;
        } catch (NullPointerException e) {
            ErrorDialogs.showError(this, EditorResources.Str.video_edit_failed_dlg_msg_need_upgrade);
            BLog.e(VideoEditActivity.class.getSimpleName(), "onCreate start ms init sdk nvsStreamingContext null");
            return;
        }
        final NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        // Runs before initViews and initTimeline so a callback restored from saved state is in
        // place before any Next click can reach it.
        restoreCustomAction(savedInstanceState);
        // Views must exist before initTimeline, because loadClips and createTimeline draw into
        // liveWindow.
        initViews();

        EditorResourceUtil.initCacheDirs(this.getApplicationContext());
        // Passes the activity itself to the editor manager; finish releases it, and showFilter
        // initializes it again if it is gone.
        EditVideoManager.init(streamingContext, weakSelf.get());
        EditorProvider.init(this.getApplicationContext());
        EditStickerItemProvider.initialize(this.getApplicationContext());
        EditThemeManager.init(this.getApplicationContext());
        // Restores or creates the edit info and starts loading clips; initDraftMenu must come
        // after it because it checks editVideoInfo.
        initTimeline(savedInstanceState);
        initDraftMenu();
        TaskDownloadManager.init();
        smallVideo = "small_video".equals(EditCaller.getInstance().getCaller());
        // Any EventVideoChooseFinish posted on the bus finishes this editor; onDestroy
        // unsubscribes.
        busSubscription = EventBus3.getInstance().subscribe(EventVideoChooseFinish.class, new EventBus3.Subscriber2<EventVideoChooseFinish>() {
            @Override
            public void onBusEvent(EventVideoChooseFinish busEvent) {
                finish();
            }
        });
        returnEditData = getIntent().getBooleanExtra("return_edit_data", false);

        VideoEditManager.getInstance().init(this.getApplicationContext());
        // Installs both callbacks on the shared context; playTimelineRange installs them again
        // before every playback.
        streamingContext.setPlaybackCallback(stateCallback);
        streamingContext.setPlaybackCallback2(positionCallback);
    }

    private void initViews() {
        // Notch adjustment is applied before setContentView so the layout is inflated with the
        // adjusted window.
        if (BarUtils.isNotchWindow(getWindow())){
            BarUtils.adjustNotch(getWindow());
        }
        setContentView(EditorResources.LayoutRes2.bili_app_activity_upper_editor_video_edit);
        topBarLayout = (RelativeLayout) findViewById(EditorResources.IdRes2.rl_top_bar);
        ImageView backButton = (ImageView) findViewById(EditorResources.IdRes2.iv_back);
        // The back arrow goes through onBackPressed, so it shows the same discard confirmation as
        // the system back key.
        backButton.setOnClickListener(v -> onBackPressed());

        fatherLayout = (RelativeLayout) findViewById(EditorResources.IdRes2.father);
        liveWindowContainer = (RelativeLayout) findViewById(EditorResources.IdRes2.live_window_container);
        liveWindow = (LiveWindow) findViewById(EditorResources.IdRes2.live_window);
        frontImage = (ImageView) findViewById(EditorResources.IdRes2.ivFront);
        liveWindow.setFillMode(1);
        captionRect = (CaptionRect) findViewById(EditorResources.IdRes2.caption_rect);
        // Needs liveWindow assigned above, since it also installs the tap-to-play listener on it.
        initPlayButton();

        bottomLayout = (RelativeLayout) findViewById(EditorResources.IdRes2.bottom_layout);
        slideView = (EditorSlideView) findViewById(EditorResources.IdRes2.slide_view);
        nextButton = (TextView) findViewById(EditorResources.IdRes2.tv_next);
        // Next is handled by onNextClicked, which debounces taps and checks downloads and size
        // before handing off the edit.
        nextButton.setOnClickListener(v -> onNextClicked());

        faqIcon = (ImageView) findViewById(EditorResources.IdRes2.iv_faq);
        faqIcon.setOnClickListener(v -> {
            // reports 1 only when none of the editing fragments below is open
            boolean show = true;
            // The URL opens first, then one report is sent for each open panel: clip edit 2,
            // filter 3, music 4, record 6. An open caption panel only suppresses the default
            // report, and with several panels open several codes are reported.
            if (!TextUtils.isEmpty(faqUrl)) {
                Router.global().with(VideoEditActivity.this).open(faqUrl);
            }
            if (getClipEditFragment() != null) {
                CommonReportParams.reportFaqClick(2);
                show = false;
            }
            if (getFilterFragment() != null) {
                CommonReportParams.reportFaqClick(3);
                show = false;
            }
            if (getMusicFragment() != null) {
                CommonReportParams.reportFaqClick(4);
                show = false;
            }
            if (getCaptionFragment() != null) {
                show = false;
            }
            if (getRecordFragment() != null) {
                CommonReportParams.reportFaqClick(6);
                show = false;
            }
            if (show) {
                CommonReportParams.reportFaqClick(1);
            }
        });
        // The guide bubble is posted so it runs after the icon has been laid out and can anchor to
        // its position.
        faqUrl = RemoteConfig.getInstance().getString("uper_contribute_faq_url");
        if (!TextUtils.isEmpty(faqUrl)) {
            faqIcon.setVisibility(View.VISIBLE);
            faqIcon.post(() -> {
                GuideBubbleHelper.show(VideoEditActivity.this,
                        faqIcon, EditorResources.Str.video_editor_guide_faq,
                        "key_video_edit_faq", true, -73, -2, 157);
            });
        } else {
            faqIcon.setVisibility(View.GONE);
        }

        pictureIcon = (ImageView) findViewById(EditorResources.IdRes2.iv_picture);
        pictureIcon.setOnClickListener(v -> {
            // While the timeline is not editable, only an error dialog is shown and the ratio
            // panel stays closed.
            if (!timelineHelper.isEditable()) {
                ErrorDialogs.showError(weakSelf.get());
            } else {
                showPictureRatio();
                CommonReportParams.reportRatioClick();
            }
        });
        fragmentTopBar = (RelativeLayout) findViewById(EditorResources.IdRes2.fragment_top_bar);
        TextView menuDraft = (TextView) findViewById(EditorResources.IdRes2.fragment_top_bar_menu_draft);
        // The button in the fragment top bar only forwards to the caption panel's save; with no
        // caption panel open it does nothing.
        menuDraft.setOnClickListener(v -> {
            VideoCaptionFragment fragment = getCaptionFragment();
            if (fragment != null) {
                fragment.onSaveEdit();
            }
        });
    }

    /**
     * Creates the type switch once, finding it later by its view id and centering it in the top
     * bar at 132×23 dp; later calls only change whether the small-video tab is enabled. Each tab
     * writes its contribute type value into the current edit info and confirms the task.
     */
    private void updateSwitchView(boolean visiable) {
        VideoTypeSwitchView view = topBarLayout.findViewById(EditorResources.IdRes2.activity_video_edit_switch_view);
        if (view == null) {
            view = new VideoTypeSwitchView(this);
            view.setId(EditorResources.IdRes2.activity_video_edit_switch_view);
            view.setTabClickListener(new VideoTypeSwitchView.TabClickListener() {
                @Override
                public void onSmallVideoSelected() {
                    EditDataManager.getInstance().getCurrentEditInfo()
                            .setContributeType(9297);
                    EditDataManager.getInstance().confirmCurrentTask();
                }

                @Override
                public void onUgcSelected() {
                    EditDataManager.getInstance().getCurrentEditInfo()
                            .setContributeType(9042);
                    EditDataManager.getInstance().confirmCurrentTask();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils3.dpToPx(this, 132.0f), ScreenUtils3.dpToPx(this, 23.0f));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            topBarLayout.addView(view, params);
        }
        view.setSmallVideoEnable(visiable);
    }

    /**
     * The draft button stays at its layout visibility unless canSaveDraft accepts the current
     * info, in which case it is shown.
     */
    private void initDraftMenu() {
        draftMenu = (TextView) findViewById(EditorResources.IdRes2.menu_draft);
        if (EditVideoDraftHelper.canSaveDraft(editVideoInfo)) {
            draftMenu.setVisibility(View.VISIBLE);
        }
        draftMenu.setOnClickListener(v -> saveDraft());
    }

    private void onNextClicked() {
        // A bgm still downloading blocks Next with a toast, so the edit is never handed off
        // without its music.
        if (hasDownloadTask()) {
            ToastHelper.showShort(getApplicationContext(), EditorResources.Str.video_editor_downloading_wait_commit);
            return;
        }
        if (nextClicking) {
            return;
        }
        nextClicking = true;
        // The 5-second window is timed on the play button's message queue; onResume also clears
        // the flag early.
        playButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextClicking = false;
            }
        }, 5000);
        BLog.e(VideoEditActivity.class.getSimpleName(), "onBtnNextClicked start");
        EditVideoInfo info = EditDataManager.getInstance().getCurrentEditInfo();
        // When the timeline is editable but the info reports it cannot be uploaded, the
        // short-duration dialog is shown and nothing else happens.
        boolean duetOnly = timelineHelper.isEditable() && info != null && !info.supportUpload();
        if (duetOnly) {
            EditLauncher.showShortDurationDialog(this);
            return;
        }

        if (info != null) {
            // checkEstimatedSize returning true ends the click here; the size check itself decides
            // what the user sees.
            boolean bigSize = EditLauncher.checkEstimatedSize(this, info);
            if (bigSize) {
                return;
            }
        }

        if (info != null) {

            // Transforms are normalized and the bitrate is copied into the mux settings before
            // either hand-off, so both paths carry the same data. The bitrate comes from the
            // activity's editVideoInfo timeline settings.
            Transform2DFxHelper.normalize(info.getTransform2DFxInfoList());

            info.getMuxInfo(getApplicationContext()).videoBitrate = editVideoInfo.getEditNvsTimelineInfoBase().getVideoBitrate();
        }

        // In result mode the edit goes back to the caller and the activity finishes; otherwise the
        // EditCallback gets the info, and its return value only changes what is logged.
        if (returnEditData) {
            setEditResult();
            finish();
        } else {
            EditCallback callback = VideoEditManager.getInstance().getCallback();
            if (callback != null) {
                if (callback.onEditVideoFinish(info)) {
                    BLog.e(VideoEditActivity.class.getSimpleName(), "onBtnNextClicked use customise action");
                }
            }
            BLog.e(VideoEditActivity.class.getSimpleName(), "onBtnNextClicked end");
        }
    }

    private void setEditResult() {
        // Re-reads the current info so the result reflects the latest confirmed edits. Status is 2
        // when a new video must be muxed, and the muxer is started here; otherwise status is 1 and
        // the first video's path is returned directly. Without mission info, "JUMP_PARAMS" and
        // "edit_bgm_sid" are empty strings.
        editVideoInfo = EditDataManager.getInstance().getCurrentEditInfo();
        final boolean needMakeVideo = editVideoInfo.needMakeVideo();
        final int status = needMakeVideo ? 2 : 1;
        String jumpParams = "";
        String bgmId = "";
        final CaptureSchema.MissionInfo missionInfo = editVideoInfo.getMissionInfo();
        if (missionInfo != null) {
            jumpParams = missionInfo.getJumpParam();
            bgmId = String.valueOf(missionInfo.getBgmId());
        }
        Intent intent = new Intent();
        intent.putExtra("edit_type", status);
        intent.putExtra("edit_bgm_sid", bgmId);
        intent.putExtra("JUMP_PARAMS", jumpParams);
        if (needMakeVideo) {
            Muxer2.getInstance(this.getApplicationContext()).setMuxInfo(editVideoInfo.getMuxInfo(getApplicationContext())).start();
        } else {
            intent.putExtra("edit_video_file", editVideoInfo.getVideoList().get(0).getFilePath());
        }
        // The info is stored through IntentDataKeeper, and the extra carries whatever save returns.
        intent.putExtra("edit_video_info", IntentDataKeeper.Companion.getInstance().putData(this, "edit_video_info", editVideoInfo));
        setResult(RESULT_OK, intent);
    }

    private void initTimeline(Bundle savedInstanceState) {
        // The controller must exist before restoreEditInfo, which may mark it not editable.
        timelineHelper = new NvsStreamingController(this);
        restoreEditInfo(savedInstanceState);

        loadClips();
    }

    private void restoreEditInfo(Bundle savedInstanceState) {
        // Edit info comes from one of three sources, tried in order: saved state, the current
        // task, or a new empty info.
        final EditTask currentTask = EditDataManager.getInstance().getCurrentTask();
        // After process recreation the info is read back under the key onSaveInstanceState wrote
        // and wrapped in a fresh "task_recover" task, so EditDataManager's current task points at
        // it again.
        if (savedInstanceState != null) {
            final EditVideoInfo info = IntentDataKeeper.Companion.getInstance().getData(this, "pref_key_VideoEditActivity_save_state", EditVideoInfo.class);
            if (info != null) {
                final EditTask task = new EditTask("task_recover");
                task.setEditVideoInfo(info);
                EditDataManager.getInstance().setCurrentTask(task);
                editVideoInfo = info;
                BLog.e(VideoEditActivity.class.getSimpleName(), "video edit data recover from saved instance");
            }
        } else if (currentTask != null) {
            editVideoInfo = currentTask.getEditVideoInfo();
            if (editVideoInfo != null) {
                // Music chosen at capture is converted into editor music and marks the info as
                // edited; a null conversion leaves the info unchanged.
                EditorMusicInfo info = EditDataConverter.convertBMusic(editVideoInfo.getCaptureBMusic());
                if (info != null) {
                    editVideoInfo.setEditorMusicInfo(info);
                    editVideoInfo.setIsEdited(true);
                    CommonReportParams.reportMusicH5Download();
                }
            }
        }

        // With nothing to restore, an empty info is installed as the current task and editing is
        // disabled, so later code still has a non-null editVideoInfo.
        if (editVideoInfo == null) {
            editVideoInfo = new EditVideoInfo();
            final EditTask task = new EditTask("task_edit_info_null");
            task.setEditVideoInfo(editVideoInfo);
            EditDataManager.getInstance().setCurrentTask(task);
            timelineHelper.setEditable(false);
            BLog.e(VideoEditActivity.class.getSimpleName(), "create new edit video info");
        }

        // An info that fails prepare also disables editing, although the timeline still gets
        // created.
        if (!editVideoInfo.prepare()) {
            timelineHelper.setEditable(false);
        }

    }

    private void loadClips() {
        // Clips that already carry frames come from a draft and are built synchronously; only the
        // first clip's frames are checked.
        List<BClip> lists = editVideoInfo.getBClipList();
        if (!EditUtils.isListEmpty(lists) && EditUtils.isListNotEmpty(lists.get(0).getFramesInClip())) {  //草稿箱逻辑只取第一个Bclip的Frames
            //根据草稿箱加载
            liveWindow.setVisibility(View.INVISIBLE);
            createEditTimeline();
            applyEditInfo();
            timelineReady = true;
            showPreview();
        } else {
            //编辑初次创建数据
            final ClipFrameUtils util = new ClipFrameUtils(null, editVideoInfo.getSingleSelectVideoList());
            util.buildClipsAsync(new ClipFrameUtils.ClipsListener() {
                @Override
                public void onClipsReady(List<BClip> clips) {
                    // The build may finish after onDestroy; the alive check keeps it from touching
                    // released views or the controller.
                    if (!alive) {
                        return;
                    }
                    // Any failure (no clips, or a first clip without a path) shows an error,
                    // disables editing and still shows the preview so the bottom panel is
                    // populated.
                    if (clips != null && clips.size() != 0) {
                        BClip bClip = clips.get(0);
                        if (bClip != null && !TextUtils.isEmpty(bClip.videoPath)) {
                            // Draft entries drive the result, in draft order: every built clip
                            // whose path matches an entry is cloned and takes that entry's id,
                            // rate, trims, rotation and source. Two entries for the same file
                            // therefore give two independent clones.
                            if (!EditUtils.isListEmpty(editVideoInfo.getBClipDraftList())) {  //加载草稿箱数据
                                List<BClip> mTmpClipsList = new ArrayList<>();
                                for (BClipDraft bClipDraft : editVideoInfo.getBClipDraftList()) {
                                    for (BClip bClipTemp : clips) {
                                        if (!TextUtils.isEmpty(bClipTemp.videoPath) && bClipTemp.videoPath.equals(bClipDraft.getFilePath())) {
                                            BClip bClipNew = bClipTemp.clone();
                                            bClipNew.id = bClipDraft.getId();
                                            bClipNew.playRate = bClipDraft.getPlayRate();
                                            bClipNew.startTime = bClipDraft.getTrimIn();
                                            bClipNew.endTime = bClipDraft.getTrimOut();
                                            bClipNew.setRotation(bClipDraft.getRotation());
                                            bClipNew.setBizFrom(bClipDraft.getBizFrom());
                                            mTmpClipsList.add(bClipNew);
                                        }
                                    }
                                }
                                //构建切下的片段的入点出点
                                long startTime = 0;
                                // Clips are laid end to end using their speed-adjusted duration.
                                // Example: durations 3 s and 2 s give [0, 3 s] and [3 s, 5 s].
                                for (BClip bClipNew : mTmpClipsList) {
                                    bClipNew.setInPoint(startTime);
                                    bClipNew.setOutPoint(startTime + bClipNew.getDuration(true));
                                    startTime = bClipNew.getOutPoint();
                                }

                                // Thumbnails are recomputed for the new list before it replaces
                                // the clip list in the edit info.
                                ClipFrameUtils.updateFrames(mTmpClipsList, ClipFrameUtils.frameWidth);
                                editVideoInfo.getEditVideoClip().setBClipList(mTmpClipsList);
                            } else {
                                //重新编辑上一次数据，恢复倍速 case
                                for (int i = 0; i < clips.size(); i++) {
                                    BClip bClipTemp = clips.get(i);
                                    for (int j = 0; j < editVideoInfo.getSelectVideoList().size(); j++) {
                                        if (bClipTemp.videoPath.equals(editVideoInfo.getSelectVideoList().get(j).videoPath)) {
                                            bClipTemp.playRate = editVideoInfo.getSelectVideoList().get(j).playRate;
                                            bClipTemp.setBizFrom(editVideoInfo.getSelectVideoList().get(j).bizFrom);
                                        }
                                    }
                                }
                                editVideoInfo.getEditVideoClip().setBClipList(clips);
                            }

                            // The window stays hidden until showPreview's delayed step has fitted
                            // it to the video size.
                            liveWindow.setVisibility(View.INVISIBLE);
                            createEditTimeline();
                            applyEditInfo();
                            timelineReady = true;
                            showPreview();
                        } else {
                            ErrorDialogs.showError(weakSelf.get());
                            timelineHelper.setEditable(false);
                            showPreview();
                        }
                    } else {
                        ErrorDialogs.showError(weakSelf.get());
                        timelineHelper.setEditable(false);
                        showPreview();
                    }

                }
            });
        }
    }

    public RelativeLayout getLiveWindowContainer() {
        return liveWindowContainer;
    }

    public boolean isTimelineReady() {
        return timelineReady;
    }

    /**
     * Builds the timeline from the activity's own edit info and its timeline settings.
     */
    public boolean createEditTimeline() {
        return createTimelineFor(editVideoInfo.getEditNvsTimelineInfoBase());
    }

    /**
     * Rebuilds the timeline content from editVideoInfo on the existing controller, with the same
     * flag createTimeline passes.
     */
    private void applyEditInfo() {
        timelineHelper.buildTimeline(editVideoInfo, true);
    }

    public boolean createTimelineFor(EditNvsTimelineInfoBase nvsTimelineInfo) {
        return createTimeline(nvsTimelineInfo, timelineHelper, editVideoInfo);
    }

    public boolean createTimeline(EditNvsTimelineInfoBase nvsTimelineInfo, NvsStreamingController streamingController,
                                  final EditVideoInfo editVideoInfo) {
        // The window is sized to the video aspect before prepare, so the controller attaches to a
        // correctly shaped view.
        updateVideoSize(nvsTimelineInfo.getVideoSize());
        boolean ret = streamingController.prepare(liveWindow, nvsTimelineInfo);
        BLog.e(VideoEditActivity.class.getSimpleName(), "create timeline ret:" + ret);
        // The timeline is built only when editing is allowed, the info exists and prepare
        // succeeded; any other case shows an error and returns false.
        if (streamingController.isEditable() && editVideoInfo != null && ret) {
            streamingController.buildTimeline(editVideoInfo, true);
        } else {
            ErrorDialogs.showError(weakSelf.get());
            ret = false;
        }
        return ret;
    }

    /*
    ***************************************************************************************************************************************
    * 生命周期                                                                                                                               *
    ***************************************************************************************************************************************
    */

    private void saveDraft() {
        // Playback is paused before the draft is written, then the current info is saved with the
        // live timeline and the save is reported.
        BLog.e(VideoEditActivity.class.getSimpleName(), "on save draft clicked");
        EditVideoInfo info = EditDataManager.getInstance().getCurrentEditInfo();
        if (timelineHelper.isPlaying()) {
            pausePlayback();
        }
        EditVideoDraftHelper.saveDraft(getApplicationContext(), info, getTimeline());
        CommonReportParams.reportClipDraftSaveClick(1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current info goes to IntentDataKeeper under the key restoreEditInfo reads; only the
        // callback's class name goes into the bundle, and restoreCustomAction rebuilds it with a
        // no-argument constructor.
        super.onSaveInstanceState(outState);
        BLog.e(VideoEditActivity.class.getSimpleName(), "onSaveInstanceState");
        EditVideoInfo info = EditDataManager.getInstance().getCurrentEditInfo();
        if (info != null) {
            IntentDataKeeper.Companion.getInstance().putData(this, "pref_key_VideoEditActivity_save_state", info);
        }
        if (VideoEditManager.getInstance().getCallback() != null) {
            outState.putString("edit_customize", VideoEditManager.getInstance().getCallback().getClass().getName());
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the bus event and the back dialog, clears the callback and
        // releases the editor manager.
        super.finish();
        VideoEditManager.getInstance().setCallback(null);
        EditVideoManager.release();
    }

    @Override
    protected void onDestroy() {
        BLog.e(VideoEditActivity.class.getSimpleName(), "onDestroy");
        // Cleared first so pending runnables and SDK callbacks arriving during teardown do
        // nothing.
        alive = false;
        if (busSubscription != null) {
            busSubscription.unsubscribe();
        }
        if (timelineHelper != null) {
            timelineHelper.release();
        }
        // Cancels any queued bgm download and drops the pending music before frame caches and
        // loaders are released.
        resetMusicState();
        FrameImageLoader.release();
        ClipFrameUtils.clearCache();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Asks whether to discard the edit; cancel just dismisses, and the dialog can be cancelled
        // by touch or back.
        new AlertDialog.Builder(this)
                .setMessage("你确定放弃视频编辑吗？")
                .setCancelable(true)
                .setNegativeButton("取消", null)
                .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On discard, reports the return, stops the shared streaming context,
                        // stops any active recording and releases the controller before finishing.
                        CommonReportParams.reportReturn();
                        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
                        if (streamingContext != null) {
                            streamingContext.stop();
                        }
                        clearRecordResource();
                        if (timelineHelper != null) {
                            timelineHelper.release();
                        }
                        dialog.dismiss();
                        finish();
                    }
                }).create()
                .show();
    }

    /*
    ***************************************************************************************************************************************
    * fragment管理                                                                                                                           *
    ***************************************************************************************************************************************
    */
    private void showPreview() {
        // Sets the ratio icon, lets the bottom layout wrap again and confirms the current task
        // before opening a new one for the preview.
        updateCoverImage();
        bottomLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
        EditDataManager.getInstance().confirmAndStartNewTask();
        previewFragment = new VideoPreviewFragment();
        // Replaces whatever occupies the bottom layout with a fresh preview. 100 ms after the
        // commit, the window is shown, fitted and background music loaded, but only if the
        // activity is alive and the fragment's info carries timeline settings.
        getSupportFragmentManager().beginTransaction()
                .replace(EditorResources.IdRes2.bottom_layout, previewFragment, "VideoPreviewFragment")
                .runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        liveWindow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (alive && previewFragment.editVideoInfo != null && previewFragment.editVideoInfo.getEditNvsTimelineInfoBase() != null) {
                                    liveWindow.setVisibility(View.VISIBLE);
                                    updateVideoSize(previewFragment.editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize());
                                    autoPlayBgm();
                                }
                            }
                        }, 100);
                    }
                })
                .commitAllowingStateLoss();
    }

    private void autoPlayBgm() {
        // Runs only for capture music that needs downloading. The capture music is cleared from
        // the info so a later preview does not load it again; the music starts at timeline 0 and
        // plays from its trimIn.
        if (hasDownloadableBgm(previewFragment.editVideoInfo)) {
            Bgm bgm = toBgm(previewFragment.editVideoInfo.getCaptureBMusic());
            long inPoint = previewFragment.editVideoInfo.getCaptureBMusic().trimIn;
            long timePoint = 0;
            previewFragment.editVideoInfo.setCaptureBMusic(null);
            bgmPlayPending = true;
            loadBgm(bgm, timePoint, inPoint);
        }
    }

    private boolean hasDownloadableBgm(EditVideoInfo info) {
        // True only for music with a non-zero sid and no local file. Example: sid 0 gives false,
        // and so does a set localPath.
        boolean hasMusic = false;
        if (info != null) {
            final BMusic music = info.getCaptureBMusic();
            if (music != null && music.bgmSid != 0 && TextUtils.isEmpty(music.localPath)) {
                hasMusic = true;
            }
        }
        return hasMusic;
    }

    private Bgm toBgm(BMusic bMusic) {
        // Prefers a clone of the attached Bgm; otherwise builds one from sid and name with no play
        // URL, which makes loadBgm fetch it. A null input gives null.
        return bMusic != null ? bMusic.bgm != null ? bMusic.bgm.clone() : new Bgm(bMusic.bgmSid, bMusic.musicName, null) : null;
    }

    public void loadBgm(@NotNull final Bgm bgm, final long timePoint_ms, final long inPoint_ms) {
        // Called first so the preview shows the downloading hint while the URL is resolved. The
        // timeline point is what becomes the BMusic inPoint.
        prepareBgmInfo(bgm, timePoint_ms);
        if (TextUtils.isEmpty(bgm.playurl)) {
            // Without a play URL, the first CDN address from the API is used. A response without
            // CDN entries starts nothing, while an error goes to the failure path; the request is
            // cancelled once the activity is no longer alive.
            MaterialRequests.fetchBgmDynamicForSong(getApplicationContext(), bgm.sid, new ApiCallback<BgmDynamic>() {
                @Override
                public boolean isCancel() {
                    return !alive;
                }

                @Override
                public void onDataSuccess(@Nullable BgmDynamic data) {
                    if (data != null && data.cdns != null && data.cdns.size() > 0) {
                        bgm.playurl = data.cdns.get(0);
                        downloadBgm(bgm, timePoint_ms, inPoint_ms);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    BLog.e(VideoEditActivity.class.getSimpleName(), "get bgm download url failed ,error message : " + t.getMessage());
                    onBgmDownloadFailed(bgm, timePoint_ms, inPoint_ms);
                }
            });
        } else {
            downloadBgm(bgm, timePoint_ms, inPoint_ms);
        }
    }

    private void downloadBgm(final Bgm bgm, final long timePoint_ms, final long inPoint_ms) {
        // If the music state was reset while the URL was being fetched, the preview is refreshed
        // and no download starts.
        if (editorMusicInfo == null) {
            resetMusicState();
            refreshPreview();
            return;
        }
        File musicDir = MusicInfoUtils.getMusicDir(getApplicationContext());
        if (musicDir == null) {
            ToastHelper.showShort(getApplicationContext(), EditorResources.Str.video_editor_not_found_storage_path);
            return;
        }
        // Saves as "<bgm name>.mp3" under the music directory; the task id is the current time in
        // milliseconds and is also the key the listener is registered under.
        final String musicPath = musicDir.getAbsolutePath() + File.separator;
        final String fileName = bgm.name + ".mp3";
        downloadTask = new TaskDownloadEntity.Builder()
                .url(bgm.playurl)
                .filePath(musicPath)
                .fileName(fileName)
                .taskId(System.currentTimeMillis())
                .build();

        TaskDownloadManager.addTask(downloadTask);
        TaskDownloadManager.addListener(downloadTask.taskId, new TaskDownloadListenerAdapter() {
            @Override
            public void onProgress(long taskId, float progress, long offset, long total, int status) {
                // Progress updates go to the music panel (state 3) only while it is attached.
                BgmEditFragment fragment = getMusicFragment();
                if (fragment != null && fragment.isAdded()) {
                    fragment.onDownloadStateChanged(3, status, timePoint_ms, bgm, musicPath, fileName);
                }
            }

            @Override
            public void onFinish(long taskId, String savePath, String saveName) {
                // On success the task is cleared first, so Next is unblocked. An attached,
                // unconfirmed music panel receives the file (state 5); otherwise an insert task is
                // built and runs now if the preview is visible, or later from applyMusicTask.
                if (downloadTask != null) {
                    DownloadReporter2.reportDone(downloadTask.url, savePath);
                }
                clearBgmTask();
                BgmEditFragment fragment = getMusicFragment();
                if (fragment != null && fragment.isAdded() && !fragment.isConfirmed()) {
                    fragment.onDownloadStateChanged(5, 0, timePoint_ms, bgm, savePath, saveName);
                } else {
                    pendingMusicTask = MusicInfoUtils.createMusicInsertTask(VideoEditActivity.this, bgm, savePath, saveName, timePoint_ms, inPoint_ms);
                    if (getPreviewFragment() != null && getPreviewFragment().isVisible()) {
                        applyMusicTask();
                    }
                }
            }

            @Override
            public void onError(long taskId, String error, long offset, long total) {
                // Failure is reported with no path and clears downloadTask so Next is unblocked;
                // the panel gets state 6 and the retry dialog follows.
                if (downloadTask != null) {
                    DownloadReporter2.reportDone(downloadTask.url, null);
                }
                downloadTask = null;
                BgmEditFragment fragment = getMusicFragment();
                if (fragment != null && fragment.isAdded()) {
                    fragment.onDownloadStateChanged(6, 0, timePoint_ms, bgm, musicPath, fileName);
                }
                onBgmDownloadFailed(bgm, timePoint_ms, inPoint_ms);
            }

        });
        // The start mark is recorded before startTask, so the listener's completion report has a
        // matching start.
        if (downloadTask != null) {
            DownloadReporter2.markStart(downloadTask.url);
        }
        TaskDownloadManager.startTask(downloadTask.taskId);

    }

    public void showTransition(int selectedIndex) {
        // Each panel opens under a new EditTask named for it, so its edits can be confirmed or
        // dropped separately from the preview's task.
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_transition"));
        VideoTransitionFragment transitionFragment = VideoTransitionFragment.newInstance(selectedIndex);
        switchFragment(getPreviewFragment(), transitionFragment, "VideoTransitionFragment", null);
    }

    public void showMusic(Bgm bgm, String musicUrl, long selectedSubPosition, long timelinePosition) {
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_music"));
        // The panel gets the bgm, its URL, the chosen sub-position and the timeline position; a
        // download finishing while it is open and unconfirmed is delivered to it.
        BgmEditFragment musicFragment = BgmEditFragment.newInstance(bgm, musicUrl, selectedSubPosition, timelinePosition);
        switchFragment(getPreviewFragment(), musicFragment, "VideoMusicFragment", null);
    }

    public void backToTransition() {
        // Each back-to method first points the preview at the current task's info and seeks it,
        // then switches backward, which removes the panel once the animation ends.
        resetPreview();
        VideoTransitionFragment transitionFragment = getTransitionFragment();
        if (transitionFragment != null) {
            switchFragment(transitionFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    public void backToMusic() {
        resetPreview();
        BgmEditFragment bgmFragment = getMusicFragment();
        if (bgmFragment != null) {
            switchFragment(bgmFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    public void showClipSpeed(int selectedIndex) {
        // The speed panel opens from the clip edit panel, not from the preview.
        ClipSpeedFragment fragment = ClipSpeedFragment.newInstance(selectedIndex);
        switchFragment(getClipEditFragment(), fragment, "ClipSpeedFragment", null);
    }

    public void backToClipSpeed() {
        // The slide view is shown again before returning to clip edit.
        slideView.setVisibility(View.VISIBLE);
        ClipSpeedFragment fragment = getClipSpeedFragment();
        if (fragment != null) {
            switchFragment(fragment, getClipEditFragment(), "ClipEditFragment", true, null);
        }
    }

    public void showPicture() {
        // The picture panel also opens over clip edit; switchFragment hides the top bar for it.
        switchFragment(getClipEditFragment(), PictureEditFragment.newInstance(), "VideoPictureFragment",
                false, null);
    }

    public void backToPicture() {
        slideView.setVisibility(View.VISIBLE);
        PictureEditFragment fragment = getPictureFragment();
        if (fragment != null) {
            switchFragment(fragment, getClipEditFragment(), "ClipEditFragment", true, null);
        }
    }

    public void showPictureRatio() {
        switchFragment(getPreviewFragment(), PictureRatioFragment2.newInstance(), "VideoPictureRatioFragment",
                false, null);
    }

    public void backToPictureRatio() {
        // The preview is already added, so the tag argument is unused here; after the switch the
        // ratio icon is refreshed.
        resetPreview();
        switchFragment(getPictureRatioFragment(), getPreviewFragment(), "VideoPictureRatioFragment", true, new Runnable() {
            @Override
            public void run() {
                updateCoverImage();
            }
        });

    }

    public void showClipEdit(boolean openAdd) {
        // The clip editor is added on top of the preview rather than swapped in through
        // switchFragment: the preview's top view fades to 0.2 alpha over 150 ms, a screenshot
        // covers the window, and transitioning clears when the expand animation ends.
        if (!transitioning) {
            transitioning = true;
            pictureIcon.setVisibility(View.GONE);
            final ClipEditFragment clipFragment = ClipEditFragment.newInstance(openAdd);
            EditDataManager.getInstance().setCurrentTask(new EditTask("task_edit_clip"));
            // Without the preview, its view and its top view, nothing is animated or added.
            if (getPreviewFragment() != null && getPreviewFragment().getView() != null && getPreviewFragment().getTopView() != null) {
                getPreviewFragment().getTopView().animate().alpha(0.2f).setDuration(150).start();
                showScreenshotCover(new Runnable() {
                    @Override
                    public void run() {
                        slideView.setVisibility(View.VISIBLE);
                        getSupportFragmentManager().beginTransaction()
                                .add(EditorResources.IdRes2.bottom_layout, clipFragment, "ClipEditFragment")
                                .commitNowAllowingStateLoss();
                        clipFragment.animateExpand(topBarLayout, bottomLayout, getPreviewFragment().getView(), new Runnable() {
                            @Override
                            public void run() {
                                transitioning = false;
                                hideScreenshotCover(null);
                            }
                        });
                    }
                });

            }
        }
    }

    public void hideClipEdit() {
        if (!transitioning) {
            transitioning = true;
            // The data is refreshed without seeking; the preview's top view goes back to full
            // opacity before the collapse.
            switchToPreview(false);
            final ClipEditFragment clipFragment = getClipEditFragment();
            final VideoPreviewFragment previewFragment = getPreviewFragment();
            if (clipFragment != null && previewFragment != null && previewFragment.getView() != null) {
                previewFragment.getTopView().setAlpha(1);
                showScreenshotCover(new Runnable() {
                    @Override
                    public void run() {
                        slideView.setVisibility(View.GONE);
                        pictureIcon.setVisibility(View.VISIBLE);
                        // After the collapse the preview redraws, the clip fragment is removed,
                        // and transitioning and the cover are cleared only once that removal
                        // commits.
                        clipFragment.animateCollapse(topBarLayout, bottomLayout, getPreviewFragment().getView(), new Runnable() {
                            @Override
                            public void run() {
                                previewFragment.refreshAllViews();
                                getSupportFragmentManager().beginTransaction()
                                        .remove(clipFragment)
                                        .runOnCommit(new Runnable() {
                                            @Override
                                            public void run() {
                                                transitioning = false;
                                                hideScreenshotCover(null);
                                            }
                                        })
                                        .commitAllowingStateLoss();
                            }
                        });
                    }
                });
            }
        }
    }

    public void showFilter(int selectedIndex) {
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_filter"));
        // Playback is stopped first, and the filter panel starts from the current playback
        // position.
        timelineHelper.stop();
        // finish releases the editor manager, so it is initialized again here if it is gone before
        // the edit info and controller are passed to it.
        if (EditVideoManager.getInstance() == null) {
            EditVideoManager.init(NvsStreamingContext.getInstance(), weakSelf.get());
        }
        EditVideoManager.getInstance().setEditInfo(EditDataManager.getInstance().getCurrentEditInfo(), timelineHelper);
        EditFilterFragment filterFragment = new EditFilterFragment(this.getApplicationContext(), selectedIndex, timelineHelper.getCurrentPosition());
        switchFragment(getPreviewFragment(), filterFragment, "edit_filter", null);
    }

    public void backToFilter() {
        // Confirms the filter task and writes a temporary draft of the confirmed info before the
        // preview is reset.
        EditDataManager.getInstance().confirmAndStartNewTask();
        EditVideoInfo editVideoInfo;

        if ((editVideoInfo = EditDataManager.getInstance().getConfirmedEditInfo()) != null) {
            EditVideoDraftHelper.saveTempDraft(getApplicationContext(), editVideoInfo, getTimeline());
        }

        resetPreview();
        EditFilterFragment filterFragment = getFilterFragment();
        if (filterFragment != null) {
            switchFragment(filterFragment, getPreviewFragment(), "edit_filter", true, null);
        }
    }

    private void resetPreview() {
        switchToPreview(true);
    }

    private void switchToPreview(boolean refreshViews) {
        // Refetched by tag because the preview may have been replaced. It receives the current
        // task's info and timeline change, becomes the playback listener, and any pending music is
        // applied.
        previewFragment = getPreviewFragment();
        if (previewFragment != null) {
            previewFragment.setEditVideoInfo(EditDataManager.getInstance().getCurrentTask().getEditVideoInfo());
            previewFragment.notifyTimelineChanged();
            if (refreshViews) {
                previewFragment.seekToCurrent();
            }
            setPlayStatusListener(previewFragment);
            applyMusicTask();
        }
    }

    public void showCaption(CaptionInfo captionInfo ) {
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_caption"));
        final VideoCaptionFragment captionFragment = VideoCaptionFragment.newInstance(captionInfo != null);
        // The draft button in the fragment top bar appears only when the info can be saved as a
        // draft, and backToCaption hides it again.
        int saveDraftVisibility = EditVideoDraftHelper.canSaveDraft(editVideoInfo) ?
                View.VISIBLE : View.GONE;
        fragmentTopBar.setVisibility(saveDraftVisibility);
        // After the switch, the caption box is turned on and redrawn for the new panel.
        switchFragment(getPreviewFragment(), captionFragment, "VideoCaptionFragment", new Runnable() {
            @Override
            public void run() {
                captionRect.setShowRect(true);
                captionFragment.updateDrawRect();
            }
        });
    }

    public void backToCaption() {
        resetPreview();
        fragmentTopBar.setVisibility(View.GONE);
        VideoCaptionFragment captionFragment = getCaptionFragment();
        if (captionFragment != null) {
            switchFragment(captionFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    public void showRecord(RecordInfo recordInfo) {
        // The flag tells the record panel whether an existing recording is being edited rather
        // than a new one created.
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_record"));
        final VideoRecordFragment recordFragment = VideoRecordFragment.newInstance(recordInfo != null);
        switchFragment(getPreviewFragment(), recordFragment, "VideoRecordFragment", null);
    }

    public void backToRecord() {
        resetPreview();
        VideoRecordFragment recordFragment = getRecordFragment();
        if (recordFragment != null) {
            switchFragment(recordFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    public void showSticker(@Nullable EditFxStickerClip fxStickerClip) {
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_sticker"));
        // Stops playback and calls backToSticker first: if a sticker panel is already open, that
        // switch starts and no second panel is created, because getStickerFragment is still
        // non-null.
        timelineHelper.stop();
        backToSticker();
        if (EditDataManager.getInstance().getCurrentEditInfo() != null) {
            if (getStickerFragment() == null) {
                final EditVideoStickerFragment fragment = EditVideoStickerFragment.newInstance(fxStickerClip != null, timelineHelper.getCurrentPosition());
                switchFragment(getPreviewFragment(), fragment, "sticker", new Runnable() {
                    @Override
                    public void run() {
                        captionRect.setShowRect(true);
                        fragment.updateActionButtons();
                    }
                });
            }
        } else {
            BLog.e(VideoEditActivity.class.getSimpleName(), "addStickerFragment failed info null");
        }

    }

    public void backToSticker() {
        resetPreview();
        final EditVideoStickerFragment stickerFragment = getStickerFragment();
        if (stickerFragment != null) {
            switchFragment(stickerFragment, getPreviewFragment(), "VideoPreviewFragment", true, new Runnable() {
                @Override
                public void run() {
                    // Leaving the sticker panel detaches the caption box's touch listener and
                    // hides it.
                    captionRect.setOnCaptionTouchListener(null);
                    captionRect.setVisibility(View.GONE);
                    captionRect.setShowRect(false);
                }
            });
        }
    }

    public void showTheme(int themeIndex, boolean adjust) {
        EditDataManager.getInstance().setCurrentTask(new EditTask("task_theme"));
        // Same pattern as stickers: a theme panel that is already open is switched out instead of
        // duplicated.
        timelineHelper.stop();
        backToTheme();
        if (getThemeFragment() == null) {
            EditVideoThemeFragment editVideoThemeFragment = new EditVideoThemeFragment(adjust);
            switchFragment(getPreviewFragment(), editVideoThemeFragment, "edit_theme", null);
        }
    }

    public void backToTheme() {
        resetPreview();
        final EditVideoThemeFragment themeFragment = getThemeFragment();
        if (themeFragment != null) {
            switchFragment(themeFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }


    public VideoTransitionFragment getTransitionFragment() {
        // Each getter returns null while no fragment with that tag is added; the tags must match
        // the ones passed to switchFragment and to the add in showClipEdit.
        return (VideoTransitionFragment) getSupportFragmentManager().findFragmentByTag("VideoTransitionFragment");
    }

    public VideoCaptionFragment getCaptionFragment() {
        return (VideoCaptionFragment) getSupportFragmentManager().findFragmentByTag("VideoCaptionFragment");
    }

    public VideoRecordFragment getRecordFragment() {
        return (VideoRecordFragment) getSupportFragmentManager().findFragmentByTag("VideoRecordFragment");
    }

    public BgmEditFragment getMusicFragment() {
        return (BgmEditFragment) getSupportFragmentManager().findFragmentByTag("VideoMusicFragment");
    }


    public ClipEditFragment getClipEditFragment() {
        return (ClipEditFragment) getSupportFragmentManager().findFragmentByTag("ClipEditFragment");
    }

    public VideoPreviewFragment getPreviewFragment() {
        return (VideoPreviewFragment) getSupportFragmentManager().findFragmentByTag("VideoPreviewFragment");
    }

    public ClipSpeedFragment getClipSpeedFragment() {
        return (ClipSpeedFragment) getSupportFragmentManager().findFragmentByTag("ClipSpeedFragment");
    }

    public PictureEditFragment getPictureFragment() {
        return (PictureEditFragment) getSupportFragmentManager().findFragmentByTag("VideoPictureFragment");
    }

    public PictureRatioFragment2 getPictureRatioFragment() {
        return (PictureRatioFragment2) getSupportFragmentManager().findFragmentByTag("VideoPictureRatioFragment");
    }


    public EditVideoStickerFragment getStickerFragment() {
        return (EditVideoStickerFragment) getSupportFragmentManager().findFragmentByTag("sticker");
    }

    public EditVideoThemeFragment getThemeFragment() {
        return (EditVideoThemeFragment) getSupportFragmentManager().findFragmentByTag("edit_theme");
    }

    public EditFilterFragment getFilterFragment() {
        return (EditFilterFragment) getSupportFragmentManager().findFragmentByTag("edit_filter");
    }

    /*
    ***************************************************************************************************************************************
    * helper                                                                                                                                *
    ***************************************************************************************************************************************
    */

    public void setLiveWindowEnabled(boolean enabled) {
        liveWindow.setEnabled(enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the Next debounce so the button works right away after returning from another
        // screen.
        nextClicking = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BLog.e(VideoEditActivity.class.getSimpleName(), "onPause");
        // Any active recording is stopped whenever the activity leaves the foreground.
        clearRecordResource();
    }

    private void clearRecordResource() {
        BLog.e(VideoEditActivity.class.getSimpleName(), "clear record resource");
        VideoRecordFragment fragment = getRecordFragment();
        if (fragment != null) {
            fragment.stopRecordingIfActive();
        }
    }

    public void updateSwitchVisibility(long mClipDuration) {
        // Both values are divided by 1,000,000: the boundary by integer division, the clip
        // duration rounded to the nearest whole number. Example: boundary 60,000,000 and clip
        // 60,400,000 give 60 ≤ 60, so the tab is enabled; a clip of 60,600,000 rounds to 61, so it
        // is disabled.
        if (smallVideo) {
            EditVideoTimeControl t = EditDataManager.getInstance().getCurrentTask().getEditVideoInfo().getEditVideoTimeControl();
            if (t != null) {
                long duration = t.getVideoDurationMicrosecondsBoundary() / 1000 / 1000;
                float duration_second = Math.round((mClipDuration * 1.0f / 1000) / 1000);
                updateSwitchView(duration_second <= duration);
            }
        }
    }

    public NvsTimeline getTimeline() {
        return timelineHelper.getTimeline();
    }

    public void showPauseState() {
        // The tag holds the state: "pause" while playing, with a transparent icon, and "play"
        // while stopped, with the play icon; each method only changes it when it is in the
        // opposite state.
        if (playButton.getTag().equals("play")) {
            playButton.setTag("pause");
            playButton.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void showPlayState() {
        if (playButton.getTag().equals("pause")) {
            playButton.setTag("play");
            playButton.setImageResource(EditorResources.DrawableIds.ic_upper_video_play);
        }
    }

    public void setPlayStatusListener(PlaybackListener listener) {
        BLog.e(VideoEditActivity.class.getSimpleName(), "setVideoPlayStatusListener: " + listener);
        this.playStatusListener = listener;
    }

    public void initPlayButton() {
        playButton = (ImageButton) findViewById(EditorResources.IdRes2.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a speed panel is open, starting playback is left to its restorePlayback;
                // otherwise playback starts directly. Pausing always goes through pausePlayback.
                if (playButton.getTag().equals("play")) {
                    ClipSpeedFragment fragment = getClipSpeedFragment();
                    if (fragment != null) {
                        fragment.restorePlayback();
                    } else {
                        startPlayback();
                    }
                } else if (playButton.getTag().equals("pause")) {
                    pausePlayback();
                }
            }
        });

        liveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditVideoStickerFragment stickerFragment = getStickerFragment();
                // Tapping the video toggles playback the same way, except while a sticker panel is
                // open without an editable clip.
                if (stickerFragment == null || stickerFragment.hasEditableClip()) {
                    if (playButton.getTag().equals("play")) {
                        ClipSpeedFragment fragment = getClipSpeedFragment();
                        if (fragment != null) {
                            fragment.restorePlayback();
                        } else {
                            startPlayback();
                        }
                    } else if (playButton.getTag().equals("pause")) {
                        pausePlayback();
                    }
                }
            }
        });
    }

    private void startPlayback() {
        // Does nothing without a timeline or when the engine is already playing.
        if (getTimeline() == null) {
            return;
        }
        final NvsTimeline timeline = getTimeline();
        final NvsStreamingContext context = NvsStreamingContext.getInstance();
        if (context.getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            return;
        }
        showPauseState();
        long currentPos = context.getTimelineCurrentPosition(getTimeline());
        // Within 100,000 µs of the end, playback restarts from 0. Example: duration 10,000,000 and
        // position 9,950,000 differ by 50,000, so it starts at 0.
        if (Math.abs(timeline.getDuration() - currentPos) <= 100 * 1000) {
            currentPos = 0;
        }
        // The listener gets the start position and the start event before the engine begins.
        if (playStatusListener != null) {
            playStatusListener.onProgress(currentPos);
            playStatusListener.onPlaybackStart();
        }
        playTimelineRange(currentPos, timeline.getDuration());
    }

    private void playTimelineRange(long preTimePoint, long nextTimePoint) {
        final NvsTimeline timeline = getTimeline();
        final NvsStreamingContext context = NvsStreamingContext.getInstance();
        // Callbacks are installed again on the shared context so this activity's pair is active
        // for each playback.
        context.setPlaybackCallback(stateCallback);
        context.setPlaybackCallback2(positionCallback);
        context.playbackTimeline(timeline,
                preTimePoint,
                nextTimePoint,
                1,
                true,
                0);
    }

    private void pausePlayback() {
        // The button state, the controller stop and the listener's stop event happen only when a
        // timeline exists.
        if (timelineHelper != null && getTimeline() != null) {
            showPlayState();
            timelineHelper.stop();
            if (playStatusListener != null) {
                playStatusListener.onPlaybackStop();
            }
        }
    }

    @Override
    public void onPlay() {
        startPlayback();
    }

    public void seekPlayback(long startTime, long endTime) {
        // Plays only the given range; the listener is not notified here.
        showPauseState();
        playTimelineRange(startTime, endTime);
    }

    @Override
    public void onPause2() {
        pausePlayback();
    }

    @Override
    public void onSeek(long position) {
        // Converts the position into speed-adjusted time over the clip list and passes both values
        // to the listener.
        long speedtime = EditUtil.toSpeedTime(position, editVideoInfo.getBClipList());
        if (playStatusListener != null) {
            playStatusListener.onRange(position, speedtime);
        }
    }

    /**
     * A voice-over recording ended: the playback it ran with stops.
     */
    public void onRecordFinished() {
        // Stops the playback that ran during the recording.
        pausePlayback();
    }

    public void setButtonEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    public NvsStreamingController getTimelineHelper() {
        return timelineHelper;
    }

    private void switchFragment(final Fragment from, final Fragment to, final String tag,
                                final boolean backward, @Nullable final Runnable onFinish) {
        // Returns without changes if the source panel or its view is missing, the target is null
        // or a switch is already running.
        if (from == null || from.getView() == null || to == null || transitioning) {
            return;
        }
        transitioning = true;
        final boolean updateSv = to instanceof VideoPreviewFragment;
        if (updateSv) {
            captionRect.setShowRect(false);
        }
        // The top bar stays collapsed during any switch into or out of the picture or speed
        // panels.
        final boolean hideTopBar = to instanceof PictureEditFragment ||
                from instanceof PictureEditFragment || to instanceof ClipSpeedFragment || from instanceof ClipSpeedFragment;
        final View fromView = from.getView();
        final int fromHeight = fromView.getHeight();
        // The bottom layout is pinned to the current panel's height so the animation starts from
        // it.
        bottomLayout.getLayoutParams().height = fromHeight;
        bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
        // A target not yet added is attached synchronously so its view exists below; it stays
        // invisible until the first animation phase ends.
        if (!to.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(EditorResources.IdRes2.bottom_layout, to, tag)
                    .commitNowAllowingStateLoss();
        }
        final View toView = to.getView();
        toView.setVisibility(View.INVISIBLE);
        // The preview redraws before it comes back into view, and leaving it hides the ratio icon.
        if (updateSv) {
            getPreviewFragment().refreshAllViews();
        }
        if (from instanceof VideoPreviewFragment) {
            pictureIcon.setVisibility(View.GONE);
        }

        showScreenshotCover(new Runnable() {
            @Override
            public void run() {
                animateSwitch(from, backward, fromView, toView, fromHeight, updateSv, hideTopBar, onFinish);
            }
        });
    }

    private void switchFragment(final Fragment from, final Fragment to, final String tag, @Nullable final Runnable onFinish) {
        switchFragment(from, to, tag, false, onFinish);
    }

    public ValueAnimator createAnimator(long duration,final ValueAnimator.AnimatorUpdateListener listener) {
        // Runs 0 to 1 over the given duration and forwards each frame to the listener; the caller
        // must start it.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        return animator;
    }

    public void updateVideoSize(@Nullable Size videoSize) {
        // Zero width or height is ignored. After the window is fitted into its container, the
        // caption box and cover image take its layout params so the overlays line up with the
        // video.
        if (videoSize == null) {
            return;
        }
        final float width = videoSize.getWidth();
        final float height = videoSize.getHeight();
        if (width != 0 && height != 0) {
            liveWindow.fitToAspect(width, height, liveWindowContainer.getWidth(), liveWindowContainer.getHeight());
            final ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
            captionRect.setLayoutParams(params);
            frontImage.setLayoutParams(params);
        }
    }

    public CaptionRect getCaptionRect() {
        return captionRect;
    }

    public LiveWindow getLiveWindow() {
        return liveWindow;
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    public EditorSlideView getSlideView() {
        return slideView;
    }

    private void restoreCustomAction(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // The class name saved in onSaveInstanceState is instantiated by reflection. Any listed
        // failure is reported, including a missing name (Class.forName throws
        // NullPointerException), and falls back to DefaultEditCallback when the activity is still
        // reachable.
        String customised = savedInstanceState.getString("edit_customize");
        EditCallback callback = null;
        final VideoEditActivity activity = weakSelf.get();
        try {
            callback = (EditCallback) Class.forName(customised).newInstance();
            if (callback != null && activity != null) {
                callback.setContext(activity);
            }
        } catch (ClassNotFoundException e) {
            ErrorReporter2.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
        } catch (InstantiationException e) {
            ErrorReporter2.report(e);
        } catch (NullPointerException e) {
            ErrorReporter2.report(e);
        }

        if (callback == null && activity != null) {
            callback = new DefaultEditCallback(activity);
        }

        VideoEditManager.getInstance().setCallback(callback);
    }

    public void restoreVolumeGains() {
        BLog.e(VideoEditActivity.class.getSimpleName(), "restoreAllVolumeGain getNvsTimeline() is " + getTimeline() + " ; mAllVolumeGains is " + volumeGains);
        // Gains are read back in the order muteAllVolumes stored them: video tracks, then audio
        // tracks, then theme music, with otherIndex counting across all three; the list is then
        // nulled so muting can run again.
        if (getTimeline() != null && volumeGains != null) {
            int otherIndex = -1;
            // video track
            final int videoTrackCount = getTimeline().videoTrackCount();
            for (int i = 0; i < videoTrackCount; i++) {
                otherIndex++;
                NvsVideoTrack videoTrack = getTimeline().getVideoTrackByIndex(i);
                NvsVolume nvsVolume = volumeGains.get(otherIndex);
                videoTrack.setVolumeGain(nvsVolume.leftVolume, nvsVolume.rightVolume);
            }

            // audio track
            final int audioTrackCount = getTimeline().audioTrackCount();
            for (int i = 0; i < audioTrackCount; i++) {
                otherIndex++;
                NvsAudioTrack audioTrack = getTimeline().getAudioTrackByIndex(i);
                NvsVolume nvsVolume = volumeGains.get(otherIndex);
                audioTrack.setVolumeGain(nvsVolume.leftVolume, nvsVolume.rightVolume);
            }

            otherIndex++;
            // timeline bgm
            getTimeline().setThemeMusicVolumeGain(volumeGains.get(otherIndex).leftVolume, volumeGains.get(otherIndex).rightVolume);
            volumeGains = null;
        }
    }

    public void muteAllVolumes() {
        // Runs only while no gains are saved, so a second call cannot overwrite the original gains
        // with zeros.
        if (volumeGains == null && weakSelf != null && getTimeline() != null) {

            volumeGains = new ArrayList<>();
            // video track
            final int videoTrackCount = getTimeline().videoTrackCount();
            for (int i = 0; i < videoTrackCount; i++) {
                NvsVideoTrack videoTrack = getTimeline().getVideoTrackByIndex(i);
                volumeGains.add(videoTrack.getVolumeGain());
                videoTrack.setVolumeGain(0, 0);
            }

            // audio track
            final int audioTrackCount = getTimeline().audioTrackCount();
            for (int i = 0; i < audioTrackCount; i++) {
                NvsAudioTrack audioTrack = getTimeline().getAudioTrackByIndex(i);
                volumeGains.add(audioTrack.getVolumeGain());
                audioTrack.setVolumeGain(0, 0);
            }
            volumeGains.add(getTimeline().getThemeMusicVolumeGain());
            getTimeline().setThemeMusicVolumeGain(0, 0);

            BLog.e(VideoEditActivity.class.getSimpleName(), "closeAllVolumeGain data is " + volumeGains + ";size is " + volumeGains.size());
        }
    }

    public void showScreenshotCover(@Nullable final Runnable onShown) {
        // The window's current frame is shown as a still image; after 100 ms the live window is
        // hidden and the callback runs, unless the activity has been destroyed.
        frontImage.setVisibility(View.VISIBLE);
        frontImage.setImageBitmap(liveWindow.takeScreenshot());
        frontImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alive) {
                    liveWindow.setVisibility(View.INVISIBLE);
                    if (onShown != null) {
                        onShown.run();
                    }
                }
            }
        }, 100);
    }

    public void hideScreenshotCover(@Nullable final Runnable onHidden) {
        // The window is shown first, then after 100 ms the cover is hidden, its screenshot bitmap
        // recycled and the callback run.
        liveWindow.setVisibility(View.VISIBLE);
        liveWindow.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (alive) {
                    frontImage.setVisibility(View.GONE);
                    BitmapDrawable drawable = (BitmapDrawable) frontImage.getDrawable();
                    if (drawable != null && drawable.getBitmap() != null) {
                        drawable.getBitmap().recycle();
                    }
                    frontImage.setImageBitmap(null);
                    if (onHidden != null) {
                        onHidden.run();
                    }
                }
            }
        }, 100);
    }

    public void setTopBarVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE for both the top bar and the play button.
        topBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        playButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void animateSwitch(final Fragment fragment, final boolean backward, final View fromView, final View toView,
                              final int fromHeight, final boolean toPreview, final boolean hideTopBar, @Nullable final Runnable onFinish) {
        // The target is measured before it is shown so its height is known.
        VideoUtils.measureView(toView);
        final int toViewHeight = toView.getMeasuredHeight();
        final int maxHeight = Math.max(fromHeight, toViewHeight);
        final VideoPreviewFragment previewFragment = getPreviewFragment();
        final EditVideoInfo info = previewFragment.editVideoInfo;
        // First phase, 300 ms: the bottom height goes from fromHeight to the target's height, the
        // top bar grows toward topBarHeight on the way to the preview and shrinks otherwise (or
        // stays 0), and the old panel slides down by the larger height. Example: 600 to 400 at
        // value 0.5 gives height 500 and y 300.
        createAnimator(300, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                int extra = (int) (value * (toViewHeight - fromHeight));
                bottomLayout.getLayoutParams().height = fromHeight + extra;
                bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
                if (!hideTopBar) {
                    if (toPreview) {
                        extra = (int) (value * topBarHeight);
                    } else {
                        extra = (int) ((1.0f - value) * topBarHeight);
                    }
                    topBarLayout.getLayoutParams().height = extra;
                    topBarLayout.setLayoutParams(topBarLayout.getLayoutParams());
                } else {
                    topBarLayout.getLayoutParams().height = 0;
                    topBarLayout.setLayoutParams(topBarLayout.getLayoutParams());
                }

                // The video is refitted on every frame because the window's container changes size
                // as the panels animate.
                if (info != null && info.getEditNvsTimelineInfoBase() != null) {
                    updateVideoSize(info.getEditNvsTimelineInfoBase().getVideoSize());
                }
                fromView.setY(maxHeight * value);
                if (value == 1.0f) {
                    fromView.setVisibility(View.GONE);
                    toView.setVisibility(View.VISIBLE);
                    if (toPreview) {
                        if (previewFragment != null) {
                            previewFragment.refreshAllViews();
                        }
                    }
                    // Second phase, 300 ms: the new panel slides up from its own height to 0. At
                    // the end the switch is unlocked, the old panel is removed when going
                    // backward, the preview regains its icon and pending music, the bottom layout
                    // wraps again, and the cover and onFinish run on the next frame.
                    createAnimator(300, new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float value = (float) animation.getAnimatedValue();
                            toView.setY(toViewHeight * (1.0f - value));
                            if (value == 1.0f) {
                                transitioning = false;
                                if (backward) {
                                    getSupportFragmentManager().beginTransaction()
                                            .remove(fragment)
                                            .commitAllowingStateLoss();
                                }
                                if (toPreview) {
                                    pictureIcon.setVisibility(View.VISIBLE);
                                    applyMusicTask();
                                }
                                bottomLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
                                liveWindow.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideScreenshotCover(null);
                                        if (onFinish != null) {
                                            onFinish.run();
                                        }
                                    }
                                });
                            }

                        }
                    }).start();
                }
            }
        }).start();
    }


    private void clearBgmTask() {
        // Clears the music state and the download marker together, which unblocks Next.
        editorMusicInfo = null;
        downloadTask = null;
    }

    private void prepareBgmInfo(Bgm bgm, long inPoint) {
        // The first call creates a music list with a single entry; later calls only update that
        // entry's in point and downloading hint. The preview is refreshed either way.
        if (editorMusicInfo == null) {
            editorMusicInfo = new EditorMusicInfo();
            editorMusicInfo.bMusicList = new ArrayList<>();
            editorMusicInfo.bMusicList.add(
                    new BMusic.BMusicBuilder()
                            .bgm(bgm)
                            .inPoint(inPoint)
                            .musicName(bgm.name)
                            .downloadHint(getString(EditorResources.Str.video_editor_task_downloading) + bgm.name)
                            .build()
            );
        } else {
            BMusic music = editorMusicInfo.bMusicList.get(0);
            music.inPoint = inPoint;
            music.downloadHintMsg = getString(EditorResources.Str.video_editor_task_downloading) + (music.bgm == null ? "-" : music.bgm.name);
        }
        refreshPreview();
    }

    private void onBgmDownloadFailed(final Bgm bgm, final long timePoint_ms, final long inPoint_ms) {
        // The failed bgm goes onto the entry with a failure hint before the retry dialog is shown.
        BMusic music = editorMusicInfo.bMusicList.get(0);
        music.bgm = bgm;
        music.downloadHintMsg = getString(EditorResources.Str.video_editor_task_download_failed);
        refreshPreview();
        showBgmRetryDialog(bgm, timePoint_ms, inPoint_ms);
    }


    public void refreshPreview() {
        VideoPreviewFragment fragment = getPreviewFragment();
        if (fragment != null) {
            fragment.refreshMusicView();
        }
    }

    private void showBgmRetryDialog(final Bgm bgm, final long timePoint_ms, final long inPoint_ms) {
        if (alive) {
            // Shown only while alive. Retry reloads when online and otherwise shows the dialog
            // again; cancel leaves the failure hint in place.
            new AlertDialog.Builder(this)
                    .setMessage(EditorResources.Str.video_editor_bgm_load_failed_retry)
                    .setCancelable(false)
                    .setNegativeButton(EditorResources.Str.upper_cancel, null)
                    .setPositiveButton(EditorResources.Str.video_editor_retry, (dialogInterface, i) -> {
                            if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                                loadBgm(bgm, timePoint_ms, inPoint_ms);
                            } else {
                                showBgmRetryDialog(bgm, timePoint_ms, inPoint_ms);
                            }
                    })
                    .create()
                    .show();
        }
    }

    private boolean hasDownloadTask() {
        return downloadTask != null;
    }

    public void applyMusicTask() {
        // Runs the insert task, then gives every top-level BaseEditorFragment the new current
        // info; automatically loaded bgm is reported here once. The pending task is cleared even
        // when there was none.
        if (pendingMusicTask != null) {
            pendingMusicTask.loadEditVideoInfo();
            pendingMusicTask.run();
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            EditVideoInfo info = EditDataManager.getInstance().getCurrentEditInfo();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseEditorFragment) {
                    ((BaseEditorFragment) fragment).editVideoInfo = info;
                }
            }

            if (bgmPlayPending) {
                bgmPlayPending = false;
                CommonReportParams.reportMusicH5Download();
            }
        }
        pendingMusicTask = null;
    }

    public void resetMusicState() {
        // Removes any queued download from the manager before clearing all music state.
        bgmPlayPending = false;
        editorMusicInfo = null;
        if (downloadTask != null) {
            TaskDownloadManager.removeTaskById(downloadTask.taskId);
        }
        pendingMusicTask = null;
        clearBgmTask();
    }

    public void updateCoverImage() {
        // Picks the ratio icon that matches the timeline's video size; a missing size leaves the
        // icon unchanged.
        EditNvsTimelineInfoBase info = editVideoInfo.getEditNvsTimelineInfoBase();
        if (info != null) {
            Size videoSize = info.getVideoSize();
            if (videoSize != null) {
                int imageId = RatioUtils.ratioIconRes(RatioUtils.ratioOf(videoSize.getWidth(),
                        videoSize.getHeight()));
                pictureIcon.setImageDrawable(
                        ContextCompat.getDrawable(getApplicationContext(), imageId));
            }
        }
    }
}
