package util;

import com.bilibili.studio.videoeditor.editor.editdata.Size;

/**
 * Video sizes for the editor's picture ratios.
 */
public class VideoSizeUtils {

    /**
     * A size of the given ratio (width over height) whose longer side is the longer side of the
     * standard size; both sides even, as the encoder needs.
     */
    public static Size calculateSize(int widthStand, int heightStand, float ratio) {
        int longSide = Math.max(widthStand, heightStand);
        if (ratio <= 0) {
            return new Size(widthStand, heightStand);
        }
        int width = ratio >= 1 ? longSide : Math.round(longSide * ratio);
        int height = ratio >= 1 ? Math.round(longSide / ratio) : longSide;
        return new Size(width & ~1, height & ~1);
    }
}
