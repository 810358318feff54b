/*
 * Static helpers that switch stickers on and off for a live capture effect and keep the sticker
 * icon and title in step. Ordinary stickers are set through the effect's "Sticker Mode" string.
 * Split-screen stickers are inserted as a custom capture effect at index 2, and both applySticker
 * and resetSticker first remove whatever sits at index 2. Makeup shares the "Sticker Mode"
 * property and marks itself with an Integer attachment, which the two clear methods treat
 * differently.
 */
package com.bilibili.studio.videoeditor.capture.sticker;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import app.player.SplitScreenFilter;
import app.player.MakeupManager;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.facebook.drawee.view.SimpleDraweeView;
import com.meicam.sdk.NvsCaptureVideoFx;
import com.meicam.sdk.NvsStreamingContext;

import tv.danmaku.android.log.BLog;

public class CaptureStickerHelper {

    /**
     * Releases the makeup manager and drops the makeup marker, so applying any sticker leaves
     * makeup mode.
     */
    private static void clearBeautifyAttachment(NvsCaptureVideoFx videoFx) {
        MakeupManager.getInstance().release();
        if(videoFx != null) {
            videoFx.setAttachment("beautify_makeup_object", null);
        }
    }

    private static void clearStickerMode(NvsCaptureVideoFx videoFx) {
        if(videoFx != null) {
            Object makeupInfo = videoFx.getAttachment("beautify_makeup_object");
            if (makeupInfo instanceof Integer) {
                //美妆里也使用的是Sticker Mode属性，如果当前是美妆模式则不清除Sticker Mode
            } else {
                videoFx.setStringVal("Sticker Mode", "");
                videoFx.setAttachment("beautify_makeup_object", null);
            }
        }
    }

    public static void resetSticker(Context context, NvsStreamingContext streamingContext, NvsCaptureVideoFx videoFx, SimpleDraweeView stickerIcon, TextView stickerText) {
        // Any null argument makes the reset a silent no-op.
        if(context == null || streamingContext == null || videoFx == null || stickerIcon == null || stickerText == null) {
            return;
        }
        streamingContext.removeCaptureVideoFx(2);
        clearStickerMode(videoFx);
        stickerIcon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + EditorResources.DrawableIds.ic_upper_edit_sticker2));
        stickerText.setText(context.getResources().getText(EditorResources.Str.upper_l_sticker));
    }

    /**
     * Only stickerParams is null-checked; its stream, effect and views, and the context, must be
     * non-null or this throws.
     */
    public static void applySticker(Context context, StickerParams stickerParams) {
        if(stickerParams == null) {
            return;
        }
        NvsStreamingContext streamingContext = stickerParams.stream;
        NvsCaptureVideoFx videoFx = stickerParams.fx;
        SimpleDraweeView stickerIcon = stickerParams.iconView;
        TextView stickerText = stickerParams.titleView;
        boolean selected = stickerParams.stickerMode;
        int subType = stickerParams.subType;
        String path = stickerParams.path;
        String cover = stickerParams.coverUrl;
        clearBeautifyAttachment(videoFx);
        streamingContext.removeCaptureVideoFx(2);

        // A sticker that is already selected is toggled off rather than reapplied.
        if (selected) {
            //取消applysticker
            videoFx.setStringVal("Sticker Mode", "");
            stickerIcon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + EditorResources.DrawableIds.ic_upper_edit_sticker2));
            stickerText.setText(context.getResources().getText(EditorResources.Str.upper_l_sticker));
        } else {
            // The bit with value 4 marks a split-screen sticker: subType 5 takes this branch,
            // subType 1 does not. The default of -1 has every bit set, so without a call to
            // setSubType this branch is taken.
            if((subType & 4) != 0) {
                videoFx.setStringVal("Sticker Mode", "");
                SplitScreenFilter filter = new SplitScreenFilter(context, path);
                // If the filter is not configured, nothing is inserted, though the cover icon
                // below is still loaded.
                if(filter.isConfigured()) {
                    streamingContext.insertCustomCaptureVideoFx(filter, 2);
                }
            } else {
                videoFx.setStringVal("Sticker Mode", path);
                BLog.e("CaptureStickerHelper", "applyStickerFx: path = " + path + "sub type = " + subType);
            }
            ImageLoader.getInstance().loadImage(cover, stickerIcon);
            stickerText.setText(context.getResources().getText(EditorResources.Str.upper_l_sticker));
        }
    }


    /**
     * Fluent builder for applySticker; defaults are not selected, subType -1, and an empty path
     * and cover.
     */
    public static class StickerParams {
        NvsStreamingContext stream;
        NvsCaptureVideoFx fx;
        boolean stickerMode;
        int subType;
        String path;
        String coverUrl;
        SimpleDraweeView iconView;
        TextView titleView;

        public StickerParams(NvsStreamingContext stream, NvsCaptureVideoFx fx, SimpleDraweeView iconView, TextView titleView) {
            this.stream = stream;
            this.fx = fx;
            this.titleView = titleView;
            this.iconView = iconView;
            this.stickerMode = false;
            this.subType = -1;
            this.path = "";
            this.coverUrl = "";
        }

        public StickerParams setSelected(boolean selected) {
            this.stickerMode = selected;
            return this;
        }

        public StickerParams setSubType(int subType) {
            this.subType = subType;
            return this;
        }

        public StickerParams setPath(String path) {
            this.path = path;
            return this;
        }

        public StickerParams setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }
    }
}
