/*
 * Inserts one music file into the current edit at a timeline position, replacing any clip under
 * that position, then commits the edit and refreshes the player. loadEditVideoInfo must be called
 * before run; without it run returns having done nothing. The constructor values are used
 * unchanged in run.
 */
package com.bilibili.studio.videoeditor.ms.music;

import app.player.EditDataManager;

import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.meicam.sdk.NvsStreamingContext;

public class MusicInsertTask implements Runnable {

    private VideoEditActivity activity;
    private Bgm bgm;
    private String dirPath;
    private String fileName;
    private long timelinePos;
    private long trimStart;
    private EditVideoInfo editVideoInfo;

    public MusicInsertTask(VideoEditActivity activity, Bgm bgm, String dirPath, String fileName, long timelinePos, long trimStart) {
        this.activity = activity;
        this.bgm = bgm;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.timelinePos = timelinePos;
        this.trimStart = trimStart;
    }

    public void loadEditVideoInfo() {
        editVideoInfo = EditDataManager.getInstance().getCurrentEditInfo();
    }

    @Override
    public void run() {
        if (activity == null || editVideoInfo == null || editVideoInfo.getEditorMusicInfo() == null) {
            return;
        }
        // The full length is read from audio stream 0 of dirPath joined directly to fileName, so
        // dirPath needs its own trailing separator. The new clip gets inPoint timelinePos, trimIn
        // trimStart, trimOut the clamped length, and outPoint timelinePos + trimOut - trimStart,
        // so its timeline span equals its trimmed span.
        editVideoInfo.setIsEdited(true);
        // 获取音乐时长
        long totalDuration = NvsStreamingContext.getInstance().getAVFileInfo(dirPath + fileName).getAudioStreamDuration(0);
        // 去掉inPoint处的音乐
        MusicInfoUtils.removeMusicAt(editVideoInfo.getEditorMusicInfo(), timelinePos);
        // 判断音乐是否在inPoint与trimStart间有其它音乐
        long filtered = MusicInfoUtils.adjustStartForInsert(editVideoInfo.getEditorMusicInfo(), totalDuration, timelinePos, trimStart);
        // 插入音乐
        BMusic musicItem = new BMusic.BMusicBuilder()
                .bgm(bgm)
                .filePath(dirPath + fileName)
                .musicName(fileName)
                .inPoint(timelinePos)
                .outPoint(timelinePos + filtered - trimStart)
                .trimIn(trimStart)
                .trimOut(filtered)
                .totalTime(totalDuration)
                .ratioMusic(1f).build();

        // 添加到合适的位置
        MusicInfoUtils.insertMusicSorted(editVideoInfo.getEditorMusicInfo(), musicItem);
        // The timeline is rebuilt from the updated list before the edit is committed.
        activity.getTimelineHelper().buildTimeline(editVideoInfo, false);
        editVideoInfo.getEditorMusicInfo().setRoleInTheme(editVideoInfo.getEditorMusicInfo().getRoleInTheme());
        // The edit is stored on the current task and confirmed before the music is applied and the
        // preview refreshed.
        EditDataManager.getInstance().getCurrentTask().setEditVideoInfo(editVideoInfo);
        EditDataManager.getInstance().confirmCurrentTask();
        activity.getTimelineHelper().applyMusic(editVideoInfo.getEditorMusicInfo());
        activity.refreshPreview();
    }
}
