/*
 * Static helpers move cover-editor caption data between CoverEditorCaptionInfo records,
 * NvsTimeline captions and SharedPreferences. A saved list is read back as JSON by
 * loadCaptionInfos and rebuilt on a timeline by applyCaptions, which first removes every existing
 * caption and then adds one caption per record. After the user edits a caption, readCaptionToInfo
 * copies its geometry back into the record, and saveCaptionInfos stores the list again. The other
 * helpers install caption-style packages, build cache directories under the app's external files,
 * unzip fonts and compute caption positions from bounding-rectangle vertices.
 */
package com.bilibili.upper.cover.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.PreferenceHelper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.studio.videoeditor.VideoCaptionFragment;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoResolution;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class CoverCaptionHelper {
    public static final float DEFAULT_CAPTION_SIZE = VideoCaptionFragment.MIN_SCALE;
    public static final float DEFAULT_CAPTION_SPACING = VideoCaptionFragment.MAX_SCALE;

    /**
     * calc caption offset.
     * @param liveWindow livewindow.
     * @param captionRect caption rect.
     * @param contentRect content rect.
     * @param captionRotateOffset use for calc caption rect's y offset.
     * @return the new captionPosition.
     */
    @NonNull
    public static PointF calcCaptionOffset(LiveWindow liveWindow, List<PointF> captionRect,
                                           RectF contentRect, int captionRotateOffset) {
        float dy = -captionRect.get(0).y;
        if (liveWindow.getWidth() >= liveWindow.getHeight()) {
            //do nothing.
        } else {
            float centerY = ((contentRect.bottom - contentRect.top) / 2 + contentRect.top);
            // Only portrait windows get this term. It scales captionRotateOffset by how far the
            // content's vertical center sits from the window's middle. For example, centerY = 300
            // in a 1000-high window adds (0.5 - 0.3) * offset = 0.2 * offset.
            dy += (0.5f - (centerY / liveWindow.getHeight()))* captionRotateOffset;
        }

        dy += (captionRect.get(0).y - captionRect.get(1).y) / 2;
        return new PointF(0, dy);
    }

    @NotNull
    public static PointF midpoint(@NotNull List<PointF> stickerRect) {
        PointF point = new PointF();
        // Vertices 0 and 2 are treated as opposite corners, so the list needs at least three
        // points.
        point.x = (stickerRect.get(0).x + stickerRect.get(2).x) / 2;
        point.y = (stickerRect.get(0).y + stickerRect.get(2).y) / 2;
        return point;
    }

    /**
     * get file name.
     * @param assetFilePath install file path.
     * @return file name.
     */
    public static String getAssetPath(String assetFilePath) {
        return EditorResourceUtil.getFileName(assetFilePath);
    }


    /**
     * get caption template asset cache dir.
     * @param context context.
     * @param packagePath use for create sub dir.
     * @return dir.
     */
    public static String getTemplateDir(Context context, String packagePath) {
        String dirName = EditorResourceUtil.removeExtension(EditorResourceUtil.getFileName(packagePath));
        // The path ends in a slash, so callers can append file names directly.
        return context.getExternalFilesDir("video_edit").getAbsolutePath() + "/capCache/template/" + dirName + "/";
    }

    public static String getFontDir(Context context) {
        return context.getExternalFilesDir("video_edit").getAbsolutePath() + "/capCache/font/";
    }

    public static boolean installCaptionStyle(String assetFilePath, @NonNull String assetId, StringBuilder captionStylePackageId) {
        boolean ret = true;
        // 安装fx到素材库,并得到安装的特效的id，即，安装完成后，素材库中多了一份fx特效资源
        NvsAssetPackageManager assetPackageManager = NvsStreamingContext.getInstance().getAssetPackageManager();
        int result = assetPackageManager.installAssetPackage(assetFilePath, assetId,
                2, true, captionStylePackageId);
        // Results 0 and 2 both count as success. Any other code is logged and makes the method
        // return false. The installed package id is written into captionStylePackageId by the
        // install call.
        if (result != 0 && result != 2) {
            BLog.e("CoverCaptionHelper","Failed to install captionStyle package: " + assetFilePath + "; errorCode = " + result);
            ret = false;
        }
        return ret;
    }

    public static float getDefaultFontSize(@NonNull NvsVideoResolution resolution) {
        // The size scales with the image width. For example, a 720-wide resolution gives about 56.
        return 0.07777777f * resolution.imageWidth;
    }

    public static void copyAssetFile(String dir, String assetFilePath) {
        EditorResourceUtil.unzip(dir, assetFilePath);
    }

    public static String extractFontFile(String fontDir, String fontZipPath) {
        // Everything before the first '.' is kept, so "font.v2.zip" gives "font". A name without a
        // dot makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String dirName = fontZipPath.substring(0, fontZipPath.indexOf('.'));
        String fullPath = fontDir + fontZipPath;
        // fontZipPath is a name relative to fontDir. The archive is unpacked into
        // fontDir/<dirName>/ and its font file is named <dirName>.ttf.
        String fontPath = EditorResourceUtil.unzipAndRenameTf(fullPath, fontDir + dirName + "/", dirName + ".ttf");
        File file = new File(fullPath);
        // The zip is deleted once extraction has run, so only the unpacked font stays in the
        // cache.
        if (file.exists()) {
            file.delete();
        }
        return fontPath;
    }

    public static void applyCaptions(NvsTimeline timeline, ArrayList<CoverEditorCaptionInfo> captionInfos) {
        // Clearing first means the timeline ends up holding exactly the given captions. A null
        // list just leaves it with none.
        clearCaptions(timeline);
        if (captionInfos != null) {
            for (CoverEditorCaptionInfo captionInfo : captionInfos) {
                NvsTimelineCaption caption =
                        timeline.addCaption(captionInfo.text, 0, timeline.getDuration(), null);
                applyInfoToCaption(caption, captionInfo);
            }
        }
    }

    public static void clearCaptions(NvsTimeline timeline) {
        NvsTimelineCaption caption = timeline.getFirstCaption();
        while (caption != null) {
            // removeCaption returns the caption that followed the removed one. The loop therefore
            // walks the list, removing each caption until it gets null.
            caption = timeline.removeCaption(caption);
        }
    }

    public static void applyInfoToCaption(NvsTimelineCaption caption, CoverEditorCaptionInfo captionInfo) {
        caption.setText(captionInfo.text);
        caption.applyCaptionStyle(captionInfo.captionStylePackageId);
        caption.setAnchorPoint(new PointF(captionInfo.anchorPointX, captionInfo.anchorPointY));
        caption.setFontSize(captionInfo.fontSize);
        caption.setFontByFilePath(captionInfo.fontType);
        caption.setTextColor(EditorResourceUtil.colorFromInt(captionInfo.fontColor));
        caption.setDrawOutline(captionInfo.drawOutLine);
        caption.setOutlineWidth(captionInfo.outlineWidth);
        caption.setOutlineColor(EditorResourceUtil.colorFromInt(captionInfo.outlineColor));
        caption.setRotationZ(captionInfo.rotation);
        caption.setScaleX(captionInfo.captionScale);
        caption.setScaleY(captionInfo.captionScale);
        caption.setCaptionTranslation(new PointF(captionInfo.translationX, captionInfo.translationY));
        // The record is attached under "object_caption_info", so code that holds only the timeline
        // caption can get back the info it was built from.
        caption.setAttachment("object_caption_info", captionInfo);
    }

    /**
     * Unlike applyInfoToCaption, this leaves text, rotation, translation and the attachment
     * untouched. It changes only appearance, anchor and scale.
     */
    public static void applyStyleToCaption(NvsTimelineCaption caption, CoverEditorCaptionInfo captionInfo) {
        caption.applyCaptionStyle(captionInfo.captionStylePackageId);
        caption.setFontSize(captionInfo.fontSize);
        caption.setFontByFilePath(captionInfo.fontType);
        caption.setTextColor(EditorResourceUtil.colorFromInt(captionInfo.fontColor));
        caption.setAnchorPoint(new PointF(captionInfo.anchorPointX, captionInfo.anchorPointY));
        caption.setScaleX(captionInfo.captionScale);
        caption.setScaleY(captionInfo.captionScale);
        caption.setOutlineWidth(captionInfo.outlineWidth);
        caption.setDrawOutline(captionInfo.drawOutLine);
        caption.setOutlineColor(EditorResourceUtil.colorFromInt(captionInfo.outlineColor));
    }

    public static PointF getCaptionCenter(@NonNull NvsTimelineCaption caption, NvsLiveWindow livewindow) {
        PointF centerPoint = new PointF();
        List<PointF> rect = caption.getBoundingRectangleVertices();
        // When the caption has no bounding rectangle, the live window's center is used instead.
        // Integer division truncates there, so a width of 1081 gives 540.
        if (rect != null) {
            centerPoint.x = (rect.get(0).x + rect.get(2).x) / 2;
            centerPoint.y = (rect.get(0).y + rect.get(2).y) / 2;
        } else {
            centerPoint.x = livewindow.getWidth() / 2;
            centerPoint.y = livewindow.getHeight() / 2;
        }
        return centerPoint;
    }

    public static String truncateText(String text, int maxLength) {
        // Text is cut to its first maxLength characters; for example, "abcdef" with 4 gives
        // "abcd". Null, empty or shorter text is returned unchanged.
        if (!TextUtils.isEmpty(text) && text.length() >= maxLength) {
            text = text.substring(0, maxLength);
        }
        return text;
    }

    public static void readCaptionToInfo(@NonNull NvsTimelineCaption caption,
                                         @NonNull CoverEditorCaptionInfo captionInfo) {
        // Only the X scale is read, because both apply methods set X and Y to the same
        // captionScale. Text and style fields of captionInfo are left as they were.
        captionInfo.captionScale = caption.getScaleX();
        PointF anchorPoint = caption.getAnchorPoint();
        captionInfo.anchorPointX = anchorPoint.x;
        captionInfo.anchorPointY = anchorPoint.y;
        captionInfo.rotation = caption.getRotationZ();
        PointF translation = caption.getCaptionTranslation();
        captionInfo.translationX = translation.x;
        captionInfo.translationY = translation.y;
    }

    public static void saveCaptionInfos(Context context, ArrayList<CoverEditorCaptionInfo> captionInfos) {
        // The whole list is stored as one JSON string under "cover_caption_info", the same key
        // loadCaptionInfos reads. apply() writes it without blocking the caller.
        String src = JSONObject.toJSONString(captionInfos);
        SharedPreferences preferences =PreferenceHelper.getPreferences(context);
        preferences.edit().putString("cover_caption_info", src).apply();
    }

    public static ArrayList<CoverEditorCaptionInfo> loadCaptionInfos(Context context) {
        SharedPreferences preferences =PreferenceHelper.getPreferences(context);
        // A missing key yields the empty default, which is passed straight to the JSON parser.
        String json = preferences.getString("cover_caption_info", "");
        ArrayList<CoverEditorCaptionInfo> coverEditorCaptionInfos =
                JSONObject.parseObject(json, new TypeReference<ArrayList<CoverEditorCaptionInfo>>() {});
        return coverEditorCaptionInfos;
    }
}
