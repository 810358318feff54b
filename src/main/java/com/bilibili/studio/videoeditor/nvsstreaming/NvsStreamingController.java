/*
 * Drives editing and playback of one timeline through the Meishe streaming SDK (com.meicam.sdk).
 * The constructor takes the SDK's singleton NvsStreamingContext. prepare() then creates the
 * timeline, binds it to a LiveWindow and appends one video track and two audio tracks, the first
 * for music and the second for recordings. Most later methods dereference those tracks, so they
 * throw NullPointerException until prepare() has set them. buildTimelineWithOptions() copies an
 * EditVideoInfo onto the tracks in a fixed order. Seeks clamp the target to the timeline length,
 * and the record-track helpers look up clips at the current playback position.
 */
package com.bilibili.studio.videoeditor.nvsstreaming;

import android.content.Context;
import android.text.TextUtils;

import app.player.EditUtils;
import app.player.EditDataManager;
import app.player.VisualEffectTrackDelegate;

import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.theme.EditTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeClip;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.picture.SceneFxInfo;
import com.bilibili.studio.videoeditor.ms.picture.Transform2DFxInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class NvsStreamingController {

    private Context context;
    private boolean editable;
    private NvsStreamingContext streamingContext;
    private EditNvsTimeline timelineWrapper;
    private EditNvsVideoTrack videoTrack;
    private EditNvsAudioTrack musicTrack;
    private EditNvsAudioTrack recordAudioTrack;
    /**
     * Field initializers run before the constructor body, so the volume manager receives this
     * controller while context, streamingContext and timelineWrapper are still null.
     */
    private final EditNvsVolumeManager audioManager = new EditNvsVolumeManager(this);
    /**
     * Passed unchanged to every seekTo and seekToNearby call; it stays 0 until setSeekFlags is
     * called.
     */
    private int seekFlags;

    public NvsStreamingController(Context context) {
        // Only the application context is kept, so the controller does not hold a reference to the
        // caller's context.
        this.context = context.getApplicationContext();
        this.streamingContext = NvsStreamingContext.getInstance();
        // The controller is editable only when the SDK singleton exists; setEditable also mirrors
        // the flag into the current EditVideoInfo.
        setEditable(streamingContext != null);
        this.timelineWrapper = new EditNvsTimeline();
        this.seekFlags = 0;
    }

    public EditNvsVolumeManager getAudioManager() {
        return audioManager;
    }

    public EditNvsTimeline getTimelineWrapper() {
        return timelineWrapper;
    }

    public EditNvsVideoTrack getVideoTrack() {
        return videoTrack;
    }


    public NvsTimeline getTimeline() {
        return timelineWrapper.getTimeline();
    }

    public NvsAudioTrack getMusicTrack() {
        // Throws NullPointerException if prepare() has not yet assigned musicTrack; the two
        // getters below behave the same way for their tracks.
        return musicTrack.getAudioTrack();
    }

    public NvsAudioTrack getRecordAudioTrack() {
        return recordAudioTrack.getAudioTrack();
    }

    public NvsVideoTrack getNvsVideoTrack() {
        return videoTrack.getTrack();
    }

    public void stop() {
        if (null != streamingContext) {
            streamingContext.stop();
        }
    }

    public void setSeekFlags(int flags) {
        seekFlags = flags;
    }

    /**
     * Detaches the hardware-error and both playback callbacks, then clears the SDK's cached
     * resources. Playback is not stopped and the track fields are not cleared.
     */
    public void release() {
        if (streamingContext != null) {
            streamingContext.setHardwareErrorCallback(null);
            streamingContext.setPlaybackCallback2(null);
            streamingContext.setPlaybackCallback(null);
            streamingContext.clearCachedResources(true);
        }
    }

    /**
     * Returns true only when every step succeeds: initialising the timeline, connecting it to the
     * live window, and appending the video, music and record tracks. Only a failure of
     * initTimeline marks the controller non-editable; the other failures just return false. Tracks
     * appended before a failure stay assigned.
     */
    public boolean prepare(LiveWindow liveWindow, EditNvsTimelineInfoBase editInfoBase) {
        boolean ret = false;

        //初始化内部时间线
        if (!timelineWrapper.initTimeline(streamingContext, editInfoBase)) {
            setEditable(false);
        } else if (!timelineWrapper.connectToLiveWindow(streamingContext, liveWindow)) {
        } else {
            videoTrack = timelineWrapper.appendVideoTrack();
            if (null == videoTrack) {
            } else {
                // Append order fixes the roles: the first audio track becomes musicTrack and the
                // second becomes recordAudioTrack.
                if (null == (musicTrack = timelineWrapper.appendAudioTrack())) {
                } else if (null == (recordAudioTrack = timelineWrapper.appendAudioTrack())) {
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }


    public boolean seekTo(long targetTimestamp) {
        return doSeek(targetTimestamp, seekFlags, 0);
    }

    //与seekTo相同，但位置超出时间线末尾时回退100
    public boolean seekToNearby(long targetTimestamp) {
        return doSeek(targetTimestamp, seekFlags, 100);
    }

    /**
     * The target is clamped only when a timeline exists. seekStreaming then returns false without
     * seeking if the context or the timeline is missing.
     */
    private boolean doSeek(long targetTimestamp, int seekFlags, long offsetDuration) {
        if (timelineWrapper.getTimeline() != null) {
            targetTimestamp = clampTimestamp(timelineWrapper.getTimeline(), targetTimestamp, offsetDuration);
        }
        return seekStreaming(streamingContext, timelineWrapper.getTimeline(), targetTimestamp, seekFlags);
    }

    /**
     * Negative values become 0, and values at or past the end become duration minus
     * offsetDuration. For example, with a duration of 5000000 and a target of 6000000, seekTo
     * lands on 5000000 while seekToNearby lands on 4999900. Values inside the range pass through
     * unchanged.
     */
    private long clampTimestamp(NvsTimeline timeline, long timestamp, long offsetDuration) {
        if (timestamp < 0) {
            timestamp = 0;
        } else if (timestamp >= timeline.getDuration()) {
            timestamp = timeline.getDuration() - offsetDuration;
        }

        return timestamp;
    }

    private boolean seekStreaming(NvsStreamingContext context, NvsTimeline timeline, long timestamp, int seekFlag) {

        boolean ret = false;
        if (context != null && timeline != null) {
            ret = context.seekTimeline(timeline, timestamp, 1, seekFlag);
            // Logs the clamped timestamp actually used, not the caller's original value.
            BLog.d("NvsStreamingVideo", "seek timeline result: " + ret + " params timestamp: " + timestamp + " flags: " + seekFlag);
        }
        return ret;
    }

    public boolean buildTimeline(EditVideoInfo editVideoInfo, boolean isAll) {
        return buildTimelineWithOptions(editVideoInfo, isAll, 0);
    }

    /**
     * Removes the current theme first. When isAll is set, it replaces the video clips, then runs
     * every builder. Option bit 0x20 switches stickers to the adjusted list: options 0x20 gives
     * buildAllSticker true, while buildTimeline's 0 gives false.
     */
    public boolean buildTimelineWithOptions(EditVideoInfo editVideoInfo, boolean isAll, int options) {
        boolean ret = false;
        if (editVideoInfo != null) {
            // If the current theme cannot be removed, nothing is rebuilt and false is returned.
            if (!timelineWrapper.removeCurrentTheme())
                return ret;
            if (isAll) {
                //build video track
                List<BClip> bclipList = editVideoInfo.getEditVideoClip().getBClipListExcludeRoleTheme();
                if (EditUtils.isListEmpty(bclipList)) {
                    return ret;
                }
                BLog.e("NvsStreamingVideo", "buildTimeline mEditNvsVideoTrack " + videoTrack);
                if (null == videoTrack) {
                    return ret;
                }
                if (!videoTrack.replaceClips(bclipList)) {
                    return ret;
                }
            }

            // Each builder runs and stores its result before the results are combined, so a
            // failure in one step does not skip the later steps.
            boolean transformRet = buildTransform(editVideoInfo);
            boolean themeRet = buildTheme(editVideoInfo);
            boolean transationRet = buildTransitions(editVideoInfo);
            boolean sceneRet = buildScene(editVideoInfo);

            //build music
            boolean musicRet = buildMusic(editVideoInfo);

            //build record
            boolean recordRet = buildRecords(editVideoInfo);

            //set caption
            boolean captionRet = buildCaptions(editVideoInfo);
            //build visual effects
            boolean visualEffectsRet = buildVisualEffects(editVideoInfo, isAll);
            //build filter
            boolean filterRet = buildFilters(editVideoInfo, isAll);
            //build sticker
            boolean buildAllSticker = (options & 0x20) > 0;
            boolean fxStickerRet = buildStickers(editVideoInfo, buildAllSticker);
            // The build counts as successful only if all ten steps returned true.
            ret = transformRet && sceneRet && transationRet && musicRet && recordRet && captionRet && filterRet && fxStickerRet && themeRet && visualEffectsRet;
        }

        return ret;
    }

    private boolean buildTransitions(EditVideoInfo editVideoInfo) {
        // Transitions are matched against the full clip list from getBClipList, not the list that
        // excludes role themes.
        return EditUtil.setTransitionsToTrack(getNvsVideoTrack(), editVideoInfo.getTransitionInfoList(), editVideoInfo.getBClipList());
    }


    private boolean buildMusic(EditVideoInfo editVideoInfo) {
        EditorMusicInfo musicInfo = editVideoInfo.getEditorMusicInfo();
        // Music goes onto the music track, using the video track and the native volume from the
        // edit data.
        return EditUtil.setMusicInfoToTimeline(streamingContext, getNvsVideoTrack(), getMusicTrack(), musicInfo, editVideoInfo.getNativeVolume());
    }

    private boolean buildCaptions(EditVideoInfo editVideoInfo) {
        // The caption list is trimmed against the current clips before being written to the
        // timeline.
        List<CaptionInfo> captionInfoList = EditUtil.trimCaptionInfoList(editVideoInfo.getCaptionInfoList(), editVideoInfo.getBClipList());
        return EditUtil.setCaptionInfoToTimeline(captionInfoList, getTimeline());
    }

    private boolean buildVisualEffects(EditVideoInfo editVideoInfo, boolean isAll) {
        // On success during a full build, the track's resulting visual-effect clips are written
        // back into the edit data, so the data matches what the track holds.
        boolean ret = VisualEffectTrackDelegate.buildVisualEffects(videoTrack.getTrack(), editVideoInfo);
        if (ret && isAll) {
            editVideoInfo.getEditVisualEffectsInfo().clips = videoTrack.getVisualEffectClips();
        }
        return ret;
    }

    private boolean buildFilters(EditVideoInfo editVideoInfo, boolean isBuildAll) {
        EditFxFilterInfo editFxFilterInfo = editVideoInfo.getEditFxFilterInfo();
        // Any legacy filter info is upgraded into the fx filter model before the filters are
        // appended to the track.
        editFxFilterInfo.checkUpgrade(editVideoInfo.getFilterInfo());

        boolean ret = videoTrack.appendVideoFxFilter(editVideoInfo.getEditVideoClip(), editFxFilterInfo);
        BLog.e("NvsStreamingVideo", "buildFilter result: " + ret + " isBuildAll: " + isBuildAll + " editFxFilterInfo.checkRefreshInfo(): " + editFxFilterInfo.checkRefreshInfo());
        // After a successful append that needs a refresh, or during a full build, the model is
        // refreshed from the track's filter clips. The legacy info is then set to null, so later
        // checkUpgrade calls receive null.
        if (ret && (editFxFilterInfo.checkRefreshInfo() || isBuildAll)) {
            editFxFilterInfo.refresh(videoTrack.getFilterClips());
            editVideoInfo.setFilterInfo(null);
        }

        return ret;
    }

    private boolean buildRecords(EditVideoInfo editVideoInfo) {
        List<RecordInfo> recordInfoList = EditUtil.trimRecordInfoList(editVideoInfo.getRecordInfoList(), editVideoInfo.getBClipList());
        // Returns false when the record track was never created.
        return recordAudioTrack == null ? false : recordAudioTrack.setRecordClips(recordInfoList);
    }

    /**
     * With isBuildAll, the stickers are first adjusted against the clip list. An empty or null
     * list clears the timeline's animated stickers and timeline video fx and returns false.
     */
    public boolean buildStickers(EditVideoInfo editVideoInfo, boolean isBuildAll) {
        List<EditFxStickerClip> stickers = editVideoInfo.getEditFxStickerClipList();
        if (isBuildAll) {
            stickers = EditUtil.adjustStickerClipList(editVideoInfo.getEditFxStickerClipList(), editVideoInfo.getBClipList());
        }

        boolean ret = false;
        if (!EditUtils.isListEmpty(stickers)) {
            ret = EditUtil.setFxStickerToTimeline(getTimeline(), stickers);
        } else {
            timelineWrapper.clearAnimatedStickers();
            timelineWrapper.clearTimelineVideoFx();
        }

        return ret;
    }

    /**
     * Returns false only when the edit data has no transform list. Otherwise the transforms are
     * applied to the video track and true is returned.
     */
    private boolean buildTransform(EditVideoInfo editVideoInfo) {
        boolean result = true;
        List<Transform2DFxInfo> transform2DList = editVideoInfo.getTransform2DFxInfoList();
        if (transform2DList == null) {
            BLog.e("NvsStreamingVideo", "buildTheme failed no Transform2DFxInfo");
            result = false;
        } else {
            //更改视频轨道位置
            EditUtil.updateTrackTransform2D(getNvsVideoTrack(), transform2DList);
        }
        return result;
    }


    private boolean buildScene(EditVideoInfo editVideoInfo) {
        boolean result;
        // The scene fx list is filled in before it is read, so the null check below sees the
        // filled result.
        EditUtil.fillSceneFxInfo(editVideoInfo);
        List<SceneFxInfo> sceneFxInfoList = editVideoInfo.getSceneFxInfoList();
        if (sceneFxInfoList == null) {
            BLog.e("NvsStreamingVideo", "buildScene failed no SceneFxInfo");
            result = false;
        } else {
            result = EditUtil.setSceneFxToTimeline(this.context, getNvsVideoTrack(), sceneFxInfoList, null);
        }
        return result;
    }


    /**
     * Returns true whenever a current theme exists, whatever applyTheme did. If the theme clip's
     * volume is disabled, the theme music is silenced. The video clips are then updated from the
     * edit data's clip list.
     */
    public boolean buildTheme(EditVideoInfo editVideoInfo) {
        boolean result = false;
        if (editVideoInfo != null) {
            EditTheme editTheme = editVideoInfo.getEditInfoTheme().getCurrentEditTheme();
            if (editTheme == null) {
                BLog.e("NvsStreamingVideo", "buildTheme failed no theme");
            } else {
                timelineWrapper.removeCurrentTheme();
                applyTheme(editTheme);

                EditThemeClip editThemeClip = editVideoInfo.getEditInfoTheme().getEditThemeClip();
                if (editThemeClip != null) {
                    EditNvsVolume volume = editThemeClip.getEditNvsVolume();
                    if (volume != null) {
                        if (!volume.getEnable()) {
                            // A gain of 0 on both channels silences the theme's own music.
                            getTimeline().setThemeMusicVolumeGain(0, 0);
                        }
                    }
                }

                videoTrack.updateClips(editVideoInfo.getBClipList());
                result = true;
            }
        }

        return result;
    }

    /**
     * Replaces the current theme by id and then tags the captions that the theme added, so they
     * carry caption_info attachments like user captions.
     */
    public void applyTheme(EditTheme editTheme) {
        timelineWrapper.removeCurrentTheme();
        timelineWrapper.applyTheme(editTheme.getThemeId());
        updateCaptionAttachments(timelineWrapper.getTimeline());
    }

    public boolean applyMusic(EditorMusicInfo editorMusicInfo) {
        // The music's length is bounded by the current video track duration.
        return musicTrack.appendMusic(streamingContext, editorMusicInfo, videoTrack.getDuration());
    }

    public boolean applyRecords(List<RecordInfo> recordInfos) {
        return recordAudioTrack.setRecordClips(recordInfos);
    }

    public List<RecordInfo> getRecordInfos() {
        // Record infos are read back relative to the whole timeline duration.
        return recordAudioTrack.getRecordInfos(timelineWrapper.getDuration());
    }

    public boolean updateRecord(RecordInfo sonicAddress, RecordInfo recordInfo) {
        return recordAudioTrack.addAudioClip(sonicAddress, recordInfo);
    }

    /**
     * 功能描述:将指定音频移除
     *
     * @param [index]
     * @return void
     */
    public void setRecordAudioMode(int index) {
        // Removes the record-track clip at index.
        recordAudioTrack.removeClip(index);
    }

    /**
     * Returns -1 when the SDK cannot read the file; otherwise returns the duration of audio stream
     * 0. It calls the SDK singleton directly rather than the stored context.
     */
    public long getAudioDuration(String filePath) {
        long duration = -1;
        NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath);
        if (null == avFileInfo) { //无效数据
        } else {
            duration = avFileInfo.getAudioStreamDuration(0);
        }

        return duration;
    }

    /**
     * 功能描述:stop the timeline if it is playing.
     *
     */
    public void stopIfPlaying() {
        // Unlike stop(), this dereferences streamingContext without a null check.
        if (streamingContext.getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
            streamingContext.stop();
        }
    }

    /**
     * 功能描述:
     * 1.get current position, current position in timeline,
     * 2.set volume information at current position
     *
     * @param [volume]
     * @return void
     */
    public void setVolumeForPosition(float volume) {
        // Returns silently, in this order, if the context, the timeline, or the record track is
        // missing.
        if (null == streamingContext) {
            return;
        } else if (null == getTimeline()) {
            return;
        } else if (null == recordAudioTrack || null == getRecordAudioTrack()) {
            return;
        }

        long currentPostion;
        currentPostion = streamingContext.getTimelineCurrentPosition(getTimeline());
        // The volume is applied at the playback cursor's current timeline position.
        recordAudioTrack.setVolumeAtPosition(currentPostion, volume);
    }

    /**
     * 功能描述:
     * 1.设置原生视频的音量
     *
     * @param [volume]
     * @return void
     */
    public void setVideoVolume(float volume) {
        videoTrack.setVolume(volume);
    }

    /**
     * 功能描述:get current position, 时间线当前位置time
     *
     * @param []
     * @return long
     */
    public long getCurrentPosition() {
        // Falls back to 0 when there is no timeline or no streaming context.
        long currentPostion = 0;
        if (null != getTimeline() && null != streamingContext) {
            currentPostion = streamingContext.getTimelineCurrentPosition(getTimeline());
        }

        return currentPostion;
    }

    public NvsVideoClip getCurrentVideoClip() {
        // Looks up the video clip that covers the playback cursor.
        return videoTrack.getClipAtTime(getCurrentPosition());
    }

    public NvsAudioClip getCurrentAudioClip() {
        return getAudioClipAt(getCurrentPosition());
    }

    /**
     * 功能描述:录音音轨在指定位置的Clip
     *
     * @param [currentPostion]
     * @return com.meicam.sdk.NvsAudioClip
     */
    private NvsAudioClip getAudioClipAt(long currentPostion) {
        // Delegates to the record track, so this always reads recordings and never music.
        NvsAudioClip recordClip = recordAudioTrack.getClipAtPosition(currentPostion);
        return recordClip;
    }

    public int getCurrentRecordIndex() {
        return getRecordIndexAt(getCurrentPosition());
    }

    private int getRecordIndexAt(long currentPostion) {
        return recordAudioTrack.getClipIndexAtPosition(currentPostion);
    }


    public NvsAudioClip findAudioClip(String filePath) {
        return recordAudioTrack.getClipByFilePath(filePath);
    }

    /**
     * 功能描述: 以当前游标位置和filepath交给录音音轨处理
     *
     * @param [filePath]
     * @return boolean
     */
    public boolean isAudioPathAtCurrent(String filePath) {
        long currentPos = getCurrentPosition();
        // Passes the current cursor position and the path to the record track's applyFxAtPosition
        // and returns whatever that call reports.
        return recordAudioTrack.applyFxAtPosition(currentPos, filePath);
    }

    private int getEngineState() {
        return streamingContext.getStreamingEngineState();
    }

    public NvsAVFileInfo getAVFileInfo2(String localPath) {
        return streamingContext.getAVFileInfo(localPath);
    }

    /**
     * Mutes the music track, the original video audio and the theme music. reloadTheme restores
     * the first two, but it restores theme music only when the theme clip carries a volume.
     */
    public void resetTheme() {
        musicTrack.mute();
        videoTrack.muteVolume();
        getTimeline().setThemeMusicVolumeGain(0, 0);
    }

    public void reloadTheme(EditVideoInfo editVideoInfo) {
        musicTrack.restoreVolume();
        videoTrack.restoreVolume();
        EditThemeClip editThemeClip = editVideoInfo.getEditInfoTheme().getEditThemeClip();
        if (editThemeClip != null) {
            EditNvsVolume volume = editThemeClip.getEditNvsVolume();
            if (volume != null) {
                timelineWrapper.setThemeMusicVolume(volume);
            }
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // The flag is also pushed into whichever EditVideoInfo is current in EditDataManager, if
        // any.
        EditVideoInfo editVideoInfo = EditDataManager.getInstance().getCurrentEditInfo();
        if (editVideoInfo != null) {
            editVideoInfo.setCanEdit(editable);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only the playback engine state counts as playing; any other state, including seeking,
     * returns false.
     */
    public boolean isPlaying() {
        int state = getEngineState();
        if (NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK == state) {
            return true;
        }

        return false;
    }

    //为主题自带的字幕补充caption_info附件
    private void updateCaptionAttachments(NvsTimeline timeline) {
        // Runs only when a theme is applied. theme_i counts every caption in timeline order,
        // including those already attached, so ids are positions. For example, with captions A
        // (already attached), B and C, B gets id 1 and C gets id 2.
        if (timeline != null) {
            String themeId = timeline.getCurrentThemeId();
            if (!TextUtils.isEmpty(themeId)) {
                NvsTimelineCaption theme = timeline.getFirstCaption();
                if (timeline != null) {
                    int theme_i = 0;
                    while (theme != null) {
                        Object attachObj = theme.getAttachment("caption_info");
                        // Captions that already carry caption_info are left untouched, so calling
                        // this again does not overwrite them.
                        if (null == attachObj) {
                            CaptionInfo ci = new CaptionInfo();
                            ci.themeId  = themeId; //Set the theme ID applied to the subtitle
                            ci.isInTheme = true;
                            ci.id = theme_i; //Record the ID information of the subtitle that is part of the theme
                            theme.setAttachment("caption_info", ci);
                        }

                        //Handle the next subtitle
                        theme = timeline.getNextCaption(theme);
                        ++theme_i;
                    }
                }
            }
        }
    }
}
