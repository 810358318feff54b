/*
 * Records, against a draft's id, the file paths of the draft's clips whose biz-from value is 2,
 * reading the clips from videoJson in two layouts. A DraftFileManager is loaded first, given each
 * matching path through recordFile, and saved once at the end only when isChange says a record was
 * added.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BClipDraft;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.upper.draft.DraftBean;

import java.util.List;

public class DraftResourceHelper {

    /**
     * A null draft or an empty videoJson does nothing, and parse errors from JSON.parseObject are
     * not caught here.
     */
    public static void cleanupDraftFiles(@Nullable DraftBean draft, @NonNull Context context) {
        if (draft != null && !TextUtils.isEmpty(draft.videoJson)) {
            boolean isChange = false;
            DraftFileManager fileManager = new DraftFileManager();
            fileManager.load(context);
            // The same JSON is read as MuxInfo for its bClipList and again below as EditVideoInfo
            // for its clip draft list, so both layouts are scanned.
            MuxInfo muxInfo = JSON.parseObject(draft.videoJson, MuxInfo.class);
            if (muxInfo != null && !EditUtils.isListEmpty(muxInfo.bClipList)) {
                for (BClip bclip : muxInfo.bClipList) {
                    // Clips with an empty path are skipped even when their biz-from value matches.
                    if (!TextUtils.isEmpty(bclip.videoPath) && bclip.getBizFrom() == 2) {
                        fileManager.recordFile(bclip.videoPath, draft.draftId);
                        isChange = true;
                    }
                }
            }

            EditVideoInfo videoInfo = JSON.parseObject(draft.videoJson, EditVideoInfo.class);
            if (videoInfo != null) {
                List<BClipDraft> bClipDraftList = videoInfo.getBClipDraftList();
                if (!EditUtils.isListEmpty(bClipDraftList)) {
                    // a non-empty edit clip list decides on its own whether anything changed
                    isChange = false;
                    for (BClipDraft bClipDraft : bClipDraftList) {
                        if (!TextUtils.isEmpty(bClipDraft.getFilePath()) && bClipDraft.getBizFrom() == 2) {
                            fileManager.recordFile(bClipDraft.getFilePath(), draft.draftId);
                            isChange = true;
                        }
                    }
                }
            }
            if (isChange) {
                fileManager.save(context);
            }
        }
    }

}
