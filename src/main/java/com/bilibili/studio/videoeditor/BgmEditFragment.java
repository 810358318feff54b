/*
 * Music-editing panel for a video: it adds, replaces, deletes and trims music entries and sets the
 * original-audio and music volumes. Music arrives from the fragment arguments, from the picker
 * result in onActivityResult, or from onDownloadStateChanged once a host download finishes. Every
 * edit changes musicInfo and is pushed to playback through playbackPositioner.applyMusic. Done
 * writes that copy back into editVideoInfo, and Cancel restores playback from the confirmed edit
 * info. musicInfo.currentMode picks between a single-music layout built around entry 0 and a
 * multi-entry track layout, and selectedIndex tells the volume bar, change and delete actions
 * which entry to act on.
 */
package com.bilibili.studio.videoeditor;

import app.player.CommonReportParams;
import app.player.EditVideoDraftHelper;
import app.player.EditDataManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.EditUtils;
import app.player.GuideBubbleHelper;
import app.player.LongSparseArray2;
import app.player.PlaybackListener2;
import app.player.TimeFormatter;
import app.player.ToastUtils;
import app.player.TrimFrameAdapter;

import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.BgmPointEntry;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListIntents;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.theme.EditInfoTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeClip;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.help.widget.FrameMarkDecoration;
import com.bilibili.studio.videoeditor.ms.CutMusicScroll;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.music.MusicInfoUtils;
import com.bilibili.studio.videoeditor.widgets.EditCircleProgressBar;
import com.bilibili.studio.videoeditor.widgets.TrackEditView;
import com.meicam.sdk.NvsAudioClip;

import tv.danmaku.android.log.BLog;

/**
 * BGM and music editing panel.
 * You can add, change, delete, loop, or edit music track details here
 * and the volume of original audio.
 */
public class BgmEditFragment extends BaseEditorFragment implements View.OnClickListener {
    /**
     * Entries are kept sorted by inPoint through insertMusic, and list positions match track-view
     * entry positions. currentMode picks the layout in refreshMode and also decides whether the
     * music bar sets one clip's volume or the volume of every clip.
     */
    private EditorMusicInfo musicInfo;
    /**
     * setThemeVolumeEnabled compares against this value, so the base call and the music reapply
     * run only when the value really changes.
     */
    private boolean hasEditVolume;                  // Last volume-enabled state passed to the base class
    /**
     * Only Done sets this to true. It is read by isConfirmed and by the delayed guide bubble,
     * which does not appear once the panel is confirmed.
     */
    private boolean confirmed;

    /**
     * Music editing functions
     */
    private ImageView bottomCancelButton;           // Cancel button
    private ImageView bottomDoneButton;             // Done button

    private TextView titleText;                     // music title text
    private LinearLayout bgmParentLayout;           // Single music track editing layout
    private TextView musicNameText;                 // Music name text
    private TextView loopText;                      // Loop music text
    private TextView cancelLoopText;                // Cancel loop text
    private TextView changeText;                    // Single music track change text
    private TextView addText;                       // multi-track, add text
    private TextView deleteText;                    // Delete text
    private TextView multiHintText;                 // Hint text shown in multi-track mode
    private CutMusicScroll cutMusicScroll;          // Horizontal scroll view, used for editing single music track
    private TrackEditView trackEditView;            // Multi-track editing view
    private RecyclerView trackRecyclerView;         // Frame list under the multi-track editing view
    private TrimFrameAdapter trackAdapter;          // Adapter of the frame list
    private TextView timeText;                      // Total time and time display text
    private SeekBar originSeekBar;                  // Video raw audio track volume drag bar
    private SeekBar musicSeekBar;                   // Music volume drag bar
    private View musicCoverView;                    // Cover shown over the music volume bar

    /**
     * Add Music Function
     */
    private ImageButton addImageButton;             // Button to increase audio
    private LinearLayout downloadParentLayout;      // Download parent layout for acquiring music
    private EditCircleProgressBar downloadProgressBar;   // Progress bar for music download
    private TextView loadProgressText;              // Text for displaying music download progress
    private LinearLayout addParentLayout;           // Music add layout

    /**
     * The origin bar keeps this in the range 0..1 and shows it as value*100. It is written to
     * editVideoInfo only when Done is pressed.
     */
    private float nativeVolume;                     // Volume of the video's original audio
    /**
     * Index into musicInfo.bMusicList used by the music bar, change and delete.
     * showSingleMusicLayout forces it to 0, and in track mode the track view's edit-state callback
     * sets it, with -1 meaning no entry is selected.
     */
    private int selectedIndex;

    private View cutIndicatorView;
    private View cutGrayView;

    /**
     * scrollToIndicator reads this after the track view is built. The cancel-loop action sets it
     * to -1, so the new track view stays at time 0.
     */
    private long indicatorTime;                     // Indicator time from the arguments, -1 when unset
    /**
     * Delay in milliseconds before the cancel-loop guide bubble is posted.
     */
    private final int guideDelay = 800;

    /**
     * Stores the initial music under the keys that initMusicState reads. They are used only when
     * the copied list is empty and no download is running. The indicator time is stored under its
     * own key for readIndicatorArgument.
     */
    public static BgmEditFragment newInstance(Bgm bgm, String filePath, long startTime, long indicatorTime) {
        Bundle args = new Bundle();
        args.putParcelable("key_bgm_instance", bgm);
        args.putString("key_bgm_path", filePath);
        args.putLong("key_bgm_start_time", startTime);
        args.putLong("key_rv_clip_indicator_time", indicatorTime);
        BgmEditFragment fragment = new BgmEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_editor_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only looks up views here. Listeners and state wait for onActivityCreated, which runs
        // after the edit environment has been checked.
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs before the environment check, so the host's captured music is cleared even
        // when the check below returns early.
        clearCaptureMusic();
        // Without editVideoInfo and playbackPositioner the setup below cannot run, so the panel
        // shows a retry toast and goes back to the music screen.
        if (!hasEditEnvironment()) {
            onEnvironmentMissing();
            return;
        }
        // Must be read before initMusicState, because a track layout built there scrolls to this
        // time.
        readIndicatorArgument();
        // Runs before bindListeners, so the progress values set while the first layout is built do
        // not reach the seek-bar listeners.
        initMusicState();
        bindListeners();
        CommonReportParams.reportMusicShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!hasEditEnvironment()) {
            onEnvironmentMissing();
            return;
        }
        // Handles only the picker started by openBgmList with request code 18. A local path is
        // used before a bgm, and the new music takes the place of the selected entry.
        if (18 == requestCode && resultCode == Activity.RESULT_OK && data.getExtras() != null) {
            String musicPath = data.getExtras().getString("key_bgm_path");
            Bgm bgm = data.getExtras().getParcelable("key_bgm_instance");
            long bgmStartTime = data.getExtras().getLong("key_bgm_start_time", 0);
            // Setting the cached flag to true makes the setThemeVolumeEnabled(false) call inside
            // applyMusicSource see a change, so it really turns the theme volume off.
            hasEditVolume = true;
            // When an entry is selected it is replaced and the new music starts at its inPoint.
            // Otherwise getInPointOf falls back to the track indicator time, or to 0.
            BMusic current = getMusicAt(musicInfo, selectedIndex);
            long inPoint = getInPointOf(current);
            applyMusicSource(musicPath, bgm, bgmStartTime, inPoint, current);
        }
    }

    private boolean hasEditEnvironment() {
        // Logs both dependencies. The method returns true only when both are non-null.
        BLog.e("VideoMusicFragment", "checkoutBgmEditEnvironment editVideoInfo = "
                + editVideoInfo + " ,nvsStreamingVideo = " + playbackPositioner);
        return editVideoInfo != null && playbackPositioner != null;
    }

    private void onEnvironmentMissing() {
        // Without a host there is nothing to toast or go back to, so nothing happens.
        if (editorHost != null) {
            ToastUtils.showShort(editorHost, EditorResources.Str.video_editor_retry_add_music);
            editorHost.backToMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(View rootView) {
        titleText = rootView.findViewById(EditorResources.IdRes2.tv_bottom_title);
        bottomCancelButton = rootView.findViewById(EditorResources.IdRes2.imv_bottom_cancel);
        bottomDoneButton = rootView.findViewById(EditorResources.IdRes2.imv_bottom_done);
        bgmParentLayout = rootView.findViewById(EditorResources.IdRes2.ll_bgm_parent);
        musicNameText = rootView.findViewById(EditorResources.IdRes2.tv_music_name);
        loopText = rootView.findViewById(EditorResources.IdRes2.tv_music_loop);
        cancelLoopText = rootView.findViewById(EditorResources.IdRes2.tv_music_cancel_loop);
        changeText = rootView.findViewById(EditorResources.IdRes2.tv_music_change);
        addText = rootView.findViewById(EditorResources.IdRes2.tv_music_add);
        deleteText = rootView.findViewById(EditorResources.IdRes2.tv_music_delete);
        timeText = rootView.findViewById(EditorResources.IdRes2.tv_music_time);
        multiHintText = rootView.findViewById(EditorResources.IdRes2.tv_multi_hint);
        cutMusicScroll = rootView.findViewById(EditorResources.IdRes2.cut_music_scroll);
        trackEditView = rootView.findViewById(EditorResources.IdRes2.track_edit_view);
        originSeekBar = rootView.findViewById(EditorResources.IdRes2.seek_bar_origin);
        musicSeekBar = rootView.findViewById(EditorResources.IdRes2.seek_bar_music);
        addImageButton = rootView.findViewById(EditorResources.IdRes2.image_button_add);
        downloadParentLayout = rootView.findViewById(EditorResources.IdRes2.ll_download_parent);
        downloadProgressBar = rootView.findViewById(EditorResources.IdRes2.circle_progress_bar);
        loadProgressText = rootView.findViewById(EditorResources.IdRes2.tv_load_progress);
        addParentLayout = rootView.findViewById(EditorResources.IdRes2.ll_add_parent);
        trackRecyclerView = rootView.findViewById(EditorResources.IdRes2.recycler_view_track);
        cutGrayView = rootView.findViewById(EditorResources.IdRes2.v_cut_gray);
        cutIndicatorView = rootView.findViewById(EditorResources.IdRes2.v_cut_indicator);
        musicCoverView = rootView.findViewById(EditorResources.IdRes2.seek_bar_music_cover);
    }

    private void readIndicatorArgument() {
        if (getArguments() != null) {
            // When the arguments hold no stored value, -1 is used, and scrollToIndicator treats -1
            // as unset.
            indicatorTime = getArguments().getLong("key_rv_clip_indicator_time", -1);
        }
    }

    private void initMusicState() {
        titleText.setText(EditorResources.Str.upper_music);
        confirmed = false;
        nativeVolume = editVideoInfo.getNativeVolume();
        // Edits go to this field and are written back to editVideoInfo only when Done is pressed.
        musicInfo = editVideoInfo.getEditorMusicInfoClone();
        // A download still running on the host comes first: its state and progress are replayed
        // through onDownloadStateChanged and the download layout is shown.
        if (editorHost.downloadTask != null) {
            resetDownloadProgress();
            // Starts at state 6 with progress 0, which shows the failed text. Both values are then
            // overwritten with the task's own state and progress.
            int[] status = new int[]{6, 0};
            if (editorHost.downloadTask != null) {
                status[0] = editorHost.downloadTask.downloadState;
                status[1] = editorHost.downloadTask.downloadProgress;
            }
            // A null bgm and empty path mean that a replayed state 5 only logs and inserts no
            // music. Other states only update the progress views.
            onDownloadStateChanged(status[0], status[1], 0, null, "", "");
            showDownloadLayout();
        } else if (musicInfo.bMusicList.size() == 0 && getArguments() != null) {
            String musicPath = getArguments().getString("key_bgm_path");
            Bgm bgm = getArguments().getParcelable("key_bgm_instance");
            long bgmStartTime = getArguments().getLong("key_bgm_start_time", 0);
            applyMusicSource(musicPath, bgm, bgmStartTime, 0, null);
        } else {
            // Music already exists, so only the layout for the stored mode is shown, with index 0
            // as the indicator.
            refreshMode(0);
        }
        // This is read after the branch above. Any setThemeVolumeEnabled call made in that branch
        // compared against the field's earlier value. A missing theme clip or volume counts as
        // disabled.
        EditInfoTheme editInfoTheme = editVideoInfo.getEditInfoTheme();
        EditThemeClip currentThemeClip = editInfoTheme.getEditThemeClip();
        if (currentThemeClip != null && currentThemeClip.getEditNvsVolume() != null) {
            hasEditVolume = currentThemeClip.getEditNvsVolume().getEnable();
        } else {
            hasEditVolume = false;
        }
    }

    /**
     * State 5 inserts the downloaded music. States 4 and 6 show the failed text. States 1 to 3
     * update the progress bar. Every other value is ignored.
     */
    public void onDownloadStateChanged(int state, int progress, long positionMs, Bgm bgm, String filePath, String fileName) {
        switch (state) {
            case 5:
                setThemeVolumeEnabled(editVideoInfo, false);
                if (bgm != null && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                    // fileName is appended directly to filePath, so any separator must already be
                    // part of filePath.
                    String collidePath = filePath + fileName;
                    long durationUs = playbackPositioner.getAudioDuration(collidePath);
                    // The entry whose closed range [inPoint, outPoint] contains positionMs is
                    // found before the insert and removed, so the download replaces it.
                    BMusic podingMusic = findMusicAt(musicInfo, positionMs);

                    // The bgm start is multiplied by 1000 to give trimIn. adjustStartForInsert
                    // derives the entry's trimOut from the list, the file duration, the insert
                    // time and that trimIn.
                    long trimOut = MusicInfoUtils.adjustStartForInsert(musicInfo, durationUs, positionMs, 1000L * bgm.startTime);
                    removeMusic(podingMusic);
                    // insertMusic returns the entry's sorted index. In track mode, refreshMode
                    // uses it to add the matching track-view entry.
                    int index = insertMusic(new BMusic.BMusicBuilder()
                            .bgm(bgm)
                            .bgmSid(bgm.sid)
                            .filePath(collidePath)
                            .musicName(bgm.name)
                            .ratioMusic(1f)
                            .inPoint(positionMs)
                            .outPoint(durationUs)
                            .trimIn(1000L * bgm.startTime)
                            .trimOut(trimOut)
                            .totalTime(durationUs)
                            .build());

                    refreshMode(index);
                } else {
                    BLog.e("VideoMusicFragment", "refresh state bgm is "
                            + bgm + ",filePath is " + filePath + ",fileName is " + fileName);
                }
                break;
            case 4:
            case 6:
                loadProgressText.setText(EditorResources.Str.video_editor_download_failed);
                break;
            case 1:
            case 2:
            case 3:
                downloadProgressBar.setProgress(progress);
                loadProgressText.setText(EditorResources.Str.video_editor_downloading);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the given music from the music list and the track view.
     */
    private void removeMusic(@Nullable BMusic podingMusic) {
        if (podingMusic == null || !hasMusicList(musicInfo)) {
            return;
        }
        // List entries and track-view entries share indices, so the same index is removed from
        // both. Matching uses indexOf, and an entry that is not in the list changes nothing.
        int index = musicInfo.bMusicList.indexOf(podingMusic);
        if (index != -1) {
            musicInfo.bMusicList.remove(index);
            trackEditView.removeEntry(index);
        }
    }

    /**
     * Adds music from a local file, or starts downloading the given bgm
     */
    private void applyMusicSource(String musicFile, Bgm bgm, long bgmStartTime
            , long inPoint, @Nullable BMusic podingMusic) {
        // A non-empty local path is used directly. Otherwise a non-null bgm is handed to the host
        // to load while the download layout shows. When both are empty, nothing happens.
        if (!TextUtils.isEmpty(musicFile)) {
            setThemeVolumeEnabled(editVideoInfo, false);
            // The file duration sets outPoint, trimOut and totalTime. trimIn is bgmStartTime
            // scaled by 1000, so a start of 12 gives trimIn 12000.
            long durationUs = playbackPositioner.getAudioDuration(musicFile);
            BMusic audioInfo = new BMusic.BMusicBuilder()
                    .filePath(musicFile)
                    .musicName(MusicInfoUtils.getFileBaseName(musicFile))
                    .inPoint(inPoint)
                    .outPoint(durationUs)
                    .trimIn(1000L * bgmStartTime)
                    .trimOut(durationUs)
                    .totalTime(durationUs)
                    .ratioMusic(1f)
                    .build();
            // Removal comes before the insert, so the returned index is the new entry's place
            // after the replaced entry is gone.
            removeMusic(podingMusic);
            refreshMode(insertMusic(audioInfo));
        } else if (bgm != null) {
            resetDownloadProgress();
            showDownloadLayout();
            // inPoint is where the loaded music should go, and the start is passed scaled by 1000,
            // as it is for local files.
            editorHost.loadBgm(bgm, inPoint, 1000L * bgm.startTime);
        }
    }

    /**
     * Keeps the list sorted by inPoint. The new entry goes before the first entry with a larger
     * inPoint and its index is returned; otherwise it is appended. With inPoints 0, 5000 and 9000,
     * a new 5000 lands at index 2, after the equal one.
     */
    private int insertMusic(BMusic audioInfo) {
        if (hasMusicList(musicInfo)) {
            for (int i = 0; i < musicInfo.bMusicList.size(); i++) {
                // This local variable shadows the field, so the field is reached through
                // this.musicInfo.
                BMusic musicInfo = this.musicInfo.bMusicList.get(i);
                if (audioInfo.inPoint < musicInfo.inPoint) {
                    this.musicInfo.bMusicList.add(i, audioInfo);
                    return i;
                }
            }
        }
        this.musicInfo.bMusicList.add(audioInfo);
        return this.musicInfo.bMusicList.size() - 1;
    }

    private void refreshMode(int indicator) {
        // Does nothing before musicInfo is set or once the fragment has no context.
        if (musicInfo == null || getContext() == null){
            return;
        }
        // Mode 17 shows the track layout and adds the entry at indicator. Any other mode, such as
        // the 16 set by the loop button, shows the single layout for entry 0 and ignores
        // indicator.
        switch (musicInfo.currentMode) {
            case 17:
                showTrackLayout();
                showTrackAt(indicator);
                break;
            default:
                showSingleMusicLayout();
                bindSingleMusic();
                showCancelLoopGuide();
                break;
        }
    }

    private void bindSingleMusic() {
        // Does nothing for an empty list. Otherwise entry 0 is stretched over the whole timeline
        // and played from the start.
        if (musicInfo != null && !EditUtils.isListEmpty(musicInfo.bMusicList)) {
            BMusic podingMusic = musicInfo.bMusicList.get(0);
            podingMusic.inPoint = 0;
            podingMusic.outPoint = playbackPositioner.getTimelineWrapper().getDuration();
            // syncEditInfo is called after the in and out points are set and before trimOut is
            // reset to the full file length.
            syncEditInfo();
            podingMusic.trimOut = podingMusic.totalTime;
            musicNameText.setText(MusicInfoUtils.getFileBaseName(podingMusic.musicName));
            timeText.setText(formatTime(podingMusic.trimIn, podingMusic.totalTime));
            // Volumes are 0..1 floats shown on 0..100 bars, so 0.35 shows as 35.
            originSeekBar.setProgress((int) (nativeVolume * 100));
            if (ThemeUtils.isValidThemeRole(musicInfo.getRoleInTheme())) {
                // Music volume starts at 0 while a theme role applies
                musicSeekBar.setProgress(0);
            } else {
                musicSeekBar.setProgress((int) (podingMusic.ratioMusic * 100));
            }
            musicSeekBar.setVisibility(View.VISIBLE);
            musicSeekBar.setEnabled(true);
            musicCoverView.setVisibility(View.INVISIBLE);
            // The cut scroll spans the whole file and starts at trimIn. Its scroll callback writes
            // trimIn back into entry 0.
            cutMusicScroll.setDuration(podingMusic.totalTime);
            cutMusicScroll.setInPoint(podingMusic.trimIn);
            setMusicTags(podingMusic.bgm);
            // Playback is rebuilt from the list and restarted at 0, so the new range is heard at
            // once.
            playbackPositioner.applyMusic(musicInfo);
            seekTo(0);
            startPlayback();
        }
    }

    private void showTrackAt(int indicator) {
        if (musicInfo == null || EditUtils.isListEmpty(musicInfo.bMusicList)) {
            return;
        }
        // The first call in track mode builds the whole view from the list, and later calls add
        // only the new entry. The loop action clears trackAdapter, so the view is built again when
        // track mode is entered next.
        if (trackAdapter == null) {
            setupTrackView();
        } else {
            addTrackIndicator(indicator);
        }
    }

    private void addTrackIndicator(int index) {
        // An index outside the list adds no entry, but the music is still reapplied to playback.
        BMusic audioInfo = getMusicAt(musicInfo, index);
        if (audioInfo != null) {
            trackEditView.addEditEntry(audioInfo.inPoint
                    , audioInfo.trimIn, audioInfo.trimOut, audioInfo.totalTime, buildTimeline(audioInfo.bgm), true);
        }
        playbackPositioner.applyMusic(musicInfo);
    }

    private void setupTrackView() {
        // The frame strip scrolls horizontally and has all item animations off. trackEditView is
        // linked to it before any entries are added.
        LinearLayoutManager manager = new LinearLayoutManager(trackRecyclerView.getContext()
                , LinearLayoutManager.HORIZONTAL, false);
        trackRecyclerView.setLayoutManager(manager);
        configureItemAnimator(trackRecyclerView);
        trackAdapter = new TrimFrameAdapter(trackRecyclerView, null);
        trackAdapter.setClips(getClipList());
        trackRecyclerView.setAdapter(trackAdapter);
        trackRecyclerView.addItemDecoration(new FrameMarkDecoration(getContext(), trackEditView, trackAdapter));
        trackEditView.setupWithRecyclerView(trackRecyclerView, trackAdapter);
        trackEditView.resetScroll();
        // Entries are cleared and then added again in list order, so a rebuild creates no
        // duplicates and view indices match list indices.
        trackEditView.clearEntries();
        if (hasMusicList(musicInfo)) {
            for (BMusic audioInfo : musicInfo.bMusicList) {
                trackEditView.addEditEntry(audioInfo.inPoint, audioInfo.trimIn
                        , audioInfo.trimOut, audioInfo.totalTime, buildTimeline(audioInfo.bgm), false);
            }
        }
        trackEditView.resetLastScroll();
        // The view and playback start at time 0. scrollToIndicator may then move the view to
        // indicatorTime.
        trackEditView.scrollToTime(0);
        originSeekBar.setProgress((int) (nativeVolume * 100));
        playbackPositioner.applyMusic(musicInfo);
        seekTo(0);
        scrollToIndicator();
    }

    /**
     * Reset the download progress bar and loading progress to the initial state
     */
    private void resetDownloadProgress() {
        downloadProgressBar.setProgressFormatter(null);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(0);
        loadProgressText.setText(EditorResources.Str.video_editor_downloading);
    }

    private void bindListeners() {
        bottomCancelButton.setOnClickListener(this);
        bottomDoneButton.setOnClickListener(this);
        changeText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        addText.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        loopText.setOnClickListener(this);
        cancelLoopText.setOnClickListener(this);
        originSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 to 0..1 and clamps it, so 80 becomes 0.8. Playback changes
                // at once, but editVideoInfo gets the value only on Done.
                float volume = progress * 1.f / 100;
                if (volume < 0) {
                    volume = 0f;
                }
                if (volume > 1.0f) {
                    volume = 1.0f;
                }
                if (playbackPositioner != null) {
                    playbackPositioner.setVideoVolume(volume);
                }
                nativeVolume = volume;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float volume = progress * 1.f / 100;
                // Without a timeline there is no music track to change, so the change is ignored.
                if (playbackPositioner == null || playbackPositioner.getTimeline() == null) {
                    return;
                }
                if (volume < 0) {
                    volume = 0f;
                }
                if (volume > 1.0f) {
                    volume = 1.0f;
                }
                // Any music volume above zero turns the theme volume switch off. A value of zero
                // leaves the switch as it is.
                if (progress > 0) {
                    setThemeVolumeEnabled(editVideoInfo, false);
                }
                // selectedIndex is used both for the list entry and for the clip on the music
                // track. Nothing changes unless both exist.
                BMusic podingMusic = getMusicAt(musicInfo, selectedIndex);
                NvsAudioClip clip = playbackPositioner.getMusicTrack().getClipByIndex(selectedIndex);
                if (podingMusic != null && clip != null) {
                    podingMusic.ratioMusic = volume;
                    if (musicInfo.currentMode == 17) {
                        // Adjust the base volume of the current clip volume
                        clip.setVolumeGain(volume, volume);
                    } else {
                        // Adjust the base volume of all clips
                        int clipCount = playbackPositioner.getMusicTrack().getClipCount();
                        // In single mode selectedIndex is 0, so entry 0's ratio is written to
                        // every clip on the music track.
                        for (int i = 0; i < clipCount; i++) {
                            NvsAudioClip musicClip = playbackPositioner.getMusicTrack()
                                    .getClipByIndex(i);
                            musicClip.setVolumeGain(podingMusic.ratioMusic, podingMusic.ratioMusic);
                        }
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
        cutMusicScroll.setHorizontalScrollListener(new CutMusicScroll.ScrollListener() {
            @Override
            public void onTouchDown() {
                // Playback stops while the user drags the cut position.
                playbackPositioner.stopIfPlaying();
            }

            @Override
            public void onScrolled(long startTime, boolean isScrolling) {
                // Only entry 0 is updated, because this scroll view is shown only in the single
                // layout. trimIn and the time text follow the scroll as it moves.
                BMusic podingMusic = getMusicAt(musicInfo, 0);
                if (podingMusic != null) {
                    podingMusic.trimIn = startTime;
                    timeText.setText(formatTime(startTime, podingMusic.totalTime));
                }
            }

            @Override
            public void onScrollSettled() {
                // Playback is rebuilt with the new trimIn only when the scroll settles, and then
                // plays from 0.
                playbackPositioner.applyMusic(musicInfo);
                seekTo(0);
                startPlayback();
            }

        });
        trackEditView.setOnVideoControlListener(new PlaybackListener2() {
            @Override
            public void onPlay() {
                startPlayback();
            }

            @Override
            public void onPause2() {
                if (playbackPositioner.isPlaying()) {
                    pausePlayback();
                }
            }

            @Override
            public void onSeek(long time) {
                // Seeks from the track view are applied only while playback is stopped.
                if (!playbackPositioner.isPlaying()) {
                    seekTo(time);
                }
            }

        });
        trackEditView.setOnTrackEditViewListener(new TrackEditView.TrackEditListener() {
            @Override
            public void onEditStateChanged(int index, boolean isNormal) {
                Log.d("track", "onIndicatorChanged: index= " + index + ";;canAdd = " + isNormal);
                // Index -1 means no entry is selected. isNormal then picks between the add-music
                // hint and the less-than-one-second hint, and it also enables or disables the add
                // action.
                selectedIndex = index;
                if (selectedIndex >= 0) {
                    multiHintText.setText(EditorResources.Str.video_editor_long_press_can_drag);
                } else {
                    multiHintText.setText(isNormal ? getString(EditorResources.Str.video_editor_indicator_add_music) :
                            getString(EditorResources.Str.video_editor_not_add_less_one_second));
                }
                BMusic podingMusic = getMusicAt(musicInfo, selectedIndex);
                // Add, change and delete are updated only while the track view is visible.
                if (trackEditView.getVisibility() == View.VISIBLE) {
                    addText.setVisibility(index == -1 ? View.VISIBLE : View.GONE);
                    changeText.setVisibility(index != -1 ? View.VISIBLE : View.GONE);
                    deleteText.setEnabled(index != -1);
                    addText.setEnabled(isNormal);
                }
                musicNameText.setText(podingMusic == null ? "" : podingMusic.musicName);
                loopText.setVisibility(hasMusicList(musicInfo) ? View.VISIBLE : View.INVISIBLE);
                // Loop is enabled only when the list holds at most one entry.
                loopText.setEnabled(!(hasMusicList(musicInfo) && musicInfo.bMusicList.size() > 1));
                musicSeekBar.setVisibility(podingMusic == null ? View.INVISIBLE : View.VISIBLE);
                musicCoverView.setVisibility(podingMusic == null ? View.VISIBLE : View.INVISIBLE);
                if (podingMusic != null) {
                    if (ThemeUtils.isValidThemeRole(musicInfo.getRoleInTheme())) {
                        // Music volume starts at 0 while a theme role applies
                        musicSeekBar.setProgress(0);
                    } else {
                        musicSeekBar.setProgress((int) (podingMusic.ratioMusic * 100));
                    }
                }
            }

            @Override
            public void onEditDragChanged(int index, boolean isDragging) {
                Log.d("track", "onLongDragStatusChanged: index= " + index + ";;isDragging = " + isDragging);
                // While an entry is dragged, every action is disabled and the music bar is hidden
                // behind its cover. The move report is sent when the drag ends.
                multiHintText.setVisibility(isDragging ? View.INVISIBLE : View.VISIBLE);
                deleteText.setEnabled(!isDragging);
                addText.setEnabled(!isDragging);
                changeText.setEnabled(!isDragging);
                loopText.setEnabled(!isDragging);
                BMusic podingMusic = getMusicAt(musicInfo, index);
                musicNameText.setText(podingMusic == null ? "" : podingMusic.musicName);
                musicSeekBar.setVisibility(isDragging ? View.INVISIBLE : View.VISIBLE);
                musicCoverView.setVisibility(isDragging ? View.VISIBLE : View.INVISIBLE);
                if (!isDragging) {
                    CommonReportParams.reportMusicClipMove();
                }
            }

            @Override
            public void onEditRangeChanged(int index, long inPoint, long outPoint, long trimIn, long trimOut) {
                Log.d("track", "onPointDataChanged: index= " + index + ";;inPoint = " + inPoint + ";;outPoint = "
                        + outPoint + ";trimIn = " + trimIn + ";trimOut =" + trimOut);
                // The track view reports the new range, which is copied into the entry, and
                // playback is rebuilt. An index outside the list is ignored.
                BMusic podingMusic = getMusicAt(musicInfo, index);
                if (podingMusic != null) {
                    podingMusic.inPoint = inPoint;
                    podingMusic.outPoint = outPoint;
                    podingMusic.trimIn = trimIn;
                    podingMusic.trimOut = trimOut;
                    playbackPositioner.applyMusic(musicInfo);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the track view is in an edit gesture.
        if (trackEditView.isEditing()) {
            return;
        }
        int id = v.getId();
        if (id == EditorResources.IdRes2.imv_bottom_cancel) {
            // Cancel drops the working copy. Playback is restored from the confirmed edit info in
            // EditDataManager, with theme volume on only when that info's music has a valid theme
            // role. The current task is then cancelled.
            editorHost.resetMusicState();
            EditVideoInfo videoInfo = EditDataManager.getInstance().getConfirmedEditInfo();
            setThemeVolumeEnabled(videoInfo, isThemeMusicRole(videoInfo));
            applyEditInfo(videoInfo);
            EditDataManager.getInstance().cancelCurrentTask();
            editorHost.backToMusic();
            CommonReportParams.reportMusicCancel();
        } else if (id == EditorResources.IdRes2.imv_bottom_done) {
            // Done writes the volume and the working copy into editVideoInfo and applies them to
            // playback. It then saves a temporary draft with the timeline, and only after that
            // does the data manager confirm and start a new task.
            confirmed = true;
            editVideoInfo.setNativeVolume(nativeVolume);
            if (hasMusicList(musicInfo)) {
                editVideoInfo.setIsEdited(true);
            }
            editVideoInfo.setEditorMusicInfo(musicInfo);
            applyEditInfo(editVideoInfo);
            EditVideoDraftHelper.saveTempDraft(editorHost, editVideoInfo, getTimeline());
            EditDataManager.getInstance().confirmAndStartNewTask();
            editorHost.backToMusic();
            // The report gets 1 for mode 16 and 2 for any other mode, together with the id list.
            CommonReportParams.reportMusicConfirm(musicInfo.currentMode == 16
                    ? 1L : 2L, buildMusicIdsString());
        } else if (id == EditorResources.IdRes2.tv_music_change) {
            // The picker opens only when EditUtils.isFastClick returns false. Its result comes
            // back to onActivityResult and replaces the selected entry.
            if (!EditUtils.isFastClick()) {
                pausePlayback();
                openBgmList();
                CommonReportParams.reportMusicListShow(2);
                CommonReportParams.reportMusicReplace();
            }
        } else if (id == EditorResources.IdRes2.tv_music_delete) {
            pausePlayback();
            deleteMusic();
            CommonReportParams.reportMusicDelete();
        } else if (id == EditorResources.IdRes2.image_button_add || id == EditorResources.IdRes2.tv_music_add) {
            if (!EditUtils.isFastClick()) {
                pausePlayback();
                openBgmList();
                CommonReportParams.reportMusicListShow(3);
            }
        } else if (id == EditorResources.IdRes2.tv_music_cancel_loop) {
            // Switching to track mode clears indicatorTime so the new view stays at 0.
            // refreshMode(0) then builds the view, or adds entry 0 if the view already exists.
            indicatorTime = -1;
            musicInfo.currentMode = 17;
            refreshMode(0);
            CommonReportParams.reportMusicLoopClick(false);
        } else if (id == EditorResources.IdRes2.tv_music_loop) {
            musicInfo.currentMode = 16;
            // Dropping the adapter makes showTrackAt call setupTrackView again the next time mode
            // 17 is shown.
            trackAdapter = null;
            ToastUtils.showShort(editorHost, getString(EditorResources.Str.video_editor_loop_for_start_point));
            refreshMode(0);
            CommonReportParams.reportMusicLoopClick(true);
        }
    }

    private boolean isThemeMusicRole(EditVideoInfo videoInfo) {
        // True only when the info, its music info and a valid theme role are all present.
        return videoInfo != null && videoInfo.getEditorMusicInfo() != null &&
                ThemeUtils.isValidThemeRole(videoInfo.getEditorMusicInfo().getRoleInTheme());
    }

    /**
     * Get the string of audio ID in the collection.
     */
    private String buildMusicIdsString() {
        // Joins the bgmSid values with commas in list order, and ids at or below zero become
        // -10086. Sids 12, 0 and 7 give "12,-10086,7". A null or empty list gives an empty string.
        String musicIds = "";
        if (musicInfo != null && musicInfo.bMusicList != null) {
            StringBuilder bgmIdBuilder = new StringBuilder();
            for (int i = 0; i < musicInfo.bMusicList.size(); i++) {
                long id = musicInfo.bMusicList.get(i).bgmSid;
                if (id <= 0) {
                    id = -10086;
                }
                bgmIdBuilder.append(id);
                if (i != musicInfo.bMusicList.size() - 1) {
                    bgmIdBuilder.append(",");
                }
            }
            musicIds = bgmIdBuilder.toString();
        }
        return musicIds;
    }

    /**
     * Delete music clip
     */
    private void deleteMusic() {
        if (musicInfo != null) {
            switch (musicInfo.currentMode) {
                case 17:
                    // In mode 17 only the selected entry is removed, and only when the track's
                    // clip removal succeeds, so the list, the view and playback keep matching
                    // indices.
                    if (playbackPositioner.getMusicTrack().removeClip(selectedIndex, true)) {
                        musicInfo.bMusicList.remove(selectedIndex);
                        trackEditView.removeEntry(selectedIndex);
                    }
                    break;
                default:
                    // Any other mode clears every entry and clip and shows the add layout.
                    musicInfo.bMusicList.clear();
                    playbackPositioner.getMusicTrack().removeAllClips();
                    showEmptyLayout();
                    break;
            }
            // When no music is left, the theme volume switch is turned on if the theme has a clip
            // and off if it does not.
            if (EditUtils.isListEmpty(musicInfo.bMusicList)) {
                boolean trunMute = hasEditThemeClip(editVideoInfo.getEditInfoTheme());
                setThemeVolumeEnabled(editVideoInfo, trunMute);
            }
        }
    }

    private boolean hasEditThemeClip(EditInfoTheme currentThemeInfo) {
        return currentThemeInfo != null && currentThemeInfo.getEditThemeClip() != null;
    }


    private void scrollToIndicator() {
        // The scroll is posted to the recycler view's queue, so it runs after the current setup
        // code returns.
        if (indicatorTime != -1) {
            trackRecyclerView.post(() -> trackEditView.scrollToTime(indicatorTime));
        }
    }

    private boolean hasMusicList(EditorMusicInfo musicInfo) {
        // A null list and an empty list both count as having no music.
        return musicInfo != null && musicInfo.bMusicList != null && musicInfo.bMusicList.size() > 0;
    }

    @Nullable
    private BMusic getMusicAt(EditorMusicInfo musicInfo, int index) {
        // Index -1 or any out-of-range index returns null, which callers treat as no selection.
        if (hasMusicList(musicInfo) && index >= 0 && index < musicInfo.bMusicList.size()) {
            return musicInfo.bMusicList.get(index);
        }
        return null;
    }

    @Nullable
    private BMusic findMusicAt(EditorMusicInfo musicInfo, long time) {
        // Returns the first entry whose closed range [inPoint, outPoint] contains time. On a
        // boundary shared by two entries, the one listed first is returned.
        if (hasMusicList(musicInfo)) {
            for (BMusic musicInfo1 : musicInfo.bMusicList) {
                if (musicInfo1.inPoint <= time && musicInfo1.outPoint >= time) {
                    return musicInfo1;
                }
            }
        }
        return null;
    }

    /**
     * Calculate the insertion time
     */
    private long getInPointOf(BMusic current) {
        // Uses the selected entry's inPoint. Failing that, in track mode with a ready view it uses
        // the indicator time, and otherwise 0.
        if (current != null) {
            return current.inPoint;
        } else if (musicInfo != null && musicInfo.currentMode == 17 && trackEditView.isReady()) {
            return trackEditView.getIndicatorTime();
        } else {
            return 0;
        }
    }

    private void openBgmList() {
        Intent intent = BgmListIntents.createIntent(getActivity());
        // Request code 18 is the value onActivityResult checks.
        startActivityForResult(intent, 18);
    }

    /**
     * Shows the bgm's timeline points as tags on the cut scroll view.
     */
    public void setMusicTags(Bgm currentMusic) {
        // Tags use the raw point values here, while buildTimeline scales the points by 1000 for
        // the track view.
        if (cutMusicScroll != null) {
            cutMusicScroll.clearTags();
            LongSparseArray2<String> timeline = new LongSparseArray2<>();
            if (currentMusic != null && currentMusic.timeline != null) {
                for (BgmPointEntry entry : currentMusic.timeline) {
                    timeline.put(entry.point, entry.comment);
                }
            }
            cutMusicScroll.setMusicTag(timeline);
        }
    }

    @Override
    public void onProgress(long time) {
        // Each progress tick resets the track view's last scroll, and a tick at time 0 also
        // scrolls the view back to the start.
        super.onProgress(time);
        if (trackEditView != null && trackEditView.getVisibility() == View.VISIBLE) {
            trackEditView.resetLastScroll();
            if (time == 0) {
                trackEditView.scrollToTime(time);
            }
        }
    }

    @Override
    public void onSeek(long time) {
        if (trackEditView != null && trackEditView.getVisibility() == View.VISIBLE) {
            // Passes the seek time on to the track view while it is visible.
            trackEditView.scrollByTime(time);
        }
    }

    /**
     * Applies the music and volume state of the given edit info to playback.
     */
    private void applyEditInfo(@Nullable EditVideoInfo videoInfo) {
        // A null info changes nothing. Otherwise playback is paused and the theme is reset before
        // the info is applied.
        if (videoInfo != null) {
            pausePlayback();
            playbackPositioner.resetTheme();
            EditThemeClip currentThemeClip = videoInfo.getEditInfoTheme().getCurrentEditThemeClip();
            // A theme clip with no volume object, or with an enabled one, takes the theme path.
            // The volume is enabled and applied only when that object exists.
            if (currentThemeClip != null && (currentThemeClip.getEditNvsVolume() == null
                    || currentThemeClip.getEditNvsVolume().getEnable())) {
                if (currentThemeClip.getEditNvsVolume() != null) {
                    currentThemeClip.getEditNvsVolume().setEnable(true);
                    playbackPositioner.getTimelineWrapper().setThemeMusicVolume(currentThemeClip.getEditNvsVolume());
                }
            } else {
                // Without an active theme volume, the info's own music and original-audio volume
                // are applied.
                EditorMusicInfo musicInfo = videoInfo.getEditorMusicInfo();
                playbackPositioner.applyMusic(musicInfo);
                playbackPositioner.setVideoVolume(videoInfo.getNativeVolume());
            }
        }
    }


    private void showEmptyLayout() {
        // Shows only the add layout, which is used after everything has been deleted.
        addParentLayout.setVisibility(View.VISIBLE);
        bgmParentLayout.setVisibility(View.GONE);
        downloadParentLayout.setVisibility(View.GONE);
    }

    private void showDownloadLayout() {
        addParentLayout.setVisibility(View.GONE);
        bgmParentLayout.setVisibility(View.GONE);
        downloadParentLayout.setVisibility(View.VISIBLE);
    }

    private void showSingleMusicLayout() {
        // Also resets selectedIndex to 0, because the single layout always edits entry 0.
        selectedIndex = 0;
        cutMusicScroll.setVisibility(View.VISIBLE);
        trackRecyclerView.setVisibility(View.GONE);
        trackEditView.setVisibility(View.GONE);
        multiHintText.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        addParentLayout.setVisibility(View.GONE);
        bgmParentLayout.setVisibility(View.VISIBLE);
        downloadParentLayout.setVisibility(View.GONE);
        cancelLoopText.setVisibility(View.VISIBLE);
        loopText.setVisibility(View.GONE);
        cutGrayView.setVisibility(View.VISIBLE);
        cutIndicatorView.setVisibility(View.VISIBLE);
        changeText.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.VISIBLE);
        addText.setVisibility(View.GONE);
        changeText.setEnabled(true);
        deleteText.setEnabled(true);
    }

    private void showTrackLayout() {
        // Add, change and delete are left alone here, because onEditStateChanged sets them when
        // the track view reports a selection.
        cutMusicScroll.setVisibility(View.GONE);
        trackRecyclerView.setVisibility(View.VISIBLE);
        trackEditView.setVisibility(View.VISIBLE);
        multiHintText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        addParentLayout.setVisibility(View.GONE);
        bgmParentLayout.setVisibility(View.VISIBLE);
        downloadParentLayout.setVisibility(View.GONE);
        cancelLoopText.setVisibility(View.GONE);
        loopText.setVisibility(View.VISIBLE);
        cutGrayView.setVisibility(View.GONE);
        cutIndicatorView.setVisibility(View.GONE);
    }

    private void configureItemAnimator(RecyclerView recyclerView) {
        // Every duration is set to 0 and change animations are turned off. The cast works with the
        // default item animator, which is a SimpleItemAnimator.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Time format of music
     */
    private String formatTime(long trimIn, long totalTime) {
        // Both times are formatted with formatDurationFromMillis and passed as the two format
        // arguments of the music-time string.
        return String.format(getString(EditorResources.Str.video_editor_music_time), TimeFormatter.formatDurationFromMillis(trimIn)
                , TimeFormatter.formatDurationFromMillis(totalTime));
    }

    /**
     * Shows the cancel-loop guide bubble after a delay
     */
    private void showCancelLoopGuide() {
        cancelLoopText.postDelayed(() -> {
            // Checked when the delayed task runs: a detached fragment, or one where Done was
            // already pressed, shows no bubble.
            if (!isAdded() || confirmed) {
                return;
            }
            GuideBubbleHelper.show(getActivity()
                    , cancelLoopText, EditorResources.Str.video_editor_guide_bgm_cancel_loop, "key_bgm_cancel_loop"
                    , false, -10, -cancelLoopText.getHeight() - 25, 150);
        }, guideDelay);
    }

    /**
     * Builds the bgm's timeline tags with the points scaled by 1000
     */
    public LongSparseArray2<String> buildTimeline(Bgm currentMusic) {
        // Point values are multiplied by 1000, so point 3 becomes key 3000. A null bgm or null
        // timeline gives an empty map.
        LongSparseArray2<String> timeline = new LongSparseArray2<>();
        if (currentMusic != null && currentMusic.timeline != null) {
            for (BgmPointEntry entry : currentMusic.timeline) {
                timeline.put(entry.point * 1000L, entry.comment);
            }
        }
        return timeline;
    }

    /**
     * Turn Music Panel volume switches on or off
     */
    @Override
    protected void setThemeVolumeEnabled(EditVideoInfo videoInfo, boolean value) {
        // Acts only on a change. The theme role from videoInfo's music info is copied into the
        // working copy, where the music bar later reads it, and then the music is reapplied.
        if (hasEditVolume != value) {
            hasEditVolume = value;
            super.setThemeVolumeEnabled(videoInfo, value);
            if (videoInfo != null && videoInfo.getEditorMusicInfo() != null) {
                musicInfo.setRoleInTheme(videoInfo.getEditorMusicInfo().getRoleInTheme());
            }
            playbackPositioner.applyMusic(musicInfo);
        }
    }

    private void clearCaptureMusic() {
        // Only the host's edit info is changed. Without a host or its edit info, nothing happens.
        if (editorHost != null && editorHost.editVideoInfo != null) {
            editorHost.editVideoInfo.setCaptureBMusic(null);
        }
    }

    public boolean isConfirmed() {
        // Reports whether Done has been pressed on this panel.
        return confirmed;
    }

}
