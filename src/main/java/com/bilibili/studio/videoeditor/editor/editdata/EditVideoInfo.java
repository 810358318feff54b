/*
 * Holds the whole state of one video edit session and is the object handed in and out of the
 * editor: source files, selected clips, captions, recordings, transitions, music, stickers,
 * filters, effects, theme, picture ratio and draft metadata. The EnterInfo constructor fills the
 * source list and time limits and then calls prepare, which derives the selection list and queries
 * the streaming context for the video size. Editing screens read and replace the parts through the
 * getters and setters. The *Clone getters build independent copies of list contents and are kept
 * out of JSON output. clone() assembles a new instance from those copies, while a few objects stay
 * shared between the original and the copy.
 */
package com.bilibili.studio.videoeditor.editor.editdata;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.EditUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.studio.videoeditor.EditManager;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BClipDraft;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.capture.data.CaptureUsageInfo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectsInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.theme.EditInfoTheme;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.filter.FilterInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.picture.PictureRatioInfo;
import com.bilibili.studio.videoeditor.ms.picture.SceneFxInfo;
import com.bilibili.studio.videoeditor.ms.picture.Transform2DFxInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsTimelineInfoBase;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

/**
 * 整个编辑过程中的编辑内容都会被更新到这个类当然前提是有对应模块
 * <p>
 * 同时也作为和外部的接口
 * 从外部进入我们编辑界面的时候,传入的是{@link EditManager.EnterInfo}
 */

@Keep
public class EditVideoInfo extends EditVideoInfoBase {

    /**
     * One second in the unit used for clip durations and for the upload minimum (1,000,000 per
     * second); supportUpload divides and multiplies by it to round a duration to whole seconds.
     */
    private static final long SECONDS = 1000000L;
    private static final String TAG = "EditVideoInfo";

    /**
     * Only sets defaults through init; the source list stays as the base class leaves it and
     * prepare is not run.
     */
    public EditVideoInfo() {
        init();
    }

    /**
     * Passed through untouched; clone() copies the same string reference.
     */
    private String mJumpParam;

    public String getJumpParam() {
        return mJumpParam;
    }

    public void setJumpParam(String jumpParam) {
        mJumpParam = jumpParam;
    }

    /**
     * Runs init() after the base constructor but not prepare(), so the selection list stays empty
     * and the timeline info is not queried; clone() uses this constructor and then overwrites the
     * defaults through setters.
     */
    public EditVideoInfo(String from, String sourcePage, List<FileInfo> videoList, EditVideoTimeControl editVideoTimeControl) {
        super(from, sourcePage, videoList, editVideoTimeControl);
        init();
    }


    /**
     * this() runs init() first, so the containers exist before the source files and time limits
     * are copied in; prepare() comes last because it needs the filled source list.
     */
    public EditVideoInfo(EditManager.EnterInfo enterInfo) {
        this();
        setCaller(enterInfo.from);
        if (enterInfo.files != null) {
            for (EditManager.FileInfo fileInfo : enterInfo.files) {
                // Each entry keeps only its path and business source; entries are appended to
                // whatever the base class put in mVideoList.
                mVideoList.add(new FileInfo(fileInfo.filePath, fileInfo.bizFrom));
            }
        }
        if (enterInfo.timeLimit != null) {
            mEditVideoTimeControl.setVideoDurationMicrosecondsBoundary(enterInfo.timeLimit.clipMax);
            mEditVideoTimeControl.setUploadVideoDurationMin(enterInfo.timeLimit.min);
        }
        // A constructor cannot report failure, so when prepare() fails it only logs and the object
        // is left with an empty selection or an unqueried timeline.
        prepare();
    }

    /**
     * Every constructor reaches this, directly or through this(). Fields it does not touch, such
     * as the picture ratio, filter info and music, stay null until set. The draft id defaults to
     * the wall-clock time in milliseconds at creation.
     */
    private void init() {
        mEditNvsTimelineInfoBase = new EditNvsTimelineInfoBase();
        mEditVideoClip = new EditVideoClip();
        mCaptionInfoList = new ArrayList<>();
        mRecordInfoList = new ArrayList<>();
        mSelectVideoList = new ArrayList<>();
        mEditorMusicInfo = new EditorMusicInfo();
        mEditFxStickerClipList = new ArrayList<>();
        mEditInfoTheme = new EditInfoTheme();
        mEnableVolume = true;
        mNativeVolume = 1.0f;
        mIsEdited = false;
        mIsMultiP = false;
        mSupportEdit = true;
        mDraftId = System.currentTimeMillis();
        mEditFxFilterInfo = new EditFxFilterInfo();
        mEditVisualEffectsInfo = new EditVisualEffectsInfo();
    }

    /**
     * Returns false without doing anything when there are no source videos. Otherwise it builds
     * the default selection and then fills the timeline info. Only the timeline step decides the
     * result; the selection step's return value is not checked.
     */
    public boolean prepare() {
        boolean ret = false;
        if (EditUtils.isListEmpty(mVideoList)) {
            BLog.e(TAG, "failed prepare select video list for no videos to be edited");
            return ret;
        }
        prepareSelectVideoList();
        if (!prepareEditNvsTimelineInfo()) {
            BLog.e(TAG, "prepareEditNvsTimelineInfo fail");
            return ret;
        }
        ret = true;
        return ret;
    }

    /**
     * 生成默认的选择列表为其余后面的视频编辑作准备
     */
    private boolean prepareSelectVideoList() {
        // Builds the selection only when it is null or empty, so a selection already set, for
        // example by setSelectVideoList before prepare, is kept as is and the method returns
        // false.
        boolean ret = false;
        if (EditUtils.isListEmpty(mSelectVideoList)) {
            mSelectVideoList = new ArrayList<>();
            if (EditUtils.isListEmpty(mVideoList)) {
                return ret;
            }
            for (FileInfo fileInfo : mVideoList) {
                // Null source entries are skipped, so the selection can be shorter than the source
                // list; if every entry is null the result is false.
                if (fileInfo != null) {
                    SelectVideo selectVideo = new SelectVideo(fileInfo.getFilePath(), fileInfo.getBizFrom());
                    mSelectVideoList.add(selectVideo);
                }
            }
            if (!EditUtils.isListEmpty(mSelectVideoList)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 获取nvs相关的编辑信息,为其余后面的视频编辑作准备
     *
     * @return true :success
     */
    private boolean prepareEditNvsTimelineInfo() {
        boolean ret = false;
        if (EditUtils.isListEmpty(mVideoList)) {
            return ret;
        }
        // The streaming context is queried only when no usable ratio exists, meaning a null ratio
        // object or a zero width or height. A restored ratio with both dimensions set skips the
        // query entirely.
        if (mPictureRatioInfo == null || mPictureRatioInfo.width == 0 || mPictureRatioInfo.height == 0) {
            // A failed update aborts with false and leaves mPictureRatioInfo unchanged, possibly
            // still null.
            if (!mEditNvsTimelineInfoBase.update(NvsStreamingContext.getInstance(), mVideoList)) {
                BLog.e(TAG, "mEditNvsTimelineInfoBase update fail");
                return ret;
            }
            if (mPictureRatioInfo == null) {
                mPictureRatioInfo = new PictureRatioInfo();
            }
            // Only the widthStand and heightStand fields are written here; width and height stay
            // as they were, so the condition above still holds on a later call. If no size is
            // available, the method still returns true.
            Size size = mEditNvsTimelineInfoBase.getVideoSize();
            if (size != null) {
                mPictureRatioInfo.widthStand = size.getWidth();
                mPictureRatioInfo.heightStand = size.getHeight();
            }
        }
        ret = true;

        return ret;
    }

    public List<TransitionInfo> getTransitionInfoList() {
        return mTransitionInfoList;
    }

    public void setTransitionInfoList(List<TransitionInfo> transitionInfoList) {
        mTransitionInfoList = transitionInfoList;
    }

    @Nullable
    private FilterInfo mFilterInfo;

    public void setFilterInfo(@Nullable FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    public FilterInfo getFilterInfo() {
        return mFilterInfo;
    }

    private BMusic mBMusic;

    public BMusic getBMusic() {
        return mBMusic;
    }

    public void setBMusic(@Nullable BMusic BMusic) {
        mBMusic = BMusic;
    }

    /**
     * Music kept separately from mBMusic; clone() gives the copy its own instance through
     * getCaptureBMusicClone.
     */
    private BMusic mCaptureBMusic;

    @Nullable
    public BMusic getCaptureBMusic() {
        return mCaptureBMusic;
    }

    @Nullable
    private BMusic getCaptureBMusicClone() {
        return mCaptureBMusic == null ? null : mCaptureBMusic.clone();
    }

    public void setCaptureBMusic(BMusic mCaptureBMusic) {
        this.mCaptureBMusic = mCaptureBMusic;
    }

    /**
     * Starts at 1.0 in init; clone() copies the value as is.
     */
    private float mNativeVolume;

    public float getNativeVolume() {
        return mNativeVolume;
    }

    public void setNativeVolume(float nativeVolume) {
        mNativeVolume = nativeVolume;
    }

    private boolean mEnableVolume;

    public boolean getEnableVolume() {
        return mEnableVolume;
    }

    public void setEnableVolume(boolean enableVolume) {
        mEnableVolume = enableVolume;
    }

    private PictureRatioInfo mPictureRatioInfo;

    public PictureRatioInfo getPictureRatioInfo() {
        return mPictureRatioInfo;
    }

    public void setPictureRatioInfo(PictureRatioInfo pictureRatioInfo) {
        mPictureRatioInfo = pictureRatioInfo;
    }

    private List<Transform2DFxInfo> mTransform2DFxInfoList;
    private List<SceneFxInfo> mSceneFxInfoList;

    public List<Transform2DFxInfo> getTransform2DFxInfoList() {
        return mTransform2DFxInfoList;
    }

    public List<SceneFxInfo> getSceneFxInfoList() {
        return mSceneFxInfoList;
    }

    public void setSceneFxInfoList(List<SceneFxInfo> info) {
        this.mSceneFxInfoList = info;
    }

    /**
     * Returns a new list of cloned entries, or an empty list when the source is null or empty, so
     * callers never get null. Entries are assumed non-null here.
     */
    public List<SceneFxInfo> getScenInfoListClone() {
        List<SceneFxInfo> list = new ArrayList<>();
        if (!EditUtils.isListEmpty(mSceneFxInfoList)) {
            for (SceneFxInfo sceneFxInfo : mSceneFxInfoList) {
                list.add(sceneFxInfo.clone());
            }
        }
        return list;
    }

    public List<Transform2DFxInfo> getTransform2DFxInfoListClone() {
        List<Transform2DFxInfo> list = new ArrayList<>();
        if (!EditUtils.isListEmpty(mTransform2DFxInfoList)) {
            for (Transform2DFxInfo transform2DFxInfo : mTransform2DFxInfoList) {
                list.add(transform2DFxInfo.clone());
            }
        }
        return list;
    }


    public void setTransform2DFxInfoList(List<Transform2DFxInfo> list) {
        this.mTransform2DFxInfoList = list;
    }

    private List<CaptionInfo> mCaptionInfoList;

    public List<CaptionInfo> getCaptionInfoList() {
        return mCaptionInfoList;
    }

    /**
     * Kept out of JSON output because the clone is derived from mCaptionInfoList, which is
     * serialized through its own getter.
     */
    @JSONField(serialize = false)
    public List<CaptionInfo> getCaptionInfoListClone() {
        List<CaptionInfo> list = new ArrayList<>();
        if (!EditUtils.isListEmpty(mCaptionInfoList)) {
            for (CaptionInfo captionInfo : mCaptionInfoList) {
                // Copies are made through CaptionInfo.duplicate rather than clone().
                list.add(CaptionInfo.duplicate(captionInfo));
            }
        }
        return list;
    }

    public void setCaptionInfoList(List<CaptionInfo> captionInfoList) {
        mCaptionInfoList = captionInfoList;
    }

    private List<RecordInfo> mRecordInfoList;

    public List<RecordInfo> getRecordInfoList() {
        return mRecordInfoList;
    }

    @JSONField(serialize = false)
    public List<TransitionInfo> getTransitionInfoListClone() {
        List<TransitionInfo> list = new ArrayList<>();
        if (!EditUtils.isListEmpty(mTransitionInfoList)) {
            for (TransitionInfo transitionInfo : mTransitionInfoList) {
                list.add(transitionInfo.clone());
            }
        }
        return list;
    }

    /**
     * Unlike the other list copies, this one drops null entries instead of calling clone() on
     * them.
     */
    @JSONField(serialize = false)
    public List<RecordInfo> getRecordInfoListClone() {
        List<RecordInfo> list = new ArrayList<>();
        if (!EditUtils.isListEmpty(mRecordInfoList)) {
            for (RecordInfo recordInfo : mRecordInfoList) {
                if (recordInfo != null) {
                    list.add(recordInfo.clone());
                }
            }
        }
        return list;
    }

    public void setRecordInfoList(List<RecordInfo> recordInfoList) {
        mRecordInfoList = recordInfoList;
    }


    private List<SelectVideo> mSelectVideoList;

    public void setSelectVideoList(List<SelectVideo> selectVideoList) {
        mSelectVideoList = selectVideoList;
    }

    /**
     * @return 包含主题内容的所有视频
     */
    public List<SelectVideo> getSelectVideoList() {
        return mSelectVideoList;
    }

    /**
     * 去除重复的片段之后的剪辑列表
     *
     * @return 按视频路径去重后的视频列表
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSingleSelectVideoList() {
        // Keeps the first entry for each distinct non-empty videoPath, in original order. For
        // example, paths [a, b, a, ""] give [a, b]. mSelectVideoList must be non-null here, and
        // the returned entries are the same objects, not copies.
        List<SelectVideo> list = new ArrayList<>();
        for (SelectVideo parent : mSelectVideoList) {
            if (!TextUtils.isEmpty(parent.videoPath)) {
                // Despite its name, the flag stays true when the path has not been seen yet and
                // turns false on a match; only true adds the entry.
                boolean duplicate = true;
                for (SelectVideo child : list) {
                    if (parent.videoPath.equals(child.videoPath)) {
                        duplicate = false;
                        break;
                    }
                }
                if (duplicate) {
                    list.add(parent);
                }
            }
        }
        return list;
    }

    @JSONField(serialize = false)
    public List<SelectVideo> getSelectVideoListClone() {
        List<SelectVideo> list = new ArrayList<>();
        if (!EditUtils.isListEmpty(mSelectVideoList)) {
            for (SelectVideo selectVideo : mSelectVideoList) {
                list.add(selectVideo.clone());
            }
        }
        return list;
    }

    @JSONField(serialize = false)
    public EditorMusicInfo getEditorMusicInfoClone() {
        // When there is no music info, the copy gets an empty music list and mode 16 instead of
        // null, so callers of clone() always receive an instance.
        EditorMusicInfo newEditorMusicInfo = new EditorMusicInfo();
        if (mEditorMusicInfo == null) {
            newEditorMusicInfo.bMusicList = new ArrayList<>();
            newEditorMusicInfo.currentMode = 16;
        } else {
            newEditorMusicInfo.currentMode = mEditorMusicInfo.currentMode;
            newEditorMusicInfo.setRoleInTheme(mEditorMusicInfo.getRoleInTheme());
            ArrayList<BMusic> musics = new ArrayList<>();
            if (!EditUtils.isListEmpty(mEditorMusicInfo.bMusicList)) {
                for (BMusic music : mEditorMusicInfo.bMusicList) {
                    BMusic newMusic = music.clone();
                    // bgm is cloned on its own after BMusic.clone(), so every copy from this
                    // method holds a fresh bgm whatever BMusic.clone does with it. Entries in
                    // bMusicList are assumed non-null.
                    if (music.bgm != null) {
                        newMusic.bgm = music.bgm.clone();
                    }
                    musics.add(newMusic);
                }
            }
            newEditorMusicInfo.bMusicList = musics;
        }
        return newEditorMusicInfo;
    }

    /**
     * 获取编辑片段的信息
     *
     * @return 获取编辑片段的信息
     */
    @JSONField(serialize = false)
    public List<BClip> getBClipList() {
        // Delegates to mEditVideoClip, which init creates but setEditVideoClip can replace; it
        // must stay non-null for this, supportUpload, needMakeVideo and clone().
        return mEditVideoClip.getBClipList();
    }

    public void setBClipList(List<BClip> bClipList) {
        mEditVideoClip.setBClipList(bClipList);
    }

    @JSONField(serialize = false)
    public List<BClipDraft> getBClipDraftList() {
        return mEditVideoClip.getBClipDraftList();
    }

    private CaptureSchema.SchemaInfo mSchemaInfo;

    public CaptureSchema.SchemaInfo getSchemaInfo() {
        return mSchemaInfo;
    }

    public void setSchemaInfo(CaptureSchema.SchemaInfo schemaInfo) {
        mSchemaInfo = schemaInfo;
    }

    private CaptureSchema.MissionInfo mMissionInfo;

    public void setMissionInfo(CaptureSchema.MissionInfo missionInfo) {
        mMissionInfo = missionInfo;
    }

    public CaptureSchema.MissionInfo getMissionInfo() {
        return mMissionInfo;
    }

    private CaptureUsageInfo mCaptureUsageInfo;

    public void setCaptureUsageInfo(CaptureUsageInfo captureUsageInfo) {
        mCaptureUsageInfo = captureUsageInfo;
    }

    /**
     * Merges the given usage into the stored one by appending each collection, so repeated calls
     * accumulate ids and settings. A null argument is a no-op, but the stored object must already
     * be set. Because clone() shares this object, merging into a copy also changes the original.
     */
    public void updateCaptureUsageInfo(@Nullable CaptureUsageInfo captureUsageInfo) {
        if (captureUsageInfo == null) {
            return;
        }
        mCaptureUsageInfo.mStickerIds.addAll(captureUsageInfo.mStickerIds);
        mCaptureUsageInfo.mCameraFacings.addAll(captureUsageInfo.mCameraFacings);
        mCaptureUsageInfo.mFilterIds.addAll(captureUsageInfo.mFilterIds);
        mCaptureUsageInfo.mMusicIds.addAll(captureUsageInfo.mMusicIds);
        mCaptureUsageInfo.mMakeupIds.addAll(captureUsageInfo.mMakeupIds);
        mCaptureUsageInfo.mSpeeds.addAll(captureUsageInfo.mSpeeds);
        mCaptureUsageInfo.videoCooperateIds.addAll(captureUsageInfo.videoCooperateIds);
    }

    public CaptureUsageInfo getCaptureUsageInfo() {
        return mCaptureUsageInfo;
    }

    private EditNvsTimelineInfoBase mEditNvsTimelineInfoBase;

    public void setEditNvsTimelineInfoBase(EditNvsTimelineInfoBase editNvsTimelineInfoBase) {
        this.mEditNvsTimelineInfoBase = editNvsTimelineInfoBase;
    }

    public EditNvsTimelineInfoBase getEditNvsTimelineInfoBase() {
        return mEditNvsTimelineInfoBase;
    }

    /**
     * 混音结果文件
     */
    private String mMuxFilePath;

    public String getMuxFilePath() {
        return mMuxFilePath;
    }

    public void setMuxFilePath(String muxFilePath) {
        mMuxFilePath = muxFilePath;
    }

    private EditVideoClip mEditVideoClip;

    public void setEditVideoClip(EditVideoClip editVideoClip) {
        mEditVideoClip = editVideoClip;
    }

    public EditVideoClip getEditVideoClip() {
        return mEditVideoClip;
    }

    @JSONField(serialize = false)
    public EditVideoClip getEditVideoClipClone() {
        return mEditVideoClip.clone();
    }

    /**
     * 是否支持上传
     * 视频时长(按秒取整)不足{@link EditVideoTimeControl#getUploadVideoDurationMin()}的不支持.
     *
     * @return 是否支持上传
     */
    public boolean supportUpload() {
        // Rounds the clip duration to the nearest whole second before comparing. For example,
        // 4,600,000 becomes 4.6, rounds to 5 and gives 5,000,000, so a minimum of 5,000,000
        // passes; 4,400,000 rounds down to 4,000,000 and fails.
        long seconds = Math.round(mEditVideoClip.getVideoDuration() * 1.0 / SECONDS);
        long videoDuration = seconds * SECONDS;
        return videoDuration >= mEditVideoTimeControl.getUploadVideoDurationMin();
    }

    private boolean mIsEdited;

    public void setIsEdited(boolean isEdited) {
        mIsEdited = isEdited;
    }

    public boolean getIsEdited() {
        return mIsEdited;
    }

    /**
     * 主要判断是否需要走合成流程
     *
     * @return 是否需要走合成流程
     */
    public boolean needMakeVideo() {
        // Composing is needed when the edit flag is set, when there is more than one clip, or when
        // the single clip has clipMediaType 0. A single clip of another media type is not composed
        // unless the check below applies.
        boolean mNeedMakeVideo = mIsEdited || getBClipList().size() > 1 || (getBClipList().size() == 1 && getBClipList().get(0).clipMediaType == 0);
        if (getBClipList() != null && getBClipList().size() == 1) {
            //如果是mov文件, 并且含有多个音轨, 就需要走合成流程
            String vpath = getBClipList().get(0).videoPath;
            // The match is case-insensitive on any path ending in "mov", so "clip.MOV" qualifies;
            // the file is then probed for its audio streams.
            if (!TextUtils.isEmpty(vpath) && vpath.toLowerCase(Locale.getDefault()).endsWith("mov")) {
                NvsStreamingContext nvsStreamingContext = NvsStreamingContext.getInstance();
                NvsAVFileInfo avFileInfo = nvsStreamingContext.getAVFileInfo(vpath);
                // A single mov clip with two or more audio streams forces composing even when
                // nothing else requires it; a null file info leaves the earlier result unchanged.
                if (avFileInfo != null && avFileInfo.getAudioStreamCount() > 1) {
                    mNeedMakeVideo = true;
                }
            }
        }
        return mNeedMakeVideo;
    }

    /**
     * The conversion itself lives in EditDataConverter; this only passes the context and the
     * current object.
     */
    public MuxInfo getMuxInfo(Context activity) {
        return EditDataConverter.convertToMuxInfo(activity, this);
    }

    private boolean mIsMultiP;

    public boolean getIsMultiP() {
        return mIsMultiP;
    }

    public void setIsMultiP(boolean b) {
        mIsMultiP = b;
    }

    /**
     * Volatile so a draft id written on one thread is seen by reads on another; it defaults to the
     * creation time in milliseconds from init.
     */
    private volatile long mDraftId;

    public void setDraftId(long draftId) {
        mDraftId = draftId;
    }

    /**
     * @return DraftID
     */
    public long getDraftId() {
        return mDraftId;
    }

    private boolean mSupportEdit;

    /**
     * 允许再次编辑
     */
    public void setCanEdit(boolean isCanEdit) {
        mSupportEdit = isCanEdit;
    }

    /**
     * 是否允许再次编辑
     */
    public boolean getCanEdit() {
        return mSupportEdit;
    }

    private List<EditFxStickerClip> mEditFxStickerClipList;

    public List<EditFxStickerClip> getEditFxStickerClipList() {
        return mEditFxStickerClipList;
    }

    public void setEditFxStickerClipList(List<EditFxStickerClip> editFxStickerClipList) {
        mEditFxStickerClipList = editFxStickerClipList;
    }

    private EditInfoTheme mEditInfoTheme;

    public EditInfoTheme getEditInfoTheme() {
        return mEditInfoTheme;
    }

    public void setEditInfoTheme(EditInfoTheme editInfoTheme) {
        mEditInfoTheme = editInfoTheme;
    }

    private int mContributeType = 9042;

    public void setContributeType(int contributeType) {
        // Only 9297 is stored as given; every other value, including one never set, maps to 9042.
        // clone() passes the current value back through here, so it survives unchanged.
        switch (contributeType) {
            case 9297:
                mContributeType = 9297;
                break;
            default:
                mContributeType = 9042;
                break;
        }
    }

    public int getContributeType() {
        return mContributeType;
    }

    @JSONField(serialize = false)
    public List<EditFxStickerClip> getEditFxStickerClipListClone() {
        List<EditFxStickerClip> resultList = new ArrayList<>();
        if (!EditUtils.isListEmpty(mEditFxStickerClipList)) {
            // Assumes no null entries, since each one is cloned directly.
            for (int index = 0; index < mEditFxStickerClipList.size(); index++) {
                resultList.add(mEditFxStickerClipList.get(index).clone());
            }
        }
        return resultList;
    }

    private EditorMusicInfo mEditorMusicInfo;

    public EditorMusicInfo getEditorMusicInfo() {
        return mEditorMusicInfo;
    }

    public void setEditorMusicInfo(EditorMusicInfo editorMusicInfo) {
        mEditorMusicInfo = editorMusicInfo;
    }


    /**
     * @return 排除主题内容之后的视频列表
     */
    @JSONField(serialize = false)
    public List<SelectVideo> getSelectVideosExcludeTheme() {
        List<SelectVideo> selectVideoList = new ArrayList<>();
        // Keeps the videos whose theme role ThemeUtils does not accept as valid. Like the dedup
        // getter, it needs a non-null selection list and returns the same objects.
        for (SelectVideo selectVideo : mSelectVideoList) {
            if (!ThemeUtils.isValidThemeRole(selectVideo.getRoleInTheme())) {
                selectVideoList.add(selectVideo);
            }
        }
        return selectVideoList;
    }

    private EditFxFilterInfo mEditFxFilterInfo;

    public void setEditFxFilterInfo(EditFxFilterInfo filterInfo) {
        this.mEditFxFilterInfo = filterInfo;
    }

    public EditFxFilterInfo getEditFxFilterInfo() {
        return mEditFxFilterInfo;
    }

    private EditVisualEffectsInfo mEditVisualEffectsInfo;

    public void setEditVisualEffectsInfo(EditVisualEffectsInfo effectsInfo) {
        this.mEditVisualEffectsInfo = effectsInfo;
    }

    public EditVisualEffectsInfo getEditVisualEffectsInfo() {
        return mEditVisualEffectsInfo;
    }

    /**
     * Default kept until setTimeLineFillMode is called; clone() copies it.
     */
    private int mTimeLineFillMode = 26770;

    public void setTimeLineFillMode(int timeLineFillMode) {
        mTimeLineFillMode = timeLineFillMode;
    }

    public int getTimeLineFillMode() {
        return mTimeLineFillMode;
    }

    /**
     * 草稿封面
     */
    private String mDraftCoverPath;

    public String getDraftCoverPath() {
        return mDraftCoverPath;
    }

    public void setDraftCoverPath(String draftCoverPath) {
        mDraftCoverPath = draftCoverPath;
    }

    @Override
    public EditVideoInfo clone() {
        // The new instance starts from init() defaults, with caller, source list and time control
        // handed over by reference; every following setter overwrites one of those defaults.
        EditVideoInfo editInfo = new EditVideoInfo(getCaller(), null, getVideoList(), getEditVideoTimeControl());
        // The gray control, mission info, schema info, timeline info and capture usage info are
        // passed by reference, so the copy and the original share those objects; the lists, music,
        // filter, clip, theme, ratio and effects get their own copies.
        editInfo.setEditVideoGrayControl(mEditVideoGrayControl);
        editInfo.setNativeVolume(mNativeVolume);
        editInfo.setRecordInfoList(getRecordInfoListClone());
        editInfo.setCaptionInfoList(getCaptionInfoListClone());
        editInfo.setTransitionInfoList(getTransitionInfoListClone());
        if (mBMusic == null) {
            editInfo.setBMusic(null);
        } else {
            editInfo.setBMusic(BMusic.duplicate(mBMusic));
        }
        if (mFilterInfo == null) {
            editInfo.setFilterInfo(null);
        } else {
            editInfo.setFilterInfo(mFilterInfo.clone());
        }
        // When the selection list is null, the copy builds its own from the source list, but the
        // next line replaces it with the copied list, which is empty in that case.
        if (mSelectVideoList == null) {
            editInfo.prepareSelectVideoList();
        }
        editInfo.setSelectVideoList(getSelectVideoListClone());
        // mEditVideoClip, mEditInfoTheme, mEditFxFilterInfo and mEditVisualEffectsInfo are cloned
        // without null checks, so all four must be non-null when clone() is called.
        editInfo.setEditVideoClip(mEditVideoClip.clone());
        editInfo.setMissionInfo(mMissionInfo);
        editInfo.setSchemaInfo(mSchemaInfo);
        editInfo.setIsEdited(mIsEdited);
        editInfo.setIsMultiP(mIsMultiP);
        editInfo.setEditNvsTimelineInfoBase(mEditNvsTimelineInfoBase);
        editInfo.setDraftId(mDraftId);
        editInfo.setCanEdit(mSupportEdit);
        editInfo.setEnableVolume(mEnableVolume);
        editInfo.setEditFxStickerClipList(getEditFxStickerClipListClone());
        editInfo.setEditorMusicInfo(getEditorMusicInfoClone());
        editInfo.setContributeType(getContributeType());
        editInfo.setCaptureUsageInfo(mCaptureUsageInfo);
        editInfo.setTimeLineFillMode(mTimeLineFillMode);
        editInfo.setJumpParam(mJumpParam);
        editInfo.setEditInfoTheme(mEditInfoTheme.clone());
        // When there is no ratio, the copy keeps the null it got from construction, since
        // prepare() is not run for it.
        if (mPictureRatioInfo != null) {
            editInfo.setPictureRatioInfo(mPictureRatioInfo.clone());
        }
        editInfo.setTransform2DFxInfoList(getTransform2DFxInfoListClone());
        editInfo.setSceneFxInfoList(getScenInfoListClone());
        editInfo.setCaptureBMusic(getCaptureBMusicClone());
        editInfo.setEditFxFilterInfo(mEditFxFilterInfo.clone());
        editInfo.setEditVisualEffectsInfo(mEditVisualEffectsInfo.clone());
        editInfo.setDraftCoverPath(mDraftCoverPath);
        return editInfo;
    }
}
