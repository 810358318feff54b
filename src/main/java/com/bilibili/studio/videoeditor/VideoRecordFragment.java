/*
 * Lets the user record voice clips over an edited video's timeline, then trim or delete each clip
 * and tune its effect and volume before confirming or discarding the changes. On attach it takes
 * the record list and native volume from the shared edit data and keeps a clone as a backup. The
 * view setup binds a horizontal frame timeline to a record track view and registers a
 * RecordManager callback. Starting a recording then starts playback and creates a RecordInfo at
 * the pointer; stopping it rebuilds the timeline and limits the clip's out point by the timeline
 * end and the next record. Playback, seek and range callbacks from the base class keep the record
 * view, the record button and the settings panel in step with the play position. Cancel and done
 * mean different things depending on whether the settings panel is open: inside it they restore or
 * keep the snapshot taken when the panel opened, and outside it they restore or confirm the edit
 * task through EditDataManager and return to the host.
 */
package com.bilibili.studio.videoeditor;

import app.player.CommonReportParams;
import app.player.EditVideoDraftHelper;
import app.player.EditDataManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.FrameListAdapter;
import app.player.ClipFrameUtils;
import app.player.EditUtils;
import app.player.ActionListener2;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.widget.FrameMarkDecoration;
import com.bilibili.studio.videoeditor.help.widget.RecyclerTouchHandler;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.studio.videoeditor.ms.record.AudioFxAdapter;
import com.bilibili.studio.videoeditor.ms.record.AudioFxListItem;
import com.bilibili.studio.videoeditor.ms.record.EnableChangeListener;
import com.bilibili.studio.videoeditor.ms.record.RecordCallback;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordManager;
import com.bilibili.studio.videoeditor.ms.record.VideoObserverRecordView;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsVideoClip;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * onResume passes this fragment to recordView as its listener, so onEnableChanged receives the
 * selection flag. That flag is stored as videoSelected, which decides whether the record, delete
 * and set controls are usable.
 */
public class VideoRecordFragment extends BaseEditorFragment implements EnableChangeListener {

    /**
     * Measured in timeline units, where 1,000,000 matches the one-second limit named in the tip
     * text. canRecordAt checks it against both the time left before the timeline end and the
     * distance to every existing in point.
     */
    final int minRecordDuration = 1000000;//最小录音时长

    RecyclerView timelineView;
    VideoObserverRecordView recordView;

    FrameListAdapter timelineAdapter;

    private RecordInfo currentRecord, lastRecord;//lastRecord记录上一个位置的Record，currentRecord指当前录制的Record
    /**
     * Taken from editVideoInfo in onAttach and loadRecordInfos and written back on done.
     * clampOutPoint and removeBoundClip sort it in place by in point, so index-based removal
     * depends on that order.
     */
    private List<RecordInfo> recordInfoList = new ArrayList<>();
    List<AudioFxListItem> audioFxList = new ArrayList<>();//想要展示的音效列表
    RecordManager recordController;
    /**
     * True between the RecordCallback start and stop. It decides whether the record button starts
     * or stops a take, and through setRecordingUi it disables cancel, done and the host controls.
     */
    private boolean recording = false;
    /**
     * Set by every onSeek and cleared by onPlaybackStop. When no records exist, onEnableChanged
     * refreshes the tips only while this is false.
     */
    boolean playing = false;
    boolean videoSelected = false;
    /**
     * Gates the period-path reports. It is cleared in onCreateView and set to the inverse of
     * recording by setRecordingState, so it only becomes true after the first take ends.
     */
    boolean statsEnabled = false;
    /**
     * Filled by findNextInPoint when a take starts. While recording, onSeek stops the take once
     * the position comes within 100,000 of this value.
     */
    long recordStartPoint;//下一段录音的起点

    TextView tipsText;
    private TextView deleteTv, setRecordTv;
    LinearLayout setRecordLayout;
    RecyclerView audioFxRecycler;
    AudioFxAdapter audioFxAdapter;

    SeekBar nativeVolumeSeekBar, recordVolumeSeekBar;
    View videoCover;
    private ImageView recordButton;

    /**
     * Gain of the video's own sound, from 0 to 1. The native seek bar divides its 0–100 progress
     * by 100 to set it, and updateAudioFxPanel multiplies by 100 to show it again.
     */
    private float nativeVolume;

    /**
     * Cloned in onAttach. onSetClicked replaces its record list with per-record clones and its
     * native volume with the current value; onCancelClicked restores from it while the settings
     * panel is open.
     */
    private EditVideoInfo backupInfo;

    /**
     * 录制状态相关控件
     */
    private View cancelView, doneView;

    /**
     * The from_channel flag only chooses the value sent to reportRecordView in onCreateView: 2
     * when it is true, 1 otherwise.
     */
    public static VideoRecordFragment newInstance(boolean fromChannel) {

        Bundle args = new Bundle();
        args.putBoolean("from_channel", fromChannel);
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the editor is not ready, these fields keep their defaults, and onViewCreated also
        // returns before any setup.
        if (isEditorReady()) {
            recordInfoList = editVideoInfo.getRecordInfoList();//从外部数据对象中拿出来录音数据列表
            nativeVolume = editVideoInfo.getNativeVolume();//从外部数据对象中拿出来视频自带的音量大小
            // 备份一份初始数据
            backupInfo = editVideoInfo.clone();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_video_record, container, false);
        ((TextView)view.findViewById(EditorResources.IdRes2.tv_bottom_title)).setText(EditorResources.Str.upper_l_record);
        cancelView = view.findViewById(EditorResources.IdRes2.imv_bottom_cancel);
        // Cancel and done run through onCancelClicked and onDoneClicked. Both are dimmed by
        // setRecordingUi while a take is running.
        cancelView.setOnClickListener(v -> onCancelClicked());

        doneView = view.findViewById(EditorResources.IdRes2.imv_bottom_done);
        doneView.setOnClickListener(v -> onDoneClicked());
        timelineView = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv);
        recordView = (VideoObserverRecordView) view.findViewById(EditorResources.IdRes2.clip_choose_cap_ob_view);//波形试图
        deleteTv = (TextView) view.findViewById(EditorResources.IdRes2.delete_record_tv);
        deleteTv.setOnClickListener(v -> onDeleteClicked());
        setRecordTv = (TextView) view.findViewById(EditorResources.IdRes2.set_record_tv);
        setRecordTv.setOnClickListener(v -> onSetClicked());
        recordButton = (ImageView) view.findViewById(EditorResources.IdRes2.video_record);//录音试图
        recordButton.setOnClickListener(v -> onRecordButtonClicked());
        tipsText = (TextView) view.findViewById(EditorResources.IdRes2.record_tips_text);
        tipsText.setText("把指针拖到录音起始点↓");

        setRecordLayout = (LinearLayout) view.findViewById(EditorResources.IdRes2.set_record_layout);
        audioFxRecycler = (RecyclerView) view.findViewById(EditorResources.IdRes2.audio_fx_rv);

        nativeVolumeSeekBar = (SeekBar) view.findViewById(EditorResources.IdRes2.native_column_seekbar);
        recordVolumeSeekBar = (SeekBar) view.findViewById(EditorResources.IdRes2.record_column_seekbar);
        videoCover = view.findViewById(EditorResources.IdRes2.video_cover);


        // Must come after both seek bars are found above, because it sets their ranges, starting
        // progress and listeners.
        setupVolumeSeekBars();
        statsEnabled = false;

        // With no arguments the fragment reports as not coming from a channel.
        boolean fromChannel = getArguments() != null ? getArguments().getBoolean("from_channel") : false;
        if (fromChannel) {
            CommonReportParams.reportRecordView(2);
        } else {
            CommonReportParams.reportRecordView(1);
        }

        return view;
    }

    private static final String TAG = "VideoRecordFragment";


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!isEditorReady()) {
            return;
        }
        /**设置时间轴**/
        setupTimeline(timelineView);
        // setupTimeline creates timelineAdapter, so it has to run before setClips. The record view
        // is then bound to the same RecyclerView and adapter so the two scroll against the same
        // frames.
        timelineAdapter.setClips(buildClipList());
        recordView.setVisibility(View.VISIBLE);
        recordView.bindRecyclerView(timelineView, timelineAdapter);
        recordView.initRecordTrack();
        recordView.setShowMiddleTime(true);


        // A tap jumps the record view to the tapped spot inside the tapped frame; long presses are
        // ignored.
        timelineView.addOnItemTouchListener(new RecyclerTouchHandler(timelineView.getContext(), timelineView, new RecyclerTouchHandler.ItemEventListener() {
            @Override
            public void onItemTap(MotionEvent e, View childView, int postion) {
                BFrame frame2 = (BFrame) timelineAdapter.getFrames2().get(postion);

                if (frame2 != null) {
                    int width = frame2.getWidthStand();
                    int leftMargin = frame2.posInRv;
                    // percent is how far the tap lies from the screen center in frame widths. Only
                    // its fractional part is kept in the next line. For example, width 100,
                    // leftMargin 300 and an offset of 250 give percent 2.5; then 1 + 2.5 − 3 =
                    // 0.5, so positionx is 350. A whole percent such as 2 gives 1 + 2 − 2 = 1,
                    // which is the frame's right edge at 400.
                    float percent = (e.getX() + recordView.getxScrolled() - EditorResourceUtil.getScreenWidth(getContext()) / 2) / width;
                    int positionx = (int) (leftMargin + width * (1 + percent - Math.ceil(percent)));
                    recordView.scrollToX(positionx);
                }
            }

            @Override
            public void onItemLongPress(View childView, int position) {

            }
        }));


        // RecordManager is a shared instance. Its callback sends start and stop events to
        // onRecordStart and onRecordEnd, and onDestroyView clears it again.
        recordController = RecordManager.getInstance();
        recordController.setCallback(new RecordCallback() {
            @Override
            public void onRecordStarted(Long startPoint, String path) {
                onRecordStart(startPoint, path);
            }

            @Override
            public void onRecordStopped() {
                onRecordEnd();
            }
        });

        // setupAudioFx and loadRecordInfos need the views found in onCreateView and the timeline
        // binding above.
        setupAudioFx();
        loadRecordInfos();
        // Deferred until the timeline has been laid out, so pixel positions worked out from the
        // frames are available. The record view's start offset puts the current playback time
        // under the screen center. At time 0 the offset is half the screen width.
        VideoUtils.runAfterLayout(timelineView, new ActionListener2() {
            @Override
            public void onAction() {
                // getCurrentPosition from the host's timeline helper is turned into standard time
                // against the edit data's clip list before it is mapped to a pixel position.
                long initPoint = EditUtil.toStandardTime(editorHost.getTimelineHelper().getCurrentPosition(), editVideoInfo.getBClipList());
                if (initPoint > 0) {
                    int offset = recordView.getPositionByTime(initPoint) - VideoUtils.getScreenWidth(getContext()) / 2;
                    recordView.setStartOffset(offset);
                    recordView.setOnVideoControlListener(editorHost);
                    // onRange passes the start position on as a range update, with whatever drag
                    // handle and action the record view currently holds.
                    onRange(initPoint, initPoint);
                } else {
                    int offset = VideoUtils.getScreenWidth(getContext()) / 2;
                    recordView.setStartOffset(offset);
                    recordView.setOnVideoControlListener(editorHost);
                    onRange(0, 0);
                }
            }
        });
        // 打点 进入录音界面
        CommonReportParams.reportRecordClick();
    }

    private void setupTimeline(RecyclerView timelineView) {

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        timelineView.setLayoutManager(manager);
        timelineAdapter = new FrameListAdapter(timelineView, null);
        timelineView.setAdapter(timelineAdapter);

        // FrameMarkDecoration takes recordView, which onCreateView has already found, so this has
        // to run after view creation.
        timelineView.addItemDecoration(new FrameMarkDecoration(getContext(), recordView, timelineAdapter));

    }

    private void setupAudioFx() {
        // The null check means the effect list is only filled once, even if this method is called
        // again. The first entry, "None", stands for no effect.
        if (audioFxAdapter == null) {
            AudioFxListItem sfxClear = new AudioFxListItem();
            sfxClear.fxID = "None";
            sfxClear.nameCH = "无";
            audioFxList.add(sfxClear);
            List<AudioFxListItem> fxItems = EditorResourceUtil.loadAudioFxItems(getContext());
            if (fxItems != null) {
                audioFxList.addAll(fxItems);
            }

            LinearLayoutManager fxLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            audioFxAdapter = new AudioFxAdapter(getContext(), audioFxList);

            audioFxRecycler.setLayoutManager(fxLayoutManager);
            audioFxRecycler.setAdapter(audioFxAdapter);

            // When the chosen item passes isAudioPathAtCurrent, the audio clip under the pointer
            // is replayed from its in point to 100 before its out point, so the chosen effect can
            // be heard. Other selections do nothing here.
            audioFxAdapter.setOnFxSelectListener((position, fxItem) -> {
                if (fxItem != null && !TextUtils.isEmpty(fxItem.fxID) && playbackPositioner.isAudioPathAtCurrent(fxItem.fxID)) {
                    NvsAudioClip audioClip = playbackPositioner.getCurrentAudioClip();
                    long inPoint = audioClip.getInPoint();
                    long endPoint = audioClip.getOutPoint();
                    BLog.e(TAG, "fx auto play startPoint: " + inPoint + " endPoint: " + endPoint);
                    seekTo(inPoint);
                    onProgress(inPoint);

                    playRange(inPoint, endPoint-100);

                }
            });
        }
    }

    /**
     * Loads the saved records and gives recordView a list of new RecordInfo objects copied field
     * by field from the saved ones. The view's list is therefore separate from recordInfoList,
     * though both start with the same values. A null saved list becomes an empty list, and in that
     * case the view's list is left unchanged.
     */
    public void loadRecordInfos() {

        if (recordView != null) {
            //再次进入时从editVideoinofo 里面加载
            List<RecordInfo> recordInfoList = editVideoInfo.getRecordInfoList();
            if (recordInfoList != null) {
                this.recordInfoList = recordInfoList;
                for (RecordInfo ri : recordInfoList) {
                    Log.d("2222", "初始化添加        " + ri.getInPoint() + "      outPoint:   " + ri.getOutPoint() + "         " + ri.getFinalOut() + "      " + ri.getClipPath() + "            " + ri.getLengthToClipLift()+"   trim值    "+ri.getTrimIn()+"            "+ri.getTrimOut()+"  final值      "+ri.getFinalIN()+"         "+ri.getFinalOut());
                }
            } else {
                this.recordInfoList = new ArrayList<>();
            }

            if (this.recordInfoList != null && this.recordInfoList.size() > 0) {
                this.recordInfoList = recordInfoList;
                List<RecordInfo> cloneRecordListchushi = new ArrayList<>();

                for (int i = 0; i < recordInfoList.size(); i++) {
                    RecordInfo recordInitConstructure;

                    if (recordInfoList.get(i) != null) {
                        // The constructor's speed argument of 1.0 is replaced by setSpeed below.
                        // Null entries are skipped, so the view's list can be shorter than the
                        // saved one.
                        recordInitConstructure = new RecordInfo(recordInfoList.get(i).getId(), recordInfoList.get(i).getPath(), recordInfoList.get(i).getInPoint(), recordInfoList.get(i).getOutPoint(), 1.0d);
                        recordInitConstructure.setVolumn(recordInfoList.get(i).getVolumn());
                        recordInitConstructure.setTrimIn(recordInfoList.get(i).getTrimIn());
                        recordInitConstructure.setTrimOut(recordInfoList.get(i).getTrimOut());
                        recordInitConstructure.setInPoint(recordInfoList.get(i).getInPoint());
                        recordInitConstructure.setOutPoint(recordInfoList.get(i).getOutPoint());
                        recordInitConstructure.setFinalIN(recordInfoList.get(i).getFinalIN());
                        recordInitConstructure.setFinalOut(recordInfoList.get(i).getFinalOut());
                        recordInitConstructure.setSpeed(recordInfoList.get(i).getSpeed());
                        recordInitConstructure.setClipPath(recordInfoList.get(i).getClipPath());
                        recordInitConstructure.setLengthToClipLift(recordInfoList.get(i).getLengthToClipLift());
                        recordInitConstructure.setSpeedStateToCut(recordInfoList.get(i).getSpeedStateToCut());
                        recordInitConstructure.setbClipID(recordInfoList.get(i).getbClipID());
                        recordInitConstructure.setVideoPath(recordInfoList.get(i).getVideoPath());
                        recordInitConstructure.setCapTimeInVideo(recordInfoList.get(i).getCapTimeInVideo());
                        recordInitConstructure.setCapTimeDuration(recordInfoList.get(i).getCapTimeDuration());
                        cloneRecordListchushi.add(recordInitConstructure);
                    }
                }
                recordView.setRecordList(cloneRecordListchushi);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the callback keeps later start or stop events from the shared RecordManager
        // away from this fragment's views once they are gone.
        RecordManager.getInstance().setCallback(null);//将控制器与当前界面的绑定置空
    }



    /**
     * 播放相关
     *
     * @param position the position
     */
    @Override
    public void onProgress(long position) {
        // The base class handles the player. Here the timeline position is converted with
        // toStandardTime against the current clip list before the record view's pointer is moved.
        super.onProgress(position);

        if (recordView != null) {
            recordView.seekToTime(EditUtil.toStandardTime(position, getClipList()));
        }
    }

    @Override
    public void onSeek(long timelinePosition) {
        super.onSeek(timelinePosition);

        // Period path 6 is reported here and in onPlaybackStart.
        if (statsEnabled) {
            CommonReportParams.reportRecordPeriodPaths(6);
        }
        playing = true;

        long standardTime = EditUtil.toStandardTime(timelinePosition, getClipList());
        recordView.setPlayingTime(standardTime);
        if (recording) {
            // The speed state is fixed once per take, from the clip under the pointer: 0 when it
            // plays at speed 1.0, 2 otherwise.
            if (currentRecord.getSpeedStateToCut() == 0) {
                currentRecord.setSpeedStateToCut(playbackPositioner.getCurrentVideoClip().getSpeed() == 1.0 ? 0 : 2);
            }
            // Keeps a take from being stopped before it is one second long. With an in point of
            // 3,000,000, position 3,800,000 gives 800,000 and the button stays disabled; position
            // 4,100,000 enables it.
            if (timelinePosition - currentRecord.getInPoint() <= 1000000) {
                setViewEnabled(recordButton, false);
            } else {
                setViewEnabled(recordButton, true);
            }
            recordView.updateRecording(standardTime, getClipList());
            //如果有录音 并且播放到了下一段录音的开始点
            if (recordInfoList.size() > 1 && getCurrentPosition() >= recordStartPoint - 100000) {
                recordController.stopRecording();
            }
        } else {
            setViewEnabled(recordButton, false);
        }
        // Passing false hides delete and set during playback, unless the settings panel is open;
        // in that case delete stays visible but disabled.
        updateSetButtons(false);
        if (setRecordLayout.getVisibility() == View.VISIBLE) {
            updateAudioFxPanel();
        }
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        if (statsEnabled) {
            CommonReportParams.reportRecordPeriodPaths(6);
        }
    }

    @Override
    public void onPlaybackStop() {
        super.onPlaybackStop();
        Log.d("luyin", "录音之视频停止       " + SystemClock.currentThreadTimeMillis() + "      " + System.currentTimeMillis() + "         " + getCurrentPosition());

        playing = false;

        // Once playback stops, recording is only offered when no record is selected. Delete and
        // set appear only for a selected record when at least one record exists.
        setViewEnabled(recordButton, !videoSelected);
        updateSetButtons(recordInfoList.size() > 0 && videoSelected);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        Log.d("luyin", "录音之视频结束       " + SystemClock.currentThreadTimeMillis() + "      " + System.currentTimeMillis() + "         " + getCurrentPosition());
        // Reaching the end of the video stops a running take. The button is disabled first so it
        // cannot be pressed again before onRecordEnd runs.
        if (recording) {
            setViewEnabled(recordButton, false);
            recordController.stopRecording();
        }
    }

    @Override
    public void onRange(long positionSpeedTime, long timelinePosition) {
        super.onRange(positionSpeedTime, timelinePosition);

        // The position is converted with toSpeedTime against the edit data's clip list. It is then
        // passed on with the record view's current drag handle and action.
        long standardTime = EditUtil.toSpeedTime(positionSpeedTime, editVideoInfo.getBClipList());
        onTrimDrag(standardTime, recordView.dragHandle, recordView.dragAction);
    }

    /**
     * which chooses the edge being dragged. Only action values 1 and 3 move that edge of the audio
     * clip; every action refreshes the effect panel.
     */
    public void onTrimDrag(long currentSpeedTime, int which, int action) {
        if (which == 0) {//左侧

            if (action == 1 || action == 3) {
                changeAudioInPoint(currentSpeedTime);

            }
        } else if (which == 1) {//右侧
            if (action == 1 || action == 3) {
                changeAudioOutPoint(currentSpeedTime);
            }
        }
        updateAudioFxPanel();
    }

    /**
     * Moves the start of the record under the pointer. Negative times are clamped to 0. The clip's
     * trim in is measured from the record's final in point and never goes below 0: with finalIN
     * 2,000,000, a drag to 2,600,000 trims 600,000, while a drag to 1,800,000 trims 0 but still
     * stores 1,800,000 as the in point.
     */
    public void changeAudioInPoint(long inPoint) {
        Log.d("===>", "changeAudioInPoint: " + inPoint);
        if (inPoint < 0) {
            inPoint = 0;
        }
        // The record is found by the file path the record view reports at the pointer. If there is
        // no path, no clip or no matching RecordInfo, the drag is ignored.
        String clipPath = recordView.getPathByPosition();
        if (clipPath == null) {
            Log.d("===>", "getPathByPosition: null");
            return;
        }
        NvsAudioClip audioClip = findAudioClip(clipPath);
        if (audioClip == null) {
            Log.d("===>", "audioClip: null");
            return;
        }
        RecordInfo recordInfo = findRecordByPath(clipPath);
        if (recordInfo == null) {
            Log.d("===>", "recordInfo: null");
            return;
        }
        Log.d("===>", "inPoint: " + audioClip.getInPoint() + " outPoint: " + audioClip.getOutPoint()
                + " duration: " + (audioClip.getOutPoint() - audioClip.getInPoint()));
        Log.d("左边===>", audioClip.getTrimIn() + "     trimOut: " + audioClip.getTrimOut()
                + " change: " + (inPoint - recordInfo.getFinalIN()));
        long start =0;
        if ((inPoint - recordInfo.getFinalIN()) > 0) {
            start = (inPoint - recordInfo.getFinalIN());
        } else {
            start = 0;
        }
        audioClip.changeTrimInPoint(start, false);

        recordInfo.setInPoint(inPoint);
        recordInfo.setTrimIn(start);
        updateClipBinding(recordInfo);
    }

    /**
     * Moves the end of the record under the pointer. Trim out is also measured from the final in
     * point: with finalIN 2,000,000 and outPoint 3,500,000, the clip keeps 1,500,000 of its file.
     * The method also returns early when no timeline exists.
     */
    public void changeAudioOutPoint(long outPoint) {
        Log.d("===>", "changeAudioOutPoint: " + outPoint);
        String clipPath = recordView.getPathByPosition();
        if (clipPath == null || getTimeline() == null) {
            Log.d("===>", "getPathByPosition: null");
            return;
        }
        NvsAudioClip audioClip = findAudioClip(clipPath);
        if (audioClip == null) {
            Log.d("===>", "audioClip: null");
            return;
        }
        RecordInfo recordInfo = findRecordByPath(clipPath);
        if (recordInfo == null) {
            Log.d("===>", "recordInfo: null");
            return;
        }
        Log.d("===>", "inPoint: " + audioClip.getInPoint() + " outPoint: " + audioClip.getOutPoint()
                + " duration: " + (audioClip.getOutPoint() - audioClip.getInPoint()));
        Log.d("右边===>", audioClip.getTrimIn() + "     trimOut: " + audioClip.getTrimOut()
                + " change: " + (outPoint - recordInfo.getFinalIN()));

        long trimPoint;
        if ((outPoint - recordInfo.getFinalIN()) > 0) {
            trimPoint = outPoint - recordInfo.getFinalIN();
        } else {
            trimPoint = 0;
        }
        audioClip.changeTrimOutPoint(trimPoint, false);

        recordInfo.setOutPoint(outPoint);
        recordInfo.setTrimOut(trimPoint);
        updateClipBinding(recordInfo);
    }

    /**
     * Links a record to the video clip under its in point, found as a slot of the record view in
     * standard time. It stores that clip's id and path, the capture time within the clip, and the
     * record's length as out minus in. When no slot is found, the old values are kept.
     */
    private void updateClipBinding(RecordInfo recordInfo) {
        if (recordInfo != null) {
            VideoObserverRecordView.RecordSlot slot = recordView.findSlot(EditUtil.toStandardTime(recordInfo.getInPoint(), getClipList()));
            if (slot != null) {
                recordInfo.setbClipID(slot.clip.id);
                recordInfo.setVideoPath(slot.clip.videoPath);
                recordInfo.setCapTimeInVideo(slot.capTime);
                recordInfo.setCapTimeDuration(recordInfo.getOutPoint()-recordInfo.getInPoint());
            }
        }
    }

    public NvsAudioClip findAudioClip(String clipPath) {
        return playbackPositioner.findAudioClip(clipPath);
    }

    /**
     * Returns the first record whose path equals clipPath. A null or empty path, or a null list,
     * gives null.
     */
    private RecordInfo findRecordByPath(String clipPath) {
        if (clipPath != null && !clipPath.isEmpty() && recordInfoList != null) {
            for (RecordInfo info : recordInfoList) {
                if (info != null && info.getPath().equals(clipPath)) {
                    return info;
                }
            }
        }
        return null;
    }


    public void setRecordingState(boolean recording) {
        // The field has to be set before setRecordingUi, because that method reads this.recording
        // to choose the button icon. statsEnabled then becomes true only once a take has ended.
        this.recording = recording;
        setRecordingUi(recording);
        statsEnabled = !recording;
    }

    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // A disabled view stays visible at half opacity.
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void updateSetButtons(boolean show) {
        // While the settings panel is open, show is ignored: delete stays visible but disabled,
        // and set is hidden.
        if (setRecordLayout.getVisibility() == View.VISIBLE) {
            deleteTv.setVisibility(View.VISIBLE);
            setRecordTv.setVisibility(View.GONE);
            setViewEnabled(deleteTv, false);
        } else {
            deleteTv.setVisibility(show ? View.VISIBLE : View.GONE);
            setRecordTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the settings for the audio clip under the pointer, but only when a record is selected;
     * otherwise every edit control is disabled. Only the first effect on the clip counts, and a
     * clip with no effect or no effect name shows "None".
     */
    public void updateAudioFxPanel() {
        NvsAudioClip audioClip = playbackPositioner.getCurrentAudioClip();
        if (audioClip != null && videoSelected) {
            setEditControlsEnabled(true);
            if (audioClip.getFxCount() > 0) {
                String name = audioClip.getFxByIndex(0).getBuiltinAudioFxName();
                if (audioFxAdapter != null) {
                    if (name != null && !name.isEmpty()) {
                        audioFxAdapter.selectFx(name);
                    } else {
                        audioFxAdapter.selectFx("None");
                    }
                }
            } else {
                audioFxAdapter.selectFx("None");
            }
            float volume = audioClip.getVolumeGain().leftVolume;
            // Record gain is shown as gain × 50, so 1.0 appears as 50 and 2.0 as 100. This matches
            // the division by 50 in the record seek bar listener.
            recordVolumeSeekBar.setProgress((int) ((volume / 1.f) * 50));
            nativeVolumeSeekBar.setProgress((int) ((nativeVolume / 1.f) * 100));
        } else {
            setEditControlsEnabled(false);
        }
    }

    /**
     * Turns the effect list, the delete button and both seek bars on or off together. A disabled
     * seek bar gets a transparent thumb and progress 0. That progress is not set by the user, so
     * the listeners in setupVolumeSeekBars leave the real volumes unchanged.
     */
    private void setEditControlsEnabled(boolean enabled) {
        if (audioFxAdapter != null) {
            audioFxAdapter.setAllEnabled(enabled);
        }
        deleteTv.setEnabled(enabled);
        setViewEnabled(deleteTv, enabled);

        nativeVolumeSeekBar.setEnabled(enabled);
        recordVolumeSeekBar.setEnabled(enabled);

        nativeVolumeSeekBar.setThumb(enabled ? getResources().getDrawable(EditorResources.DrawableIds.upper_shape_filter_seekbar_thumb) : getResources().getDrawable(EditorResources.ColorRes2.upper_transparent));
        recordVolumeSeekBar.setThumb(enabled ? getResources().getDrawable(EditorResources.DrawableIds.upper_shape_filter_seekbar_thumb) : getResources().getDrawable(EditorResources.ColorRes2.upper_transparent));
        if (!enabled) {
            nativeVolumeSeekBar.setProgress(0);
            recordVolumeSeekBar.setProgress(0);
        }
    }

    /**
     * 取消按钮回调
     */
    public void onCancelClicked() {
        pausePlayback();
        // Inside the settings panel, cancel brings back the record list and native volume saved by
        // onSetClicked, both in the edit data and in the player. The panel then closes and the
        // recording controls return.
        if (setRecordLayout.getVisibility() == View.VISIBLE) {
            // 打点
            CommonReportParams.reportRecordSetBehaveCancel();

            recordInfoList = backupInfo.getRecordInfoList();
            nativeVolume = backupInfo.getNativeVolume();

            editVideoInfo.setRecordInfoList(recordInfoList);
            editVideoInfo.setNativeVolume(nativeVolume);
            applyEditInfo(editVideoInfo);
            pausePlayback();
            restoreControls();
            refreshRecordView(recordInfoList);
            // 打点
            JSONObject object = EditorResourceUtil.buildRecordJson(recordInfoList, nativeVolume);
            if (object != null) {
                CommonReportParams.reportRecordSetBehave(0, object.toString());
            }
        } else {

            // 打点
            CommonReportParams.reportRecordBehaveCancel(recordInfoList != null && recordInfoList.size() > 0 ? recordInfoList.size() : 0);
            if (statsEnabled) {
                CommonReportParams.reportRecordPeriodPaths(5);
            }
            // Outside the panel, cancel rolls the whole session back to the confirmed edit data.
            // Files of records that exist only in the current session are deleted. This has to
            // happen before editVideoInfo takes the confirmed list, because after that the two
            // lists would compare equal and nothing would be deleted.
            applyEditInfo(EditDataManager.getInstance().getConfirmedEditInfo());
            deleteUnusedRecordFiles(EditDataManager.getInstance().getConfirmedEditInfo(), editVideoInfo);
            editVideoInfo.setRecordInfoList(EditDataManager.getInstance().getConfirmedEditInfo().getRecordInfoList());

            // Drops the pending edit task before returning to the host.
            EditDataManager.getInstance().cancelCurrentTask();
            pausePlayback();
            refreshRecordView(EditDataManager.getInstance().getConfirmedEditInfo().getRecordInfoList());

            editorHost.backToRecord();
            // 打点
            JSONObject object = EditorResourceUtil.buildRecordCountJson(recordInfoList);
            if (object != null) {
                CommonReportParams.reportRecordBehave(0, object.toString());
            }
        }
    }


    /**
     * 完成按钮回调
     */
    public void onDoneClicked() {
        // mergeFxSettings runs first, so effects, trims and volumes kept by the player are copied
        // into recordInfoList before it is written to the edit data.
        pausePlayback();

        mergeFxSettings();
        editVideoInfo.setRecordInfoList(recordInfoList);
        editVideoInfo.setNativeVolume(nativeVolume);

        if (setRecordLayout.getVisibility() == View.VISIBLE) {
            pausePlayback();
            if (recordInfoList != null) {
                List<FxVolumeItem> items = new ArrayList<>();
                // Records with an empty effect name are left out of the report, and "None" is
                // reported as "origin".
                for (RecordInfo record : recordInfoList) {
                    String name = record.getFxName();
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals("None")) {
                            name = "origin";
                        }
                        items.add(new FxVolumeItem(name, record.getVolumn()));
                    }
                }
                CommonReportParams.reportRecordSetBehaveConfirm(items, nativeVolume);
            }

            // The record from the latest take becomes lastRecord, which refreshAfterRecord passes
            // to updateRecord alongside the next new record.
            lastRecord = currentRecord;

            // 恢复控件
            restoreControls();

            JSONObject object = EditorResourceUtil.buildRecordJson(recordInfoList, nativeVolume);
            if (object != null) {
                CommonReportParams.reportRecordSetBehave(1, object.toString());
            }
        } else {
            CommonReportParams.reportRecordBehaveConfirm(recordInfoList != null && recordInfoList.size() > 0 ? recordInfoList.size() : 0);

            if (statsEnabled) {
                CommonReportParams.reportRecordPeriodPaths(4);
            }
            // Outside the panel, each record gets standard-time copies of its final and current in
            // and out points, worked out against the edit data's clip list.
            List<RecordInfo> editRecordInfoList = editVideoInfo.getRecordInfoList();
            List<BClip> bClipList = editVideoInfo.getBClipList();
            //遍历录音文件列表
            for (RecordInfo record : editRecordInfoList) {
                record.setStandFinalIn(EditUtil.toStandardTime(record.getFinalIN(), bClipList));
                record.setStandFinalOut(EditUtil.toStandardTime(record.getFinalOut(), bClipList));
                record.setStandInPoint(EditUtil.toStandardTime(record.getInPoint(), bClipList));
                record.setStandOutPoint(EditUtil.toStandardTime(record.getOutPoint(), bClipList));
            }
            applyEditInfo(editVideoInfo);

            // The edit data is marked as edited only when records exist. A temporary draft is
            // saved and the task is confirmed before returning to the host.
            if (!EditUtils.isListEmpty(recordInfoList)) {
                editVideoInfo.setIsEdited(true);
            }
            pausePlayback();
            EditVideoDraftHelper.saveTempDraft(getContext(), editVideoInfo, getTimeline());
            EditDataManager.getInstance().confirmAndStartNewTask();
            editorHost.backToRecord();

            JSONObject object = EditorResourceUtil.buildRecordCountJson(recordInfoList);
            if (object != null) {
                CommonReportParams.reportRecordBehave(1, object.toString());
            }
        }
    }

    //恢复controls
    private void restoreControls() {
        // Closes the settings panel and shows the record button and tips again. Set and delete are
        // hidden only when there is no audio clip under the pointer and no record is selected;
        // otherwise both are shown and enabled.
        recordButton.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);

        setRecordTv.setVisibility(View.VISIBLE);
        setRecordLayout.setVisibility(View.GONE);
        if (playbackPositioner.getCurrentAudioClip() == null && !videoSelected) {
            setRecordTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.GONE);
        } else {
            setRecordTv.setEnabled(true);
            setRecordTv.setVisibility(View.VISIBLE);

            deleteTv.setEnabled(true);
            deleteTv.setAlpha(1.0f);
            deleteTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Copies each record's effect name, in and out points, trims, volume and capture length from
     * the player's records into the record with the same path in recordInfoList. Only the first
     * match is updated. Final points and speed are not copied, and the method does nothing when
     * either list is empty.
     */
    private void mergeFxSettings() {
        List<RecordInfo> audioRecords = playbackPositioner.getRecordInfos();
        if (EditUtils.isListEmpty(audioRecords) || EditUtils.isListEmpty(recordInfoList)) {
            return;
        }

        for (RecordInfo record : audioRecords) {
            for (RecordInfo info : recordInfoList) {
                if (record.getPath().equals(info.getPath())) {
                    info.setFxName(record.getFxName());
                    info.setInPoint(record.getInPoint());
                    info.setOutPoint(record.getOutPoint());
                    info.setTrimIn(record.getTrimIn());
                    info.setTrimOut(record.getTrimOut());
                    info.setVolumn(record.getVolumn());
                    info.setCapTimeDuration(record.getCapTimeDuration());
                    break;
                }
            }
        }
    }

    public void onDeleteClicked() {
        // The delete report uses 2 when deleting from the settings panel and 1 otherwise.
        if (statsEnabled) {
            CommonReportParams.reportRecordPeriodPaths(2);
        }
        // 打点
        if (setRecordLayout.getVisibility() == View.VISIBLE) {
            CommonReportParams.reportRecordPeriodDelete(2);
        } else {
            CommonReportParams.reportRecordPeriodDelete(1);
        }
        deleteSelectedRecord();
        deleteTv.setVisibility(View.GONE);
        setRecordTv.setVisibility(View.GONE);
        // After a delete the selection is cleared and the tips are worked out again, since
        // removing an in point can free a spot that was closer than one second to it.
        recordView.selectRecordAt(-1);
        refreshTipsText();
        updateAudioFxPanel();
    }

    public void onSetClicked() {
        // Effect settings are merged before the snapshot, so a cancel in the panel goes back to
        // the state at the moment it opened. The snapshot holds clones, so later edits to the
        // records do not change it.
        mergeFxSettings();
        List<RecordInfo> recordInfos = new ArrayList<>();
        for (RecordInfo info : recordInfoList) {
            recordInfos.add(info.clone());
        }
        backupInfo.setRecordInfoList(recordInfos);
        backupInfo.setNativeVolume(nativeVolume);

        if (statsEnabled) {
            CommonReportParams.reportRecordPeriodPaths(1);
        }
        CommonReportParams.reportRecordSetClick();

        pausePlayback();
        tipsText.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);

        setRecordTv.setVisibility(View.INVISIBLE);
        setRecordLayout.setVisibility(View.VISIBLE);
        // Slides the panel up from one full height of itself below its place to its resting place,
        // over 300 ms.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        setRecordLayout.startAnimation(anim);

        updateAudioFxPanel();

        mergeFxSettings();

        setEditControlsEnabled(true);
    }

    public void onRecordButtonClicked() {
        // A second press stops the take. A first press disables the button until onSeek enables it
        // again after one second, and asks the controller to record into the cache folder. The
        // take itself begins in onRecordStart.
        if (recording) {
            recordController.stopRecording();
        } else {
            setViewEnabled(recordButton, false);
            recordController.startRecording(EditorResourceUtil.getRecordCacheDir(getContext()));//开始录音
        }
    }

    public void setupVolumeSeekBars() {
        // The native bar runs 0–100 and starts full. Progress is divided by 100, so 40 sets gain
        // 0.4.
        nativeVolumeSeekBar.setMax(100);
        nativeVolumeSeekBar.setProgress(100);
        nativeVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    nativeVolume = (progress / 100.f) * 1;
                    playbackPositioner.setVideoVolume(nativeVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The record bar starts at 50, which is gain 1.0. Progress is divided by 50, so the full
        // bar sets gain 2.0 on the record under the pointer. Only changes made by the user take
        // effect.
        recordVolumeSeekBar.setMax(100);
        recordVolumeSeekBar.setProgress(50);
        recordVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    playbackPositioner.setVolumeForPosition((progress / 50.f) * 1);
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


    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on every resume.
        recordView.setOnRVScrollAndHandListener(this);
    }

    /**
     * Any scroll or playback still running is stopped before playback restarts from the current
     * position, so the video plays during the take. The new record starts with in point and out
     * point both at the pointer. Nothing happens without a record view or list.
     */
    public void onRecordStart(Long startPoint, String path) {
        if (recordView == null || recordInfoList == null) {
            return;
        }
        recordView.stopScroll();
        playbackPositioner.stopIfPlaying();
        if (statsEnabled) {
            CommonReportParams.reportRecordPeriodPaths(3);
        }
        startPlayback();
        setRecordingState(true);//开启录音状态

        currentRecord = new RecordInfo(startPoint, path, getCurrentPosition(), getCurrentPosition(), 1.0d);//初始化当前的录音文件，inPoint 和 outPoint 取当前位置
        BLog.e(TAG, "初始化：  " + getCurrentPosition());
        NvsVideoClip clip = playbackPositioner.getCurrentVideoClip();

        if (clip != null) {
            // The offset of the pointer within the clip's file. For a clip with in point 5,000,000
            // and trim in 1,000,000, a pointer at 6,500,000 gives 2,500,000.
            currentRecord.setLengthToClipLift(getCurrentPosition() - clip.getInPoint() + clip.getTrimIn());
            BLog.d(TAG, "设置的LengthToClipLift       " + currentRecord.getLengthToClipLift() + "       " + (clip.getSpeed() == 1));
            currentRecord.setClipPath(clip.getFilePath());
            currentRecord.setSpeedStateToCut(clip.getSpeed() == 1 ? 0 : 2);
        }

        BLog.d(TAG, currentRecord.getClipPath());
        recordInfoList.add(currentRecord);
        BLog.d(TAG, "开始录制  " + recordInfoList.size() + "    起点是：      " + getCurrentPosition());
        // The first take replaces the view's whole list, and the view starts at position 0. Later
        // takes are added one at a time.
        if (recordInfoList.size() > 1) {
            recordView.addRecord(currentRecord, getClipList());
        } else {
            recordView.setNowPosition(0);
            recordView.setRecordList(recordInfoList);
        }
        // Worked out after the add, but the comparison in findNextInPoint is strict, so the new
        // record's own in point, which equals the pointer, is never returned.
        recordStartPoint = findNextInPoint(getCurrentPosition());
    }

    public void onRecordEnd() {
        // The timeline is rebuilt from the edit data before the new file is read. The out point
        // becomes in point + file duration, limited by clampOutPoint.
        setRecordingState(false);

        editorHost.onRecordFinished();
        playbackPositioner.buildTimeline(editVideoInfo, true);
        try {
            NvsAVFileInfo nvsAvFileInfo = playbackPositioner.getAVFileInfo2(currentRecord.getPath());
            BLog.e(TAG, nvsAvFileInfo.getDuration() + "      录音之最终结束      " + SystemClock.currentThreadTimeMillis() + "      " + System.currentTimeMillis() + "         " + getCurrentPosition());
            //最终outPoint
            long timeInMicroseconds = currentRecord.getInPoint() + nvsAvFileInfo.getDuration();
            timeInMicroseconds = clampOutPoint(timeInMicroseconds);
            // The length reported is the clamped length, not the file's full duration.
            CommonReportParams.reportRecordPeriodTime((int) (timeInMicroseconds - currentRecord.getInPoint()));
            currentRecord.setOutPoint(timeInMicroseconds);
            //找到录制音频对应的视频分段
            VideoObserverRecordView.RecordSlot slot = recordView.findSlot(EditUtil.toStandardTime(currentRecord.getInPoint(), getClipList()));
            currentRecord.setbClipID(slot.clip.id);
            currentRecord.setVideoPath(slot.clip.videoPath);
            currentRecord.setCapTimeInVideo(slot.capTime);
            currentRecord.setCapTimeDuration(currentRecord.getOutPoint() - currentRecord.getInPoint());
            // The trim out is the end of the kept span in the file. A 3,000,000 file starting
            // at 2,000,000 whose out is clamped to 4,500,000 keeps 2,500,000, so trim out is
            // 2,500,000. It is the file duration when nothing was clamped.
            currentRecord.setTrimOut(currentRecord.getCapTimeDuration());
            BLog.e(TAG, "结束了： " + currentRecord.getInPoint() + "        " + timeInMicroseconds + "  文件长度：   " + nvsAvFileInfo.getDuration());
            recordView.finishRecord(timeInMicroseconds, getClipList());
            setFinalRange(currentRecord.getInPoint(), timeInMicroseconds);
            refreshAfterRecord(currentRecord);
            // The record is selected at a point 10,000 past its new out point.
            updateRecordPosition(timeInMicroseconds + 10000L);
        } catch (Exception e) {
            BLog.e(TAG, "录音失败了：        " + e.toString());
            recordView.removeRecording();
            removeRecordByPath(currentRecord.getPath());
            showRecordError(getContext());
        }
        BLog.e(TAG, "录音最终结束位");
    }

    /**
     * Limits a proposed out point. Past the timeline duration it becomes the duration. Otherwise
     * the records, sorted by in point, are scanned for the first other record whose span contains
     * the out point, and the out point is set 50,000 before that record's in point. For example, a
     * proposed out of 4,000,000 against a record from 3,500,000 to 6,000,000 becomes 3,450,000.
     */
    private long clampOutPoint(long timeInMicroseconds) {
        long newOutPoint = timeInMicroseconds;
        BLog.e(TAG, "ensureOutPoint outPoint:" + newOutPoint + " duration: " + getTimelineDuration());
        if (newOutPoint > getTimelineDuration()) {
            newOutPoint = getTimelineDuration();
        } else {
            Collections.sort(recordInfoList, new EditorResourceUtil.RecordInPointComparator());
            for (int i = 0; i < recordInfoList.size(); ++i) {
                RecordInfo cache = recordInfoList.get(i);
                if (currentRecord.equals(cache)) {
                    continue;
                }
                if (cache.inPoint <= newOutPoint && cache.outPoint > newOutPoint) {
                    newOutPoint = cache.inPoint - 50_000L;
                    break;
                }
                // Since the list is sorted, no later record can contain the out point once one
                // starts after it.
                if (cache.inPoint > newOutPoint) {//在inpoitn 还没有符合之前就已经outpoint大于当前点 没有交集
                    break;
                }
            }
        }
        return newOutPoint;
    }

    /**
     * The final in point is the base that changeAudioInPoint and changeAudioOutPoint measure trims
     * from. The final out point is the clamped end of the take.
     */
    public void setFinalRange(long start, long end) {
        BLog.d(TAG, "录音结束设置最终值：       " + start + "        " + end + "      " + currentRecord.getClipPath());
        currentRecord.setFinalIN(start);
        currentRecord.setFinalOut(end);
    }

    private void refreshAfterRecord(RecordInfo recordInfo) {
        // When updateRecord reports a change, the player seeks to the current position again so
        // the new record is used.
        if (recordInfo != null && playbackPositioner.updateRecord(recordInfo, lastRecord)) {
            seekTo(getCurrentPosition());
        }
    }

    private void updateRecordPosition(long position) {
        if (recordView != null) {
            long standardTime = EditUtil.toStandardTime(position, getClipList());
            recordView.selectRecordAt(standardTime);
        }
    }

    /**
     * 删除当前选中的录音
     */
    private void deleteSelectedRecord() {
        // Deletes the record under the pointer by its player index and file path. If there is no
        // current clip, an empty path or index −1, removeBoundClip deletes by the record view's
        // bound index instead. Without a record audio track nothing is deleted.
        NvsAudioTrack audioTrack = playbackPositioner.getRecordAudioTrack();
        if (audioTrack != null) {
            NvsAudioClip clip = playbackPositioner.getCurrentAudioClip();
            if (clip == null) {
                removeBoundClip(audioTrack);
            } else {
                String filePath = clip.getFilePath();
                if (filePath == null || filePath.isEmpty()) {
                    removeBoundClip(audioTrack);
                } else {
                    int index = playbackPositioner.getCurrentRecordIndex();
                    if (index == -1) {
                        removeBoundClip(audioTrack);
                    } else {
                        playbackPositioner.setRecordAudioMode(index);
                        // The seek comes before the list and view removal, so the player is
                        // refreshed at the same position.
                        seekTo(getCurrentPosition());
                        removeRecordByPath(filePath);
                        recordView.removeRecordAt(index);
                    }
                }
            }
        }
    }

    private void showRecordError(Context context) {
        // The dialog cannot be cancelled by tapping outside it, and its only button just closes
        // it.
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        dialogBuilder.setMessage(context.getResources().getString(EditorResources.Str.upper_notice_dialog_recordFileError))
                .setCancelable(false)
                .setPositiveButton("我知道了", null).create().show();
    }


    /**************************** 录音管理 ****************************/

    private void removeBoundClip(NvsAudioTrack audioTrack) {
        // Takes the record view's bound index as the position in the audio track, in the view, and
        // in recordInfoList once that list is sorted by in point. Deleting only works correctly
        // when those three orders agree. A negative index does nothing.
        if (audioTrack == null) {
            return;
        }
        int index = recordView.getBindCapIndex();
        if (index >= 0) {
            audioTrack.removeClip(index, true);
            seekTo(getCurrentPosition());
            Collections.sort(recordInfoList, new EditorResourceUtil.RecordInPointComparator());
            // The size check guards against the track holding more clips than the list.
            if (recordInfoList.size() > index) {
                RecordInfo recordInfo = recordInfoList.get(index);
                if (recordInfo != null) {
                    String path = recordInfo.getPath();
                    recordInfoList.remove(index);
                    if (path != null) {
                        recordView.removeRecordAt(index);
                    }
                }
            }
        }
    }

    /**
     * Removes only the first record with this path.
     */
    private void removeRecordByPath(String path) {
        for (int i = 0; i < recordInfoList.size(); i++) {
            RecordInfo cache = recordInfoList.get(i);
            if (cache.getPath().equals(path)) {
                recordInfoList.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the smallest in point strictly after startPoint, or the timeline duration when none
     * exists. With in points 2,000,000 and 8,000,000, a start of 3,000,000 gives 8,000,000, and a
     * start of 9,000,000 gives the duration.
     */
    private long findNextInPoint(long startPoint) {
        long nextInPoint = getTimelineDuration();
        List<Long> presets = new ArrayList<>();
        for (RecordInfo record : recordInfoList) {
            presets.add(record.getInPoint());
        }
        Collections.sort(presets);
        for (Long time : presets) {
            if (time > startPoint) {
                nextInPoint = time;
                break;
            }
        }
        //如果所有未找到 nextinPoint 则为视频结束
        return nextInPoint;
    }

    //改变UI
    public void setRecordingUi(boolean recording) {
        recordButton.setBackground(this.recording ? getResources().getDrawable(EditorResources.DrawableIds.ic_record_stop) : getResources().getDrawable(EditorResources.DrawableIds.ic_record_start));
        // While recording, the cover is shown and the host's buttons, live window, cancel and done
        // are disabled; all of them return when recording ends.
        setCoverVisible(recording);

        editorHost.setButtonEnabled(!recording);
        editorHost.setLiveWindowEnabled(!recording);

        setViewEnabled(cancelView, !recording);
        setViewEnabled(doneView, !recording);
        //tips文案
        tipsText.setText(recording ? "正在录音" : "录音结束");
    }


    public void setCoverVisible(boolean coverVisible) {
        videoCover.setOnClickListener(null);
        videoCover.setVisibility(coverVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty list leaves the record view as it was.
     */
    private void refreshRecordView(List<RecordInfo> recordInfos) {
        if (!EditUtils.isListEmpty(recordInfos)) {
            recordView.setRecordList(recordInfos);
            updateRecordPosition(getCurrentPosition());
        }
    }

    public void stopRecordingIfActive() {
        // Only acts while a take is running. The stop goes through the controller, whose callback
        // set in onViewCreated leads to onRecordEnd.
        if (recording) {
            recordController.stopRecording();
        }
    }

    @Override
    public void onEnableChanged(boolean selected) {
        videoSelected = selected;

        // The choices below depend on whether records exist, whether a take is running, whether
        // the settings panel is open and whether a record is selected.
        long timelinePosition = getCurrentPosition();
        if (recordInfoList != null && recordInfoList.size() > 0) {

            if (!recording) {
                setViewEnabled(recordButton, !selected);
            }
            // While the settings panel is open, delete is visible but disabled when nothing is
            // selected or while playing. Otherwise it is shown only for a selection.
            if (!selected && setRecordLayout.getVisibility() == View.VISIBLE) {
                deleteTv.setVisibility(View.VISIBLE);
                setViewEnabled(deleteTv, false);
            } else if (playbackPositioner.isPlaying() && setRecordLayout.getVisibility() == View.VISIBLE) {
                deleteTv.setVisibility(View.VISIBLE);
                setViewEnabled(deleteTv, false);
            } else {
                deleteTv.setVisibility(selected ? View.VISIBLE : View.GONE);
                setViewEnabled(deleteTv, true);
            }
            if (setRecordLayout.getVisibility() == View.VISIBLE) {
                setRecordTv.setVisibility(View.GONE);
            } else {
                setRecordTv.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
            if (recording) {
                //设置录音的文案
                tipsText.setText("正在录音");
            } else if (!selected) {
                // With no selection, the button and tip depend on canRecordAt. A selected record
                // clears the tip.
                boolean disableRecord = !canRecordAt(timelinePosition);
                tipsText.setText(disableRecord ? "时长小于1s时不可录音" : "把指针拖到录音起始点↓");
                setViewEnabled(recordButton, !disableRecord);
            } else {
                tipsText.setText("");
            }
        } else {
            // With no records, the tip and button are updated only while not playing.
            if (!playing) {
                boolean disableRecord = !canRecordAt(timelinePosition);
                tipsText.setText(disableRecord ? "时长小于1s时不可录音" : "把指针拖到录音起始点↓");
                setViewEnabled(recordButton, !disableRecord);
            }
        }

        if (setRecordLayout.getVisibility() == View.VISIBLE) {
            updateAudioFxPanel();
        }

        //录音中需要隐藏
        if (recording) {
            deleteTv.setVisibility(View.GONE);
            setRecordTv.setVisibility(View.GONE);
        }
    }

    public void refreshTipsText() {
        // Uses the same checks as onEnableChanged, without looking at the selection.
        boolean disableRecord = !canRecordAt(getCurrentPosition());
        tipsText.setText(disableRecord ? "时长小于1s时不可录音" : "把指针拖到录音起始点↓");
        setViewEnabled(recordButton, !disableRecord);
    }

    /**
     * False without a timeline, when less than 1,000,000 remains before the end, or within
     * 1,000,000 of any in point on either side. With an in point at 2,000,000, position 2,700,000
     * is refused; 3,100,000 is accepted if the end is far enough away.
     */
    private boolean canRecordAt(long position) {
        if (getTimeline() == null) {
            return false;
        }
        if (getTimeline().getDuration() - position < minRecordDuration) {
            return false;
        }
        List<Long> presets = new ArrayList<>();
        for (RecordInfo record : recordInfoList) {
            presets.add(record.getInPoint());
        }
        Collections.sort(presets);
        for (Long time : presets) {
            if (Math.abs(position - time) < minRecordDuration) {
                return false;
            }
        }
        return true;
    }

    private List<BClip> buildClipList() {
        // Frames are built at scale 1 with the standard frame width from ClipFrameUtils.
        return ClipFrameUtils.updateFramesWithScale(editVideoInfo.getEditVideoClip().getBClipListClone(), ClipFrameUtils.frameWidth, 1);
    }

    /**
     * Deletes the files of records in toInfo whose path appears in no record of fromInfo. Files
     * are deleted only if they exist, and a null list on either side deletes nothing.
     */
    private void deleteUnusedRecordFiles(EditVideoInfo fromInfo, EditVideoInfo toInfo) {
        List<RecordInfo> prevList = fromInfo.getRecordInfoList();
        List<RecordInfo> nextList = toInfo.getRecordInfoList();
        if (prevList == null || nextList == null) {
            return;
        }
        for (RecordInfo record : nextList) {
            String path = record.getPath();
            boolean toDelete = true;
            for (RecordInfo cache : prevList) {
                if (cache.getPath().equals(path)) {
                    toDelete = false;
                }
            }
            if (toDelete) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    private void applyEditInfo(EditVideoInfo info) {
        // Pushes a record list and native volume into the player. The cancel paths call this
        // before the edit data and views are reset.
        playbackPositioner.applyRecords(info.getRecordInfoList());
        playbackPositioner.setVideoVolume(info.getNativeVolume());
    }

    /**
     * Pairs an effect name with a record's volume for the confirm report in onDoneClicked.
     */
    public class FxVolumeItem {
        String fxName;
        float volume;

        public FxVolumeItem(String fxName, float volume) {
            this.fxName = fxName;
            this.volume = volume;
        }
    }

}
