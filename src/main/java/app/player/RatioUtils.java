package app.player;

import com.bilibili.studio.videoeditor.R;

/** The editor's picture ratios: a video's width over height, and the icon of the nearest listed ratio. */
public class RatioUtils {
    private static final float[] RATIOS = {16f / 9f, 4f / 3f, 2f, 1f, 0.5f, 3f / 4f, 9f / 16f};
    private static final int[] ICONS = {
            R.drawable.editor_picture_16_9_selector, R.drawable.editor_picture_4_3_selector,
            R.drawable.editor_picture_2_1_selector, R.drawable.editor_picture_1_1_selector,
            R.drawable.editor_picture_1_2_selector, R.drawable.editor_picture_3_4_selector,
            R.drawable.editor_picture_9_16_selector};

    /** Width over height; 0 when the height is unknown. */
    public static float ratioOf(int width, int height) {
        return height == 0 ? 0 : (float) width / height;
    }

    public static int ratioIconRes(float ratio) {
        int best = 0;
        for (int i = 1; i < RATIOS.length; i++) {
            if (Math.abs(ratio - RATIOS[i]) < Math.abs(ratio - RATIOS[best])) best = i;
        }
        return ICONS[best];
    }
}
