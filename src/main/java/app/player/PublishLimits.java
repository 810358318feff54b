package app.player;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * What the publish media chooser still allows, from the media already picked: nothing yet
 * (normal mode), some pictures (picture mode, up to nine: then multi-picture mode, full), or a
 * video (video mode; pictures and a video don't mix).
 */
public class PublishLimits {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_MULTI_IMAGE = 2;
    public static final int MODE_VIDEO = 3;
    private static final int MAX_IMAGE_COUNT = 9;

    private static int mode = MODE_NORMAL;
    private static List<BaseMedia> selectedMedias = new ArrayList<>();

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static boolean isNormalMode() {
        return mode == MODE_NORMAL;
    }

    public static boolean isImageMode() {
        return mode == MODE_IMAGE || mode == MODE_MULTI_IMAGE;
    }

    public static boolean isMultiImageMode() {
        return mode == MODE_MULTI_IMAGE;
    }

    public static boolean isVideoMode() {
        return mode == MODE_VIDEO;
    }

    /** Whether another picture may still be picked. */
    public static boolean isSingleSelect() {
        return mode == MODE_NORMAL || mode == MODE_IMAGE;
    }

    public static int getMaxImageCount() {
        return MAX_IMAGE_COUNT;
    }

    /** The mode that the picked media give. */
    public static void updateModeFromMedia(List<BaseMedia> medias) {
        if (medias == null || medias.isEmpty()) {
            mode = MODE_NORMAL;
        } else if (hasVideo(medias)) {
            mode = MODE_VIDEO;
        } else {
            mode = medias.size() >= MAX_IMAGE_COUNT ? MODE_MULTI_IMAGE : MODE_IMAGE;
        }
    }

    /** The chooser's current picks. */
    public static void setSelectedMedias(List<BaseMedia> medias) {
        selectedMedias = medias == null ? new ArrayList<>() : medias;
    }

    public static boolean isImageSelected() {
        for (BaseMedia media : selectedMedias) {
            if (media instanceof ImageMedia) return true;
        }
        return false;
    }

    public static boolean isVideoSelected() {
        return hasVideo(selectedMedias);
    }

    private static boolean hasVideo(List<BaseMedia> medias) {
        for (BaseMedia media : medias) {
            if (media != null && !(media instanceof ImageMedia)) return true;
        }
        return false;
    }
}
