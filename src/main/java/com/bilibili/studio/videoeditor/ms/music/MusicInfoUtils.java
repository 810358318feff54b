/*
 * Static helpers for a music clip list ordered by inPoint. Inserting a clip at a timeline position
 * uses three of them: removeMusicAt clears the clip under that position, adjustStartForInsert
 * shortens the new clip so it ends by the next clip's start, and insertMusicSorted places it in
 * order. Each list helper returns quietly when the info or its list is null. Other helpers pick a
 * music folder, strip a file name's extension and create insert tasks.
 */
package com.bilibili.studio.videoeditor.ms.music;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.player.EditUtils;

import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.io.File;

/**
 * 音乐信息工具类
 */
public class MusicInfoUtils {
    /**
     * Cuts the name at its first dot: "a.b.mp3" gives "a", ".mp3" gives an empty string, and "..."
     * splits into no parts, so the whole name is returned. A null or empty path gives an empty
     * string.
     */
    public static String getFileBaseName(String filePath) {
        String baseName = "";
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            String[] strings = file.getName().split("\\.");
            if (strings.length > 0) {
                baseName = strings[0];
            } else {
                baseName = file.getName();
            }
        }
        return baseName;
    }

    public static long adjustStartForInsert(EditorMusicInfo musicInfo, long filtered, long timelinePos, long trimStart) {
        if (musicInfo == null || musicInfo.bMusicList == null) {
            return filtered;
        }
        // only the first music starting after timelinePos limits the length
        for (BMusic item : musicInfo.bMusicList) {
            // The list is expected in inPoint order, so the first clip starting after timelinePos
            // is the next neighbour. Example: timelinePos 10, trimStart 2 and filtered 20 end at
            // 28; a clip at 15 cuts filtered to 15 - 10 + 2 = 7, so the new clip ends exactly at
            // 15.
            if (timelinePos < item.inPoint) {
                if ((filtered - trimStart + timelinePos) > item.inPoint) {
                    filtered = item.inPoint - timelinePos + trimStart;
                }
                break;
            }
        }
        return filtered;
    }

    public static void removeMusicAt(EditorMusicInfo musicInfo, long timelinePos) {
        if (musicInfo == null || musicInfo.bMusicList == null) {
            return;
        }
        // Only one clip is removed: the highest-index one whose inclusive inPoint to outPoint
        // range covers timelinePos.
        for (int i = musicInfo.bMusicList.size() - 1; i >= 0; --i) {
            BMusic item = musicInfo.bMusicList.get(i);
            if (item.inPoint <= timelinePos && item.outPoint >= timelinePos) {
                musicInfo.bMusicList.remove(i);
                return;
            }
        }
    }

    /**
     * 将音乐按照时间轴建好的顺序插入
     */
    public static void insertMusicSorted(EditorMusicInfo musicInfo, BMusic item) {
        if (musicInfo == null || musicInfo.bMusicList == null) {
            return;
        }
        for (int i = 0; i < musicInfo.bMusicList.size(); ++i) {
            // Strictly less, so a clip with an equal inPoint goes after the existing ones; an
            // empty list falls through to the append.
            if (item.inPoint < musicInfo.bMusicList.get(i).inPoint) {
                musicInfo.bMusicList.add(i, item);
                return;
            }
        }
        musicInfo.bMusicList.add(item);
    }


    public static File getMusicDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            return context.getCacheDir();
        } else {
            return dir;
        }
    }


    public static MusicInsertTask createMusicInsertTask(VideoEditActivity activity, Bgm bgm, String dirPath, String fileName, long timelinePos, long trimStart) {
        return new MusicInsertTask(activity, bgm, dirPath, fileName, timelinePos, trimStart);
    }

    public static void resetMusicIfStartsAfter(VideoEditActivity activity, long timelinePos) {
        if (activity == null || activity.editorMusicInfo == null) {
            return;
        }
        if (!EditUtils.isListEmpty(activity.editorMusicInfo.bMusicList)) {
            // Only the first clip is checked: the reset happens when it starts later than 1000000
            // units before timelinePos.
            if (activity.editorMusicInfo.bMusicList.get(0).inPoint > (timelinePos - 1000000L)) {
                activity.resetMusicState();
            }
        }
    }
}
