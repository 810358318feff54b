/*
 * Holds one video-editing session's state in a lazily created process-wide instance: clips, music,
 * filter, captions, voice records, output size, rotation and entry settings. getMuxInfo turns that
 * state into an export description, building new objects for clips, music, filter, captions and
 * records rather than handing out the stored ones. checkIsEdit then compares such a MuxInfo
 * against an untouched single source video. generateEditStore builds a separate store from an
 * EditVideoInfo, and clear resets most fields so the instance can be reused for the next session.
 */
package com.bilibili.studio.videoeditor;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.ErrorReporter2;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bean.BVideo;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.FileInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.filter.FilterInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class EditStore implements Serializable {
    /**
     * Read and written only through getInstance and recoveryData; generateEditStore results are
     * not stored here.
     */
    static EditStore sEditStore;
    /***Clip*/
    private List<BClip> bClipList;
    /**
     * When false, checkIsEdit returns false at once; set from EditVideoInfo in generateEditStore
     * and reset to true by setSelectVideos and clear.
     */
    public boolean canEditVideo = true;

    public int videoWidth;

    public int videoHeight;
    /**
     * Reset to 0 by clear.
     */
    private int rotationAdvice = 0;

    public List<SelectVideo> getSelectVideos() {
        return selectVideos;
    }

    /**
     * Replacing the selected videos also re-enables editing, so a caller that wants canEditVideo
     * false must set it after this call.
     */
    public void setSelectVideos(List<SelectVideo> selectVideos) {
        this.selectVideos = selectVideos;
        canEditVideo = true;
    }

    private List<SelectVideo> selectVideos;
    /***BMusic*/
    private BMusic bMusic;

    public EditManager.EnterInfo getEnterInfo() {
        return enterInfo;
    }

    public void setEnterInfo(EditManager.EnterInfo enterInfo) {
        this.enterInfo = enterInfo;
    }

    private EditManager.EnterInfo enterInfo;
    /***FilterInfo*/
    private FilterInfo bFilterInfoBean;

    /***CaptionList*/
    private List<CaptionInfo> bCaptionList;
    /**
     * Cleared by clear, so it must be registered again for each session.
     */
    private OnEditDoneListener onEditDoneListener;

    private List<RecordInfo> recordList;
    /**
     * 素材原声音量比例
     */
    private float nativeVolumn = 1.0f;
    private CaptureSchema.MissionInfo mMissionInfo;
    /**
     * Starts true and is reset to true by clear, independently of nativeVolumn.
     */
    private boolean mNativeVolumnEnable = true;


    private EditStore() {
    }


    /**
     * Synchronized so concurrent first calls create only one instance; later calls return whatever
     * recoveryData last installed.
     */
    public static synchronized EditStore getInstance() {
        if (sEditStore == null) {
            sEditStore = new EditStore();
        }
        return sEditStore;
    }

    /**
     * Although an instance method, this replaces the shared static instance, so every later
     * getInstance returns the given store; passing null makes the next getInstance create a fresh
     * empty store.
     */
    public void recoveryData(EditStore store) {
        sEditStore = store;
    }

    /**
     * Returns an empty list, never null, when no clips are stored, and a new list of clone()
     * results otherwise.
     */
    public List<BClip> getbClipListClone() {
        List<BClip> clips = new ArrayList<>();
        if (bClipList != null && bClipList.size() > 0) {
            for (BClip bClip : bClipList) {
                clips.add(bClip.clone());
            }
        }
        return clips;
    }

    public List<BClip> getbClipList() {
        return bClipList;
    }

    public void setbClipList(List<BClip> bClipList) {
        this.bClipList = bClipList;
    }

    public BMusic getbMusicClone() {
        return bMusic == null ? null : bMusic.clone();
    }

    public BMusic getbMusic() {
        return bMusic;
    }

    public void setbMusic(BMusic bMusic) {
        this.bMusic = bMusic;
    }

    /**
     * Unlike the clip copy, this returns null when the field is null, and null entries are
     * dropped, so the copy can be shorter than the source.
     */
    public List<CaptionInfo> getbCaptionListClone() {
        if (bCaptionList == null)
            return null;
        List<CaptionInfo> list = new ArrayList<>();

        for (CaptionInfo captionInfo : bCaptionList) {
            if (captionInfo != null) {
                list.add(captionInfo.clone());
            }
        }

        return list;
    }

    public List<CaptionInfo> getbCaptionList() {
        return bCaptionList;
    }

    public void setbCaptionList(List<CaptionInfo> bCaptionList) {
        this.bCaptionList = bCaptionList;
    }

    /**
     * Despite the getter name this builds a new FilterInfo and copies the shown fields one by one,
     * so callers changing the result leave the stored filter untouched.
     */
    public FilterInfo getbFilterInfoBean() {
        if (bFilterInfoBean == null)
            return null;
        FilterInfo filterInfo = new FilterInfo();

        filterInfo.filter_id = bFilterInfoBean.filter_id;
        filterInfo.filter_path = bFilterInfoBean.filter_path;
        filterInfo.filter_intensity = bFilterInfoBean.filter_intensity;
        filterInfo.filter_name = bFilterInfoBean.filter_name;
        filterInfo.inPoint = bFilterInfoBean.inPoint;
        filterInfo.outPoint = bFilterInfoBean.outPoint;
        filterInfo.filter_lic = bFilterInfoBean.filter_lic;
        filterInfo.setCategory(bFilterInfoBean.getCategory());
        filterInfo.setId(bFilterInfoBean.getId());


        return filterInfo;
    }

    public void setbFilterInfoBean(FilterInfo bFilterInfoBean) {
        this.bFilterInfoBean = bFilterInfoBean;
    }

    public OnEditDoneListener getOnEditDoneListener() {
        return onEditDoneListener;
    }

    public void setOnEditDoneListener(OnEditDoneListener onEditDoneListener) {
        this.onEditDoneListener = onEditDoneListener;
    }

    /**
     * Returns null when there are no clips, since getbClipListClone yields an empty list in that
     * case; otherwise every collection is taken through its copying getter.
     */
    public MuxInfo getMuxInfo(Context context) {
        MuxInfo info = new MuxInfo();

        info.bClipList = getbClipListClone();
        if (info.bClipList == null || info.bClipList.size() == 0) {
            info = null;
        } else {
            info.bFilterInfoBean = this.getbFilterInfoBean();
            info.bMusic = this.getbMusicClone();
            info.captionInfoList = this.getbCaptionListClone();
            info.recordInfoList = getRecordList();
            info.videoWidth = videoWidth;
            info.videoHeight = videoHeight;
            // Computed from the stored clips, not from the cloned copy, though both hold the same
            // clips at this point.
            info.allDuration = getDurationByClips();
            info.nativeVolumn = nativeVolumn;
            // Each call names a new file from the current time in milliseconds, for example
            // trimDir/1700000000000.mp4, so two calls give different paths unless they fall in the
            // same millisecond.
            info.dstMediaPath = VideoUtils.getTrimDir(context.getApplicationContext()) + "/"
                    + System.currentTimeMillis() + ".mp4";
            if (enterInfo != null) {
                info.from = enterInfo.from;
            }
        }


        return info;
    }

    /**
     * Returns null for a null list and skips null entries; each kept record is rebuilt through its
     * constructor plus setters, so a field without a setter call here is not copied.
     */
    public List<RecordInfo> getRecordList() {
        if (recordList == null)
            return null;
        List<RecordInfo> recordList1 = new ArrayList<>();
        for (RecordInfo recordInfo : recordList) {
            if (recordInfo != null) {
                RecordInfo ri = new RecordInfo(recordInfo.getId(),
                        recordInfo.getPath(),
                        recordInfo.getInPoint(),
                        recordInfo.getOutPoint(),
                        recordInfo.getSpeed());

                ri.setTrimIn(recordInfo.getTrimIn());
                ri.setTrimOut(recordInfo.getTrimOut());

                ri.setVolumn(recordInfo.getVolumn());
                ri.setFxName(recordInfo.getFxName());

                ri.setFinalIN(recordInfo.getFinalIN());
                ri.setFinalOut(recordInfo.getFinalOut());

                ri.setClipPath(recordInfo.getClipPath());

                ri.setLengthToClipLift(recordInfo.getLengthToClipLift());

                ri.setStandFinalIn(recordInfo.getStandFinalIn());
                ri.setStandFinalOut(recordInfo.getStandFinalOut());

                ri.setStandInPoint(recordInfo.getStandInPoint());
                ri.setStandOutPoint(recordInfo.getStandOutPoint());

                ri.setSpeedStateToCut(recordInfo.getSpeedStateToCut());

                ri.setbClipID(recordInfo.getbClipID());

                ri.setVideoPath(recordInfo.getVideoPath());

                ri.setCapTimeDuration(recordInfo.getCapTimeDuration());

                ri.setCapTimeInVideo(recordInfo.getCapTimeInVideo());


                recordList1.add(ri);
            }

        }

        return recordList1;
    }

    public void setRecordList(List<RecordInfo> recordList) {
        this.recordList = recordList;
    }

    public float getNativeVolumn() {
        return nativeVolumn;
    }

    public void setNativeVolumn(float nativeVolumn) {
        this.nativeVolumn = nativeVolumn;
    }


    public boolean isNativeVolumnEnable() {
        return mNativeVolumnEnable;
    }

    public void setNativeVolumnEnable(boolean mNativeVolumnEnable) {
        this.mNativeVolumnEnable = mNativeVolumnEnable;
    }

    public int getRotationAdvice() {
        return rotationAdvice;
    }

    public void setRotationAdvice(int rotationAdvice) {
        this.rotationAdvice = rotationAdvice;
    }

    public CaptureSchema.MissionInfo getMissionInfo() {
        return mMissionInfo;
    }

    public void setMissionInfo(CaptureSchema.MissionInfo missionInfo) {
        mMissionInfo = missionInfo;
    }

    /**
     * Returns true when the snapshot differs from simply taking one source video unchanged. With
     * more than one clip, or a single clip not spanning 0 to its video's duration, the answer is
     * true. For one clip covering 0..10000 of a 10000-long video at rate 1.0, rotation 0, no
     * music, captions or records, and filter absent or "None", the answer is false; changing the
     * rate to 2.0 makes it true.
     */
    public boolean checkIsEdit(@NonNull MuxInfo muxInfo) throws IllegalArgumentException {
        if (!canEditVideo)
            return false;
        // Thrown only when editing is enabled, because the canEditVideo check above returns first.
        if (muxInfo.bClipList == null)
            throw new IllegalArgumentException("muxInfo.bClipList==null");
        // Also returns false when this store holds no clips, even if the MuxInfo does.
        if (!canEditVideo || bClipList == null)
            return false;
        if (muxInfo.bClipList.size() == 1) {
            BClip bClip = muxInfo.bClipList.get(0);
            BVideo bVideo = bClip.bVideo;
            if (bClip.getStartTime() == 0L && bClip.getEndTime() == bVideo.duration) {
                if (bClip.playRate != 1.0f)
                    return true;
                // A filter whose id is "None" counts as no filter.
                if (muxInfo.bFilterInfoBean != null && !"None".equals(muxInfo.bFilterInfoBean.filter_id))
                    return true;
                if (muxInfo.bMusic != null)
                    return true;
                if (muxInfo.captionInfoList != null && muxInfo.captionInfoList.size() > 0)
                    return true;
                if (muxInfo.recordInfoList != null && muxInfo.recordInfoList.size() > 0)
                    return true;
                if (bClip.getRotation() != 0)
                    return true;
                else
                    return false;
            }
        }
        return true;
    }


    /**
     * Caption and record lists are emptied in place, so anyone holding the same list object sees
     * it emptied. selectVideos, videoWidth and videoHeight are not reset here.
     */
    public void clear() {
        if (bCaptionList != null) {
            bCaptionList.clear();
        }
        if (recordList != null) {
            recordList.clear();
        }
        bMusic = null;
        onEditDoneListener = null;
        if (bClipList != null) {
            bClipList.clear();
            bClipList = null;
        }
        bFilterInfoBean = null;
        canEditVideo = true;
        enterInfo = null;
        rotationAdvice = 0;
        mNativeVolumnEnable = true;
        nativeVolumn = 1.0f;
        mMissionInfo = null;
    }

    /**
     * Sums each clip's getDuration(true); returns 0 for a null or empty clip list.
     */
    public long getDurationByClips() {
        long duration = 0;
        if (bClipList != null && bClipList.size() != 0) {
            for (BClip bClip : bClipList) {
                duration += bClip.getDuration(true);
            }
        }
        return duration;
    }

    /**
     * Extends Serializable so the listener field does not block serializing the store.
     */
    public interface OnEditDoneListener extends Serializable {
        void onEditDone(VideoEditActivity videoEditActivity, EditStore videoClipStore);
    }

    /**
     * Builds a new store that is not installed as the shared instance; any exception while reading
     * editVideoInfo is reported and null is returned, so callers must check for null.
     */
    public static EditStore generateEditStore(EditVideoInfo editVideoInfo) {
        EditStore videoClipStore = new EditStore();
        try {
            EditManager.EnterInfo enterInfo = new EditManager.EnterInfo();

            enterInfo.from = editVideoInfo.getCaller();
            List<EditManager.FileInfo> fileInfos = new ArrayList<>();

            // Only the file path of each video is carried into the entry info.
            for (FileInfo fileInfo : editVideoInfo.getVideoList()) {
                EditManager.FileInfo f = new EditManager.FileInfo();
                f.filePath = fileInfo.getFilePath();
                fileInfos.add(f);
            }
            enterInfo.files = fileInfos;
            EditManager.TimeLimit timeLimit = new EditManager.TimeLimit();

            // clipMax is the per-clip duration boundary in microseconds, while min is the upload
            // minimum from the same time control.
            timeLimit.clipMax = editVideoInfo.getEditVideoTimeControl().getVideoDurationMicrosecondsBoundary();
            timeLimit.min = editVideoInfo.getEditVideoTimeControl().getUploadVideoDurationMin();

            enterInfo.timeLimit = timeLimit;
            EditManager.ModelShow modelShow = new EditManager.ModelShow();
            modelShow.caption = editVideoInfo.getEditVideoGrayControl().isSupportCaption();
            modelShow.filter = editVideoInfo.getEditVideoGrayControl().isSupportFilter();
            modelShow.record = editVideoInfo.getEditVideoGrayControl().isSupportRecord();
            enterInfo.modelShow = modelShow;

            videoClipStore.setEnterInfo(enterInfo);

            // Clip, caption, record and selection lists come from the info's own clone getters,
            // while the filter and music objects are stored as returned.
            videoClipStore.setbClipList(editVideoInfo.getEditVideoClip().getBClipListClone());
            videoClipStore.setbFilterInfoBean(editVideoInfo.getFilterInfo());
            videoClipStore.setbCaptionList(editVideoInfo.getCaptionInfoListClone());
            videoClipStore.setRecordList(editVideoInfo.getRecordInfoListClone());
            videoClipStore.setMissionInfo(editVideoInfo.getMissionInfo());
            videoClipStore.canEditVideo = editVideoInfo.getCanEdit();
            // assigned directly so that canEditVideo keeps the value set above
            videoClipStore.selectVideos = editVideoInfo.getSelectVideoListClone();
            videoClipStore.videoWidth = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getWidth();
            videoClipStore.videoHeight = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getHeight();
            videoClipStore.setRotationAdvice(editVideoInfo.getEditNvsTimelineInfoBase().getVideoRotation());
            videoClipStore.setbMusic(editVideoInfo.getBMusic());
            videoClipStore.setNativeVolumn(videoClipStore.getNativeVolumn());
            // nativeVolumn itself keeps its default of 1.0 in the new store; only the enable flag
            // is taken from editVideoInfo.
            videoClipStore.setNativeVolumnEnable(editVideoInfo.getEnableVolume());
        } catch (Exception e) {
            ErrorReporter2.report(e);
            videoClipStore = null;
        }
        return videoClipStore;
    }
}
