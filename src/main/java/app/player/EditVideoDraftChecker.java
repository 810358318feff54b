/*
 * Validates a saved edit draft before it is reopened. It first confirms the source video exists,
 * either as the muxed output file or as every selected clip. It then prunes in place each music
 * track, theme clip, filter, sticker, caption, transition and recording whose resource file is
 * gone from disk. checkDraft is the entry point. Each private remove helper mutates one list of
 * the same EditVideoInfo through its iterator and reports whether it removed anything. Every disk
 * test goes through fileExists, which treats a null or empty path as missing.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxSticker;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;
import com.bilibili.studio.videoeditor.editor.theme.EditTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeClip;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditVideoDraftChecker {

    /**
     * 检查草稿是否完整
     *
     * @param editVideoInfo 草稿内容
     * @return 草稿检查状态，-1 草稿为空，0 草稿完整，1 源文件不存在，2 草稿元数据资源文件丢失
     */
    public static int checkDraft(EditVideoInfo editVideoInfo) {
        if (editVideoInfo == null) {
            BLog.e("EditVideoDraftChecker", "checkDraft failed editVideoInfo null");
            return -1;
        }

        // Source files are checked before pruning, so a draft whose video is gone returns 1 with
        // its resource lists left untouched.
        if (!checkSourceFiles(editVideoInfo)) {
            BLog.e("EditVideoDraftChecker", "checkDraft failed checkSourceFiles");
            return 1;
        }

        // The | chain runs every step, so all lists are cleaned in the same check.
        if (removeMissingMusic(editVideoInfo)
                | removeMissingThemeClips(editVideoInfo)
                | removeMissingFilterClips(editVideoInfo)
                | removeMissingStickers(editVideoInfo)
                | removeMissingCaptions(editVideoInfo)
                | removeMissingTransitions(editVideoInfo)
                | removeMissingRecords(editVideoInfo)) {
            // At least one entry was dropped; the pruned lists stay in editVideoInfo, so the
            // caller already holds the cleaned draft.
            return 2;
        }

        // Reached only when no list lost an entry.
        return 0;
    }

    /**
     * 检查源文件是否存在
     */
    private static boolean checkSourceFiles(EditVideoInfo editVideoInfo) {
        // An existing muxed file is enough on its own, and the selected clips are then not
        // inspected.
        if (!TextUtils.isEmpty(editVideoInfo.getMuxFilePath()) && fileExists(editVideoInfo.getMuxFilePath())) {
            return true;
        }

        List<SelectVideo> selectVideoList = editVideoInfo.getSelectVideoList();
        // Without a muxed file, a null or empty clip list counts as a missing source.
        if (EditUtils.isListEmpty(selectVideoList)) {
            BLog.e("EditVideoDraftChecker", "checkSourceFiles failed selectVideoList null or empty: " + selectVideoList);
            return false;
        }
        // One missing clip fails the whole draft; the loop returns at the first one.
        for (SelectVideo selectVideo : selectVideoList) {
            if (!fileExists(selectVideo.videoPath)) {
                BLog.e("EditVideoDraftChecker", "checkSourceFiles failed file not exist: " + selectVideo.videoPath);
                return false;
            }
        }

        return true;
    }

    /**
     * 删除不存在的音乐
     */
    private static boolean removeMissingMusic(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getEditorMusicInfo().bMusicList)) {
            // Removal goes through the iterator so the list can shrink while it is being walked.
            Iterator<BMusic> bMusicIterator = editVideoInfo.getEditorMusicInfo().bMusicList.iterator();
            while (bMusicIterator.hasNext()) {
                BMusic bMusic = bMusicIterator.next();
                // Null entries and entries with a null localPath are kept; only a non-null path
                // with no file behind it is removed.
                if (bMusic != null && bMusic.localPath != null && !fileExists(bMusic.localPath)) {
                    modified = true;
                    bMusicIterator.remove();
                }
            }
        }

        return modified;
    }

    /**
     * 删除不存在的主题包资源
     */
    private static boolean removeMissingThemeClips(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getEditInfoTheme().getEditThemeClipList())) {
            Iterator<EditThemeClip> editThemeClipIterator = editVideoInfo.getEditInfoTheme().getEditThemeClipList().iterator();
            while (editThemeClipIterator.hasNext()) {
                EditTheme editTheme = editThemeClipIterator.next().getEditTheme();
                // A clip with no theme attached is kept.
                if (editTheme != null && !fileExists(editTheme.getFilePath())) {
                    editThemeClipIterator.remove();
                    modified = true;
                }
            }
            // Once any theme clip is dropped, the selected videos with theme role 1 or 2 and a
            // non-null path are removed too. For example, clips with roles 0, 1 and 2 leave only
            // the role-0 clip. The return value reflects only the theme clip removal.
            if (modified) {
                List<SelectVideo> selectVideoList = editVideoInfo.getSelectVideoList();
                if (!EditUtils.isListEmpty(selectVideoList)) {
                    Iterator<SelectVideo> selectVideoIterator = selectVideoList.iterator();
                    while (selectVideoIterator.hasNext()) {
                        SelectVideo selectVideo = selectVideoIterator.next();
                        if (selectVideo != null && selectVideo.videoPath != null && (selectVideo.getRoleInTheme() == 1 || selectVideo.getRoleInTheme() == 2)) {
                            selectVideoIterator.remove();
                        }
                    }
                }
            }
        }

        return modified;
    }

    /**
     * 删除不存在的滤镜资源
     */
    private static boolean removeMissingFilterClips(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getEditFxFilterInfo().getFilterClips())) {
            Iterator<EditFxFilterClip> editFxFilterClipIterator = editVideoInfo.getEditFxFilterInfo().getFilterClips().iterator();
            while (editFxFilterClipIterator.hasNext()) {
                EditFxFilter editFxFilter = editFxFilterClipIterator.next().getEditFilter();
                // Only filters with a positive id and a path are checked; the built-in filters
                // from FilterProvider carry ids -1 to -4 and are therefore never removed here.
                if (editFxFilter != null && editFxFilter.id > 0 && editFxFilter.path != null && !fileExists(editFxFilter.path)) {
                    modified = true;
                    editFxFilterClipIterator.remove();
                }
            }
        }

        return modified;
    }

    /**
     * 删除资源文件不存在的贴纸
     */
    private static boolean removeMissingStickers(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getEditFxStickerClipList())) {
            Iterator<EditFxStickerClip> editFxStickerClipIterator = editVideoInfo.getEditFxStickerClipList().iterator();
            while (editFxStickerClipIterator.hasNext()) {
                EditFxStickerClip editFxStickerClip = editFxStickerClipIterator.next();
                EditCustomizeSticker editCustomizeSticker = editFxStickerClip.getEditCustomizeSticker();
                // The customized sticker is tested first; an empty filePath makes fileExists
                // false, so such a sticker is removed.
                if (editCustomizeSticker != null && !fileExists(editCustomizeSticker.filePath)) {
                    editFxStickerClipIterator.remove();
                    modified = true;
                    // continue is required because calling remove a second time for the same
                    // element would make the iterator throw IllegalStateException.
                    continue;
                }
                EditFxSticker editFxSticker = editFxStickerClip.getEditFxSticker();
                // Effect stickers are only checked when their id is positive and their path
                // non-null.
                if (editFxSticker != null && editFxSticker.getId() > 0 && editFxSticker.getFilePath() != null && !fileExists(editFxSticker.getFilePath())) {
                    editFxStickerClipIterator.remove();
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * 删除资源文件不存在的字幕
     */
    private static boolean removeMissingCaptions(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getCaptionInfoList())) {
            Iterator<CaptionInfo> captionInfoIterator = editVideoInfo.getCaptionInfoList().iterator();
            while (captionInfoIterator.hasNext()) {
                CaptionInfo captionInfo = captionInfoIterator.next();
                if (captionInfo != null) {
                    // An empty path counts as present, so only a non-empty path without a file
                    // removes the caption. Example: templatePath empty and a font path whose file
                    // is gone give templateExists true and fontExists false, and the caption is
                    // removed.
                    boolean templateExists = TextUtils.isEmpty(captionInfo.templatePath) || fileExists(captionInfo.templatePath);
                    boolean fontExists = TextUtils.isEmpty(captionInfo.font) || fileExists(captionInfo.font);
                    if (!templateExists || !fontExists) {
                        captionInfoIterator.remove();
                        modified = true;
                    }
                }
            }
        }

        return modified;
    }

    /**
     * 删除资源文件不存在的转场
     */
    private static boolean removeMissingTransitions(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getTransitionInfoList())) {
            Iterator<TransitionInfo> transitionInfoIterator = editVideoInfo.getTransitionInfoList().iterator();
            while (transitionInfoIterator.hasNext()) {
                TransitionInfo transitionInfo = transitionInfoIterator.next();
                if (transitionInfo != null) {
                    // Same rule as captions: the transition file and its license file are each
                    // optional, but a non-empty path must exist.
                    boolean fileExists = TextUtils.isEmpty(transitionInfo.transitionFile) || fileExists(transitionInfo.transitionFile);
                    boolean fileLicExists = TextUtils.isEmpty(transitionInfo.transitionFileLic) || fileExists(transitionInfo.transitionFileLic);
                    if (!fileExists || !fileLicExists) {
                        transitionInfoIterator.remove();
                        modified = true;
                    }
                }
            }
        }

        return modified;
    }

    /**
     * 删除不存在的录制
     */
    private static boolean removeMissingRecords(EditVideoInfo editVideoInfo) {
        boolean modified = false;
        if (!EditUtils.isListEmpty(editVideoInfo.getRecordInfoList())) {
            Iterator<RecordInfo> recordInfoIterator = editVideoInfo.getRecordInfoList().iterator();
            while (recordInfoIterator.hasNext()) {
                RecordInfo recordInfo = recordInfoIterator.next();
                // The list must not hold null entries, since getPath is called on each one;
                // recordings with a null path are kept.
                if (recordInfo.getPath() != null && !fileExists(recordInfo.getPath())) {
                    modified = true;
                    recordInfoIterator.remove();
                }
            }
        }

        return modified;
    }

    /**
     * Shared by all the checks above: null or empty paths are reported as missing without building
     * a File, and any other string is tested with File.exists.
     */
    public static boolean fileExists(@Nullable String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

}
