/*
 * Turns stored drafts into list rows and reopens a chosen draft in the editor or the upload
 * screen. buildDraftItems reads each draft's manuscript JSON for title and cover. It reads the
 * video JSON, in MuxInfo or EditVideoInfo layout, for duration, background music id and a fallback
 * cover. openEditDraft converts the video JSON to an EditVideoInfo, patches its music and draft
 * id, and checks it through checkDraftValid before starting the editor. openUpDraft starts the
 * upload activity with the result sent back to the list fragment.
 */
package com.bilibili.upper.draft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.EditUtils;
import app.player.EditVideoDraftChecker;
import app.player.EditVideoDraftHelper;
import app.player.ResourceIds9;
import app.player.ToastHelper;
import app.player.TimeFormatter;
import app.player.Transform2DFxHelper;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.router.Router;
import com.bilibili.studio.videoeditor.VideoEditManager;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.studio.videoeditor.DefaultEditCallback;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditFragment;
import com.bilibili.upper.contribute.up.ui.ManuscriptUpActivity;
import com.bilibili.upper.thumb.ThumbVideoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class DraftUtils {
    /**
     * Returns null for a null list, otherwise one item per draft in the same order.
     */
    public static List<DraftItemBean> buildDraftItems(List<DraftBean> drafts) {
        if (drafts == null) {
            return null;
        }
        List<DraftItemBean> items = new ArrayList<>();
        for (int i = 0; i < drafts.size(); i++) {
            DraftItemBean itemBean = new DraftItemBean();
            final DraftBean bean = drafts.get(i);
            ManuscriptEditFragment.ViewData data = JSON.parseObject(bean.json, ManuscriptEditFragment.ViewData.class);
            itemBean.draftId = bean.draftId;
            itemBean.json = bean.json;
            // The manuscript cover is used only when its file exists; otherwise the adapter falls
            // back to draftCoverPath.
            if (data != null && EditVideoDraftChecker.fileExists(data.coverUrl)) {
                itemBean.pic = data.coverUrl;
            }
            // A current_edit draft is read as EditVideoInfo directly; any other state tries
            // MuxInfo first and falls back to EditVideoInfo when that holds no clips.
            if (!TextUtils.isEmpty(bean.videoJson)) {
                if ("current_edit".equals(bean.current)) {
                    EditVideoInfo info = JSON.parseObject(bean.videoJson, EditVideoInfo.class);
                    if (info != null) {
                        EditVideoClip clip = info.getEditVideoClip();
                        // The clip duration is divided by 1000 before formatting, so 65000 becomes
                        // 65; a missing clip gives 0.
                        itemBean.duration = TimeFormatter.formatDuration(clip == null ? 0 : clip.getVideoDuration() / 1000);
                        try {
                            itemBean.bgmSid = info.getMissionInfo().getBgmId();  //将bgmSid放入itemBean
                        } catch (NumberFormatException | NullPointerException e) {
                            itemBean.bgmSid = 0;
                        }
                        itemBean.draftCoverPath = info.getDraftCoverPath();
                        // Without a saved cover, the first clip's video path serves as the cover.
                        if (TextUtils.isEmpty(itemBean.draftCoverPath)) {
                            if (clip != null && clip.getBClipList() != null && clip.getBClipList().size() > 0) {
                                BClip bc = clip.getBClipList().get(0);
                                itemBean.draftCoverPath = bc.videoPath;
                            }
                        }
                    }
                } else {
                    MuxInfo muxInfo = JSON.parseObject(bean.videoJson, MuxInfo.class);
                    if (muxInfo == null || EditUtils.isListEmpty(muxInfo.bClipList)) {
                        EditVideoInfo info = JSON.parseObject(bean.videoJson, EditVideoInfo.class);
                        if (info != null) {
                            EditVideoClip clip = info.getEditVideoClip();

                            itemBean.duration = TimeFormatter.formatDuration(clip == null ? 0 : clip.getVideoDuration() / 1000);
                            try {
                                itemBean.bgmSid = info.getMissionInfo().getBgmId();
                            } catch (NumberFormatException | NullPointerException e) {
                                itemBean.bgmSid = 0;
                            }
                            itemBean.draftCoverPath = info.getDraftCoverPath();
                            if (TextUtils.isEmpty(itemBean.draftCoverPath)) {
                                if (clip != null && clip.getBClipList() != null && clip.getBClipList().size() > 0) {
                                    BClip bc = clip.getBClipList().get(0);
                                    itemBean.draftCoverPath = bc.videoPath;
                                }
                            }
                        }
                    } else {
                        // This branch sets no draftCoverPath, so such rows show only the
                        // manuscript cover, if any.
                        itemBean.duration = TimeFormatter.formatDuration(muxInfo.allDuration/1000);
                        itemBean.bgmSid = getBgmSid(muxInfo);       //从muxInfo中获取bgmSid
                    }
                }
            }

            // When the source video file exists, its own duration overrides the one from the JSON,
            // and it goes to formatDuration without the division by 1000.
            if (!TextUtils.isEmpty(bean.filePath)) {
                File f = new File(bean.filePath);
                if (f.exists()) {
                    long duration = ThumbVideoUtil.getVideoDurationFromPath(bean.filePath);
                    itemBean.duration = TimeFormatter.formatDuration(duration);
                }
            }
            // Title order: the manuscript title, then the auto-save label for temporary draft ids,
            // else empty, which the adapter shows as its no-title text.
            itemBean.title = "";
            if(data != null) {
                itemBean.title = data.title;
            } else if(EditVideoDraftHelper.isTempDraftId(bean.draftId)) {
                itemBean.title = "自动保存";
            }
            // Formats the stored time to minutes in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            itemBean.time = sdf.format(new Date(bean.time));
            items.add(itemBean);
        }
        return items;
    }

    /**
     * Matches by substring: true whenever the id's decimal text appears anywhere in the stored
     * preference string.
     */
    public static boolean hasOldDraft(Context context, long draftId) {
        return PreferenceStore.getInstance(context.getApplicationContext())
                .getString("upper_old_drafts_ids", "").contains(String.valueOf(draftId));
    }

    /**
     * Both edit states open the editor; current_upload is handled separately by the caller.
     */
    public static boolean isEditType(String type) {
        return DraftBean.current_edit.equals(type) || DraftBean.current_video.equals(type);
    }

    /**
     * Started from the fragment with request code 123, so the result reaches the fragment; context
     * only builds the intent. The bgm id travels as an extra for the upload screen.
     */
    public static void openUpDraft(Context context, DraftListFragment fragment, DraftItemBean itemBean, int from) {
        BLog.e("DraftsFragment", " handleUpDraft");
        final Intent intent = new Intent(context, ManuscriptUpActivity.class);
        intent.putExtra("FROM_WHERE", from);
        intent.putExtra("INTENTE_DATA_DRAFTID", itemBean.draftId);
        intent.putExtra("edit_bgm_sid", itemBean.bgmSid);
        fragment.startActivityForResult(intent, 123);
    }

    public static void openEditDraft(Context context, final DraftBean bean) {
        BLog.d("DraftsFragment", " handleEditDraft");
        EditVideoInfo info;

        String json = bean.videoJson;
        // The older MuxInfo format is tried first. When it holds clips it is converted and given
        // this draft's id; otherwise the JSON is read as editor JSON.
        MuxInfo muxInfo = JSON.parseObject(json, MuxInfo.class);
        if (muxInfo != null && !EditUtils.isListEmpty(muxInfo.bClipList)) {
            info = EditVideoDraftHelper.convertFromMuxInfo(muxInfo);
            info.setDraftId(bean.draftId);
        } else {
            // Only editor-format JSON has its transform effects normalized; converted MuxInfo data
            // skips this step.
            info = JSON.parseObject(json, EditVideoInfo.class);
            if (info != null) {
                Transform2DFxHelper.normalize(info.getTransform2DFxInfoList());
            }
        }

        // A draft with a BMusic but an empty or missing editor music list gets that list converted
        // from the BMusic, so the editor receives it in its own music field.
        if (info != null && info.getBMusic() != null
                && (info.getEditorMusicInfo() == null || info.getEditorMusicInfo().bMusicList == null ||
                info.getEditorMusicInfo().bMusicList.size() == 0)) {
            info.setEditorMusicInfo(EditDataConverter.convertBMusic(info.getBMusic()));
        }

        if (info != null) {
            // Capture music is always cleared before the editor opens.
            info.setCaptureBMusic(null);
        }

        // Temporary draft ids are swapped for the current time in milliseconds, so the reopened
        // draft gets a fresh id.
        if (info != null && EditVideoDraftHelper.isTempDraftId(bean.draftId)) {
            info.setDraftId(System.currentTimeMillis());
        }

        openEditor(context, info);
    }

    private static void openEditor(Context context, EditVideoInfo info) {
        if (checkDraftValid(context, info)) {
            VideoEditManager.getInstance().startEdit(context, info, new DefaultEditCallback(context));
        }
    }

    /**
     * Result 1 shows the lost-file toast and blocks the editor. Result 2 opens the draft route
     * with the id and the info as JSON, and valid stays true, so the editor is started as well.
     * Any other result passes.
     */
    private static boolean checkDraftValid(Context context, EditVideoInfo info) {
        int res = EditVideoDraftChecker.checkDraft(info);
        boolean valid = true;
        if (res == 1) {
            ToastHelper.showShort(context, context.getString(ResourceIds9.Strings.upper_draft_lost_tip));
            valid = false;
        } else if (res == 2) {
            Bundle bundle = new Bundle();
            bundle.putLong("edit_draft_id", info.getDraftId());
            bundle.putString("edit_draft_context", JSON.toJSONString(info));
            Router.getGlobal().withContext(context).withExtras(bundle).open("action://upper/draft");
        }
        return valid;
    }

    /**
     * Returns 0 when the MuxInfo or its music is absent.
     */
    private static long getBgmSid(MuxInfo muxInfo) {
        if (muxInfo != null && muxInfo.bMusic != null) {
            return muxInfo.bMusic.bgmSid;
        }
        return 0;
    }
}
