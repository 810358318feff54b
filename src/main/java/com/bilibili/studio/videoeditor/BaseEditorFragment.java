package com.bilibili.studio.videoeditor;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.player.EditDataManager;
import app.player.PlaybackListener;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the editor's panels (preview, clips, music, captions, voice, stickers, theme,
 * picture). A panel lives in VideoEditActivity (editorHost), works on the edit being made
 * (editVideoInfo, which the host replaces when a music insert is applied) and drives the host's
 * timeline through its NvsStreamingController (playbackPositioner). Times are in microseconds.
 * The shown panel hears the host's playback (VideoEditActivity.setPlayStatusListener): playback
 * starts from a position (onProgress, then onPlaybackStart), the playhead moves (onSeek), the
 * user scrolls the strip (onRange), playback stops or pauses (onPlaybackStop) or ends (onEnd).
 */
public class BaseEditorFragment extends Fragment implements PlaybackListener {
    public EditVideoInfo editVideoInfo;
    protected VideoEditActivity editorHost;
    protected NvsStreamingController playbackPositioner;
    protected boolean attached;

    @Override
    public void onAttach(Context context) {
        // set before super: its onAttach(Activity), which the panels override, runs inside it
        if (context instanceof VideoEditActivity) {
            editorHost = (VideoEditActivity) context;
            playbackPositioner = editorHost.getTimelineHelper();
        }
        editVideoInfo = EditDataManager.getInstance().getCurrentEditInfo();
        attached = true;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    /** Whether the host's timeline is built, so the panel may play and edit it. */
    public boolean isEditorReady() {
        return editorHost != null && playbackPositioner != null && editorHost.isTimelineReady();
    }

    public EditVideoInfo getEditVideoInfo() {
        return editVideoInfo;
    }

    public NvsTimeline getTimeline() {
        return playbackPositioner == null ? null : playbackPositioner.getTimeline();
    }

    public long getTimelineDuration() {
        NvsTimeline timeline = getTimeline();
        return timeline == null ? 0 : timeline.getDuration();
    }

    public long getCurrentPosition() {
        return playbackPositioner == null ? 0 : playbackPositioner.getCurrentPosition();
    }

    /** The host's view of the timeline. */
    public LiveWindow getLiveWindow() {
        return editorHost == null ? null : editorHost.getLiveWindow();
    }

    public List<BClip> getClipList() {
        return editVideoInfo == null ? new ArrayList<>() : editVideoInfo.getBClipList();
    }

    public void startPlayback() {
        if (editorHost != null) editorHost.onPlay();
    }

    public void pausePlayback() {
        if (editorHost != null) editorHost.onPause2();
    }

    /** Plays [start, end) of the timeline. */
    public void playRange(long start, long end) {
        if (editorHost != null) editorHost.seekPlayback(start, end);
    }

    public void seekTo(long position) {
        if (playbackPositioner != null) playbackPositioner.seekTo(position);
    }

    /** The panel's own views follow the playhead, as a time on the timeline. */
    public void onTimeChanged(long timelinePosition) {
    }

    /** The panel's strip shows the playing time, as a time in the clip list. */
    public void setPlayingTime(long clipPosition) {
    }

    /** The panel's strip went back to showing the video. */
    public void resetVideoMode() {
    }

    /** The chosen range moved: its start in the clip, and the timeline position there. */
    public void onRangeChanged(long actualStart, long timelinePosition) {
    }

    @Override
    public void onPlaybackStart() {
    }

    @Override
    public void onProgress(long position) {
    }

    @Override
    public void onRange(long start, long end) {
    }

    @Override
    public void onPlaybackStop() {
    }

    @Override
    public void onSeek(long position) {
    }

    @Override
    public void onEnd() {
    }
}
