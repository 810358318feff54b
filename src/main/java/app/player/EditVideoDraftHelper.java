/*
 * Saves, restores and tidies video editor drafts. A save grabs a cover frame from the timeline,
 * writes it as a PNG in the background and stores its path on the draft. It then serializes the
 * whole EditVideoInfo to JSON and hands it to the router draft action. Temporary saves share one
 * fixed id and show no toast, while normal saves show a success or failure toast. parseDraft turns
 * stored JSON back into an EditVideoInfo, falling back to the MuxInfo layout, and
 * removeUnusedDraftFiles prunes cover images that no kept name refers to.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.router.Router;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.Nullable;

import bolts.Task;
import videodraft.SelectVideoCache;

import tv.danmaku.android.log.BLog;

public class EditVideoDraftHelper {

    /**
     * A null draft is allowed; otherwise drafts whose caller is small_video or whose getIsMultiP
     * is true are refused. Only saveTempDraft consults this.
     */
    public static boolean canSaveDraft(EditVideoInfo editInfo) {
        return editInfo == null ||
                (!"small_video".equals(editInfo.getCaller()) && !editInfo.getIsMultiP());
    }

    //保存草稿
    public static void saveDraft(Context ctx, EditVideoInfo editInfo, NvsTimeline timeline) {
        // The cover is saved first because it sets the cover path on editInfo, which then goes
        // into the JSON written by saveDraftInfo.
        if (ctx != null && editInfo != null && timeline != null) {
            // 生成草稿封面
            saveDraftCover(ctx, editInfo, timeline, false);
        }

        // 生成草稿信息
        saveDraftInfo(ctx, editInfo, false);
    }

    // 保存临时草稿
    public static void saveTempDraft(Context ctx, EditVideoInfo editInfo, NvsTimeline timeline) {
        if (!canSaveDraft(editInfo)) {
            return;
        }
        if (ctx != null && editInfo != null && timeline != null) {
            // 生成草稿封面
            saveDraftCover(ctx, editInfo, timeline, true);
        }

        // 生成草稿信息
        saveDraftInfo(ctx, editInfo, true);
    }

    public static boolean isTempDraftId(long draftId) {
        return draftId == getTempDraftId();
    }

    /**
     * Temporary drafts always use this fixed id, so each temporary save replaces the previous
     * temporary cover file.
     */
    public static long getTempDraftId() {
        return -2233L;
    }

    private static void saveDraftInfo(Context ctx, EditVideoInfo editInfo, boolean isTempDraft) {
        // With no draft there is nothing to write; a normal save still reports failure to the
        // user.
        if (editInfo == null) {
            if (!isTempDraft) {
                showSaveResult(ctx, false);
            }
            return;
        }
        // The selected-video cache is keyed by the draft's own id even for temporary saves, while
        // the bundle below uses the fixed temporary id.
        SelectVideoCache.save(ctx, editInfo.getSelectVideoListClone(), String.valueOf(editInfo.getDraftId()));
        Bundle bundle = new Bundle();
        bundle.putLong("edit_draft_id", isTempDraft ? getTempDraftId() : editInfo.getDraftId());
        bundle.putString("edit_draft_context", toDraftJson(editInfo));
        // The router action yields a Long; null or -1 is taken as failure.
        Long result = (Long) Router.getGlobal().withContext(ctx).withExtras(bundle).open("action://upper/draft");
        boolean saveResult = result != null && result != -1L;

        BLog.e("EditVideoDraftHelper", "saveDraft result: " + result);

        if (!isTempDraft) {
            showSaveResult(ctx, saveResult);
        }
    }

    private static void showSaveResult(Context ctx, boolean isSuccess) {
        ToastHelper.showLong(ctx, getSaveResultText(isSuccess));
    }

    private static int getSaveResultText(boolean isSuccess) {
        return isSuccess
                ? EditorResources.Str.video_editor_save_draft_result_success
                : EditorResources.Str.video_editor_save_draft_result_failed;
    }

    private static String toDraftJson(EditVideoInfo editInfo) {
        String draftJson = JSON.toJSONString(editInfo);
        BLog.e("EditVideoDraftHelper", "getEditDraft size: " + draftJson.length() + " context: " + draftJson);

        return draftJson;
    }

    public static EditVideoInfo parseDraft(String draftJson) {
        // Text that parses to null as EditVideoInfo is retried as MuxInfo and converted; otherwise
        // the EditVideoInfo result, possibly null, is returned.
        EditVideoInfo info = JSON.parseObject(draftJson, EditVideoInfo.class);
        if (info == null) {
            final MuxInfo muxInfo = JSON.parseObject(draftJson, MuxInfo.class);
            if (muxInfo != null) {
                return convertFromMuxInfo(muxInfo);
            }
        }
        return info;
    }

    @Deprecated
    public static EditVideoInfo convertFromMuxInfo(MuxInfo muxInfo) {
        // Only the listed MuxInfo fields are copied and everything else keeps its defaults.
        // dstMediaPath becomes the mux file path, which EditVideoDraftChecker accepts as the
        // source.
        EditVideoInfo editInfo = new EditVideoInfo();
        editInfo.setCaller(muxInfo.from);
        editInfo.setRecordInfoList(muxInfo.recordInfoList);
        editInfo.setCaptionInfoList(muxInfo.captionInfoList);
        editInfo.setTransitionInfoList(muxInfo.transitionInfoList);
        editInfo.setBClipList(muxInfo.bClipList);
        editInfo.setNativeVolume(muxInfo.nativeVolumn);
        editInfo.setBMusic(muxInfo.bMusic);
        editInfo.setFilterInfo(muxInfo.bFilterInfoBean);
        editInfo.setMuxFilePath(muxInfo.dstMediaPath);

        return editInfo;
    }

    /**
     * 生成草稿封面
     *
     * @param ctx        ctx
     * @param editInfo   编辑信息
     * @param isTempDraft 是否是临时草稿
     */
    private static void saveDraftCover(@NonNull Context ctx, @NonNull EditVideoInfo editInfo, @NonNull NvsTimeline timeline, boolean isTempDraft) {
        long currentPosition = NvsStreamingContext.getInstance().getTimelineCurrentPosition(timeline);
        // The frame is taken at the timeline's current playback position.
        Bitmap bitmap = NvsStreamingContext.getInstance().grabImageFromTimeline(timeline, currentPosition, new NvsRational(1, 5));
        if (bitmap != null) {
            long draftId = isTempDraft ? getTempDraftId() : editInfo.getDraftId();
            String coverPath = EditorResourceUtil.getDraftCoverDir(ctx) + File.separator + draftId;
            // 保存封面
            saveBitmapAsync(bitmap, coverPath);
            // The cover path is recorded immediately, while the file may still be written on a
            // background thread.
            editInfo.setDraftCoverPath(coverPath);
        }
    }

    public static void saveBitmapAsync(@Nullable final Bitmap bitmap, @Nullable final String path) {
        // A null bitmap or empty path makes this a no-op.
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return;
        }

        Task.callInBackground(() -> {
            saveBitmapToFile(bitmap, path);
            return null;
        });
    }

    public static void saveBitmapToFile(@NonNull Bitmap bitmap, @NonNull String path) {
        File file = new File(path);
        // Any existing file at the path is replaced.
        if (file.exists()) {
            file.delete();
        }

        File out = new File(path);
        FileOutputStream outStream = null;
        try {
            out.createNewFile();
            outStream = new FileOutputStream(out);
            // PNG is lossless on Android, so the quality value 40 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, outStream);
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
            // The bitmap is recycled in every case, including after an IOException, so callers
            // must not use it afterwards.
            bitmap.recycle();
        }
    }

    /**
     * 删除未使用的草稿封面
     *
     * @param ctx   ctx
     * @param names 需要保留的文件名
     */
    public static void removeUnusedDraftFiles(@NonNull final Context ctx, @Nullable final List<String> names) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                File dir = new File(EditorResourceUtil.getDraftCoverDir(ctx));
                String[] files = dir.list();
                // dir.list returns null when the directory is missing or unreadable, which skips
                // the loop.
                if (files != null && files.length > 0) {
                    for (String file1 : files) {
                        boolean keep = false;
                        if (names != null) {
                            for (String name : names) {
                                // A cover file is kept when any kept name contains its file name
                                // as a substring; for example, a name ending in /123 keeps file
                                // 123. With names null, every cover is deleted.
                                if (name.contains(file1)) {
                                    keep = true;
                                    break;
                                }
                            }
                        }
                        if (!keep) {
                            new File(dir + File.separator + file1).delete();
                        }
                    }
                }

                return null;
            }
        });
    }
}
