package com.bilibili.studio.videoeditor.editor.editdata;

import android.content.Context;
import android.util.Base64;

import app.player.CaptureRecordTask;
import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditManager;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bean.EditUseInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.bilibili.studio.videoeditor.capture.data.VideoClipRecordInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsTimelineInfoBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Turns the editor's data into its other forms: the export settings of an edit (MuxInfo), an edit
 * from a camera recording, music as the editor's music info, and a draft's JSON as the compact
 * text that the draft table keeps (gzip, base64).
 */
public class EditDataConverter {

    /**
     * The export of an edit: copies of its clips and effects, its size, bitrate and a new output file
     * in the trim folder. Null when the edit has no clip.
     */
    public static MuxInfo convertToMuxInfo(Context context, EditVideoInfo info) {
        List<BClip> clips = info.getEditVideoClip().getBClipListClone();
        if (clips.isEmpty()) return null;
        MuxInfo mux = new MuxInfo();
        mux.from = info.getCaller();
        mux.bClipList = clips;
        mux.bFilterInfoBean = info.getFilterInfo();
        mux.editFxFilterInfo = info.getEditFxFilterInfo();
        mux.bMusic = info.getBMusic();
        mux.editorMusicInfo = info.getEditorMusicInfoClone();
        mux.nativeVolumn = info.getNativeVolume();
        mux.allDuration = info.getEditVideoClip().getVideoDuration();
        EditNvsTimelineInfoBase base = info.getEditNvsTimelineInfoBase();
        if (base.getVideoSize() != null) {
            mux.videoWidth = base.getVideoSize().getWidth();
            mux.videoHeight = base.getVideoSize().getHeight();
        }
        mux.videoBitrate = base.getVideoBitrate();
        mux.videoFps = base.getFps();
        mux.editFxStickerClips = info.getEditFxStickerClipListClone();
        mux.editInfoTheme = info.getEditInfoTheme();
        mux.editVisualEffectsInfo = info.getEditVisualEffectsInfo();
        mux.captionInfoList = info.getCaptionInfoListClone();
        mux.transitionInfoList = info.getTransitionInfoListClone();
        mux.sceneFxInfoList = info.getScenInfoListClone();
        mux.recordInfoList = info.getRecordInfoListClone();
        mux.transform2DFxInfoList = info.getTransform2DFxInfoListClone();
        mux.captureUsageInfo = info.getCaptureUsageInfo();
        mux.dstMediaPath = VideoUtils.getTrimDir(context.getApplicationContext()) + "/" + System.currentTimeMillis() + ".mp4";
        return mux;
    }

    /**
     * What an edit used, for the manuscript's report: its transitions, whether it recorded a voice
     * or changed a clip's speed, and how many videos it holds.
     */
    public static void convert(EditVideoInfo info, EditUseInfo use) {
        if (info == null) return;
        List<Integer> trans = new ArrayList<>();
        if (info.getTransitionInfoList() != null) {
            for (TransitionInfo transition : info.getTransitionInfoList()) {
                trans.add(transition.selectId);
            }
        }
        use.transIds = trans;
        use.useRecord = info.getRecordInfoList() != null && !info.getRecordInfoList().isEmpty();
        List<BClip> clips = info.getBClipList();
        use.videoCount = clips == null ? 0 : clips.size();
        if (clips != null) {
            for (BClip clip : clips) {
                if (clip.getSpeed() != 1f) {
                    use.useSpeed = true;
                }
            }
        }
    }

    /** An edit of the clips that a camera recording made, in their order, with what it used. */
    public static EditVideoInfo toEditVideoInfo(CaptureRecordTask task) {
        EditManager.EnterInfo enter = new EditManager.EnterInfo();
        enter.from = task.getSourceTag();
        enter.files = new ArrayList<>();
        VideoClipRecordInfo record = task.getClipRecordInfo();
        if (record != null) {
            for (VideoClipRecordInfo.VideoClip clip : record.getVideoClips()) {
                EditManager.FileInfo file = new EditManager.FileInfo();
                file.filePath = clip.getFilePath();
                enter.files.add(file);
            }
        }
        EditVideoInfo info = new EditVideoInfo(enter);
        info.setSchemaInfo(task.getSchemaInfo());
        info.setCaptureUsageInfo(task.getUsageInfo());
        return info;
    }

    /** One piece of music as the editor's music; null for none. */
    public static EditorMusicInfo convertBMusic(BMusic music) {
        if (music == null) return null;
        EditorMusicInfo info = new EditorMusicInfo();
        info.bMusicList = new ArrayList<>();
        info.bMusicList.add(BMusic.duplicate(music));
        return info;
    }

    public static String compress(String text) {
        if (text == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return text;
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The text that compress made; a text it didn't make comes back as it is. */
    public static String decompress(String text) {
        if (text == null) return null;
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = gzip.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return text;
        }
    }
}
