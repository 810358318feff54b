package com.bilibili.studio.videoeditor.editor.editdata;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an edit starts from: the caller (where the edit comes from), the files, the time limits
 * and which panels show, and the transitions between the clips.
 */
@Keep
public class EditVideoInfoBase implements Serializable {
    protected String mCaller;
    protected List<FileInfo> mVideoList = new ArrayList<>();
    protected List<TransitionInfo> mTransitionInfoList = new ArrayList<>();
    protected EditVideoTimeControl mEditVideoTimeControl = new EditVideoTimeControl();
    protected EditVideoGrayControl mEditVideoGrayControl = new EditVideoGrayControl();

    public EditVideoInfoBase() {
    }

    public EditVideoInfoBase(String from, String sourcePage, List<FileInfo> videoList, EditVideoTimeControl timeControl) {
        mCaller = from;
        if (videoList != null) mVideoList = new ArrayList<>(videoList);
        if (timeControl != null) mEditVideoTimeControl = timeControl;
    }

    public String getCaller() { return mCaller; }
    public void setCaller(String caller) { mCaller = caller; }
    public List<FileInfo> getVideoList() { return mVideoList; }
    public void setVideoList(List<FileInfo> videoList) { mVideoList = videoList == null ? new ArrayList<>() : new ArrayList<>(videoList); }
    public EditVideoTimeControl getEditVideoTimeControl() { return mEditVideoTimeControl; }
    public EditVideoGrayControl getEditVideoGrayControl() { return mEditVideoGrayControl; }
    public void setEditVideoGrayControl(EditVideoGrayControl control) { mEditVideoGrayControl = control; }
}
