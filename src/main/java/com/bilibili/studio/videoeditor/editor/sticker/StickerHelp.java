/*
 * Static helpers for placing stickers in the live window: a hit test on a sticker's bounding
 * quadrilateral, the choice of a size template package id from an image's pixel size, an initial
 * scale that fits a sticker to the window, and error messages for failed sticker applies. The
 * package id lookup goes through the EditStickerItemProvider singleton, which must already be
 * initialized.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.annotation.Nullable;

import app.player.EditUtils;
import app.player.ToastUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.meicam.sdk.NvsTimelineAnimatedSticker;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class StickerHelp {

    /**
     * 是否点击到特效
     */
    public static boolean isPointInSticker(
            @Nullable NvsTimelineAnimatedSticker sticker, PointF pt) {
        if (sticker == null) {
            return false;
        }

        List<PointF> rangePoints = sticker.getBoundingRectangleVertices();
        if (EditUtils.isListEmpty(rangePoints)) {
            return false;
        }

        // The test needs exactly four corner vertices.
        if (rangePoints.size() != 4f) {
            return false;
        }

        // The point is inside when it lies on the same side of both pairs of opposite edges, so
        // each pair of cross products has a non-negative product; a point on an edge gives zero
        // and counts as inside, with the vertices taken in order around a convex shape.
        return crossProduct(rangePoints.get(0), rangePoints.get(1), pt)
                * crossProduct(rangePoints.get(2), rangePoints.get(3), pt) >= 0
                && crossProduct(rangePoints.get(1), rangePoints.get(2), pt)
                * crossProduct(rangePoints.get(3), rangePoints.get(0), pt) >= 0;
    }

    /**
     * 计算pt1 pt2组成的向量 和pt1 pt3 组成的向量的叉乘大小
     */
    private static float crossProduct(PointF pt1, PointF pt2, PointF pt3) {
        // Z component of (pt2 - pt1) x (pt3 - pt1); e.g. pt1 (0,0), pt2 (1,0), pt3 (0,1) gives 1,
        // and the sign tells which side of the pt1-pt2 line pt3 falls on.
        return (pt2.x - pt1.x) * (pt3.y - pt1.y) - (pt3.x - pt1.x) * (pt2.y - pt1.y);
    }

    /**
     * 获得包含视频像素的packageId
     */
    public static String getPackageIdForSize(LiveWindow liveWindow, String stamp) {
        Size windowSize = getWindowSize(liveWindow);
        int resolution;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stamp, options);
        resolution = options.outHeight;
        // The window size holds the live window's own width and height, so this picks the image
        // width for a portrait window and the height otherwise.
        if (liveWindow.getWidth() < windowSize.getHeight()) {
            resolution = options.outWidth;
        }
        String size = "720";
        // Up to 240 gives "240", up to 480 gives "480", anything larger "720"; e.g. 360 maps to
        // "480".
        if (resolution <= 240) {
            size = "240";
        } else if (resolution <= 480) {
            size = "480";
        }

        return EditStickerItemProvider.getInstance().getPackageId(size);
    }

    /**
     * 修正贴图的缩放比例
     */
    public static void adjustStickerScale(NvsTimelineAnimatedSticker animatedSticker, EditFxStickerClip stickerData, LiveWindow liveWindow) {
        float scaleFactor = 1F;
        Size windowSize = getWindowSize(liveWindow);
        Size originalStickerSize = getStickerSize(liveWindow, animatedSticker);
        // Both limits come from the window's shorter side, e.g. 720 gives an upper bound of 240
        // and a lower bound of 90 pixels.
        int maxLen = Math.min(windowSize.getWidth(), windowSize.getHeight());
        int maxMinWidth = (int) (maxLen * 0.33333334F);
        int compareWidth = (int) (maxLen * 0.125F);
        if (stickerData.getStickerType() == 2 && stickerData.getEditCustomizeSticker() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(stickerData.getEditCustomizeSticker().filePath, options);
            int imageSize = options.outHeight;
            int compareSize = windowSize.getHeight();
            int stickerSize = originalStickerSize.getHeight();
            // For a portrait window the widths are compared, otherwise the heights.
            if (liveWindow.getHeight() > liveWindow.getWidth()) {
                imageSize = options.outWidth;
                compareSize = windowSize.getWidth();
                stickerSize = originalStickerSize.getWidth();
            }

            BLog.e("EditStickerHelp", "modifyApplyStickerArea imageSize: " + imageSize + " windowSize: " + compareSize + " compareSize: " + stickerSize);

            // 按图片尺寸分档，决定贴图占窗口的比例
            if (imageSize < 240) {
                scaleFactor = compareSize * 0.25F / stickerSize;
            } else if (imageSize < 480) {
                scaleFactor = compareSize * 0.33333334F / stickerSize;
            } else if (imageSize < 720) {
                scaleFactor = compareSize * 0.5F / stickerSize;
            } else {
                scaleFactor = compareSize * 0.6666667F / stickerSize;
            }
        } else {
            // Other stickers are clamped to between an eighth and a third of the shorter side, by
            // height in a landscape window and by width otherwise, keeping scale 1 inside that
            // range; e.g. width 480 with a 240 limit gives 0.5.
            if (windowSize.getWidth() > windowSize.getHeight()) {
                if (originalStickerSize.getHeight() > maxMinWidth) {
                    // 图片高超过视频高的三分之一
                    scaleFactor = 1F * maxMinWidth / originalStickerSize.getHeight();
                } else if (originalStickerSize.getHeight() < compareWidth) {
                    // 图片高小于视频高的八分之一
                    scaleFactor = 1F * compareWidth / originalStickerSize.getHeight();
                }
            } else {
                if (originalStickerSize.getWidth() > maxMinWidth) {
                    scaleFactor = 1F * maxMinWidth / originalStickerSize.getWidth();
                } else if (originalStickerSize.getWidth() < compareWidth) {
                    scaleFactor = 1F * compareWidth / originalStickerSize.getWidth();
                }
            }
        }

        // The same scale is stored on the clip data and applied to the SDK sticker.
        stickerData.setScaleFactor(scaleFactor);
        animatedSticker.setScale(scaleFactor);
    }

    private static Size getWindowSize(LiveWindow liveWindow) {
        return new Size(liveWindow.getWidth(), liveWindow.getHeight());
    }

    /**
     * 获取贴图在窗口上的大小
     */
    private static Size getStickerSize(LiveWindow liveWindow, NvsTimelineAnimatedSticker animatedSticker) {
        if (animatedSticker != null) {
            List<PointF> rangePoints = animatedSticker.getBoundingRectangleVertices();
            if (rangePoints != null && rangePoints.size() >= 4) {
                // Vertices 0 and 2 serve as opposite corners, mapped to view pixels, and their
                // differences truncate to int.
                PointF leftPt = liveWindow.mapCanonicalToView(rangePoints.get(0));
                PointF rightPt = liveWindow.mapCanonicalToView(rangePoints.get(2));
                if (leftPt != null && rightPt != null) {
                    return new Size((int) (rightPt.x - leftPt.x), (int) (rightPt.y - leftPt.y));
                }
            }
        }

        // Without a sticker, four vertices or both mapped points, an empty Size is returned.
        return new Size();
    }

    /**
     * 显示添加贴纸失败的提示
     */
    public static void showApplyError(Context context, EditStickerCheckResult result) {
        BLog.e("EditStickerHelp", "apply sticker failed code: " + result.getResultCode());
        // Codes 600 and 101 get their own messages; every other code gets the generic apply-failed
        // text.
        switch (result.getResultCode()) {
            case 600:
                ToastUtils.showLong(context, EditorResources.Str.video_editor_sticker_max_add_restriction);
                break;
            case 101:
                ToastUtils.showLong(context, EditorResources.Str.video_editor_sticker_tail_cannot_add);
                break;
            default:
                ToastUtils.showLong(context, EditorResources.Str.edit_apply_failed_tips);
                break;
        }
    }

}
