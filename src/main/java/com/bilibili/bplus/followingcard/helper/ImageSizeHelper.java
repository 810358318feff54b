/*
 * Computes display sizes for images. The width is rounded up to one of 200, 400, 600, 720, 1080 or
 * 1440, the height follows the original aspect ratio, and the method steps down one tier and
 * recomputes when the result is too large.
 */
package com.bilibili.bplus.followingcard.helper;

/**
 * 将宽度对齐到固定档位并等比缩放高度；若结果过大则退到上一档。
 */
public class ImageSizeHelper {
    /**
     * Returns {width, height}; a width of 0 or less comes back unchanged. Widths above 1440 are
     * capped at 1440. For example, 300x600 becomes 400x800.
     */
    public static int[] calculateSize(int originalWidth, int originalHeight) {
        int newWidth;
        if (originalWidth <= 200) {
            newWidth = 200;
        } else if (originalWidth > 200 && originalWidth <= 400) {
            newWidth = 400;
        } else if (originalWidth > 400 && originalWidth <= 600) {
            newWidth = 600;
        } else if (originalWidth > 600 && originalWidth <= 720) {
            newWidth = 720;
        } else if (originalWidth > 720 && originalWidth <= 1080) {
            newWidth = 1080;
        } else if (originalWidth > 1080 && originalWidth <= 1440) {
            newWidth = 1440;
        } else if (originalWidth > 1440) {
            newWidth = 1440;
        } else {
            newWidth = originalWidth;
        }

        int[] result = new int[]{originalWidth, originalHeight};
        if (originalWidth <= 0) {
            return result;
        }

        float ratio = (float) originalHeight / (float) originalWidth;
        int newHeight = (int) (newWidth * ratio);

        result = new int[]{newWidth, newHeight};
        // Too large means more than 65,480,464 pixels or taller than 32,368. For example,
        // 1000x40000 maps to 1080x43200, steps down to 720, and the recursive call gives
        // 720x28800, which fits.
        if (newWidth * newHeight > 65480464 || newHeight > 32368) { //需要再缩放
            int targetWidth;
            switch (newWidth) {
                case 200:
                    // The 200 tier has nothing below it, so the original width is halved instead.
                    // If that gives 0, the oversized result is returned.
                    targetWidth = originalWidth / 2;
                    break;
                case 400:
                    targetWidth = 200;
                    break;
                case 600:
                    targetWidth = 400;
                    break;
                case 720:
                    targetWidth = 600;
                    break;
                case 1080:
                    targetWidth = 720;
                    break;
                case 1440:
                    targetWidth = 1080;
                    break;
                default:
                    targetWidth = originalWidth;
                    break;
            }

            if (targetWidth > 0) {
                result = calculateSize(targetWidth, (int) (targetWidth * ratio));
            }
        }
        return result;
    }
}
