/*
 * Gives paths to solid-color JPEG images in the material directory. It reuses a non-empty file
 * named after the color, width and height, or else draws a filled bitmap and saves it. It returns
 * null when saving fails.
 */
package app.player;

import android.graphics.Bitmap;

import java.io.File;

import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

public class PlaceholderImages {
    public static String getBlankImagePath(final int width, final int height) {
        return getColorImagePath(width, height, 0xffffffff);
    }

    public static String getBlackImagePath(final int width, final int height) {
        return getColorImagePath(width, height, 0xff000000);
    }

    public static String getColorImagePath(final int width, final int height, final int color) {
        // The color is printed as a signed int. For example, black at 1280x720 gives
        // "-16777216-1280-720.jpg" and white gives "-1-1280-720.jpg".
        String name = color + "-" + width + "-" + height + ".jpg";
        String[] names = new File(EditorResourceUtil.getMaterDir()).list();
        // Any non-empty file whose name equals the target name is reused instead of drawing a
        // new bitmap.
        if (names != null && names.length > 0) {//避免多次创建，占用面积
            for (String fileName : names) {
                // Built by plain concatenation, so getMaterDir is used directly as a prefix.
                String cachedPath = EditorResourceUtil.getMaterDir() + fileName;
                if (fileName.equals(name) && new File(cachedPath).length() > 0) {
                    return cachedPath;
                }
            }
        }
        // get fill image
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        boolean saved = BitmapUtils3.saveBitmap(result, EditorResourceUtil.getMaterDir(), name, 100, true);
        String resultPath = null;

        if (saved) {
            // Built the same way as the cache lookup, so later calls find this file.
            resultPath = EditorResourceUtil.getMaterDir() + name;
        }
        return resultPath;
    }
}
