/*
 * Builds thumbnail URLs for images, sized against the screen captured at construction. fitSize
 * scales an image so its limiting side is half the screen's, and minSize caps that at the original
 * size. getThumbnailUrl appends a height-based suffix only when the original exceeds the fitted
 * size.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import tv.danmaku.android.log.BLog;

public class ImageDisplayHelper {

    private int screenHeight;
    private int screenWidth;


    public ImageDisplayHelper(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public String messageThumbUrl(ImageMessage message) {
        ImageMessage.ImageContent content = (ImageMessage.ImageContent) message.getContent();
        return getThumbnailUrl(content.url, content.width, content.height);
    }


    public String getThumbnailUrl(String url, int orginalWidth, int orginalHeight) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Pair<Integer, Integer> fit = fitSize(orginalWidth, orginalHeight);
        // The extension is whatever follows the last dot anywhere in the url.
        int dotIndex = url.lastIndexOf('.');
        String ext = "";
        if (dotIndex >= 0) {
            ext = url.substring(dotIndex + 1);
        }
        Pair<Integer, Integer> thumbSize = minSize(orginalWidth, orginalHeight, fit.first, fit.second);
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")) {
            if (orginalWidth > fit.first && orginalHeight > fit.second && url.startsWith("http")) {
                url += "@" + thumbSize.second + "h_1o" + "." + ext;
            }
        }

        BLog.v("ImageDisplayHelper", ("thumbUrl:" + url));
        return url;
    }

    /**
     * 图片宽高与图片本身宽高比较，取较小值
     */
    private Pair<Integer, Integer> minSize(int width1, int height1, int width2, int height2) {
        int thumbWidth = Math.min(width1, width2);
        int thumbHeight = Math.min(height1, height2);
        return new Pair<>(thumbWidth, thumbHeight);
    }

    /**
     * 图片适用于屏幕高或宽
     */
    private Pair<Integer, Integer> fitSize(int orginalWidth, int orginalHeight) {
        // Images with a wider ratio than the screen get their width capped to half the screen
        // width; taller ones get their height capped to half the screen height. Images already
        // below that half keep their size.
        double orginalRatio = (double) orginalWidth / orginalHeight;
        double screenRatio = (double) screenWidth / screenHeight;
        int minWidth = screenWidth / 2;
        int minHeight = screenHeight / 2;
        int targetWidth = orginalWidth;
        int targetHeight = orginalHeight;
        Pair<Integer, Integer> target = new Pair<>(targetWidth, targetHeight);
        if (screenRatio > orginalRatio) {
            if (orginalHeight >= minHeight) {
                targetHeight = minHeight;
                targetWidth = (int) (orginalRatio * targetHeight);
                target = new Pair<>(targetWidth, targetHeight);
            }
        } else {
            if (orginalWidth >= minWidth) {
                targetWidth = minWidth;
                targetHeight = (int) (targetWidth / orginalRatio);
                target = new Pair<>(targetWidth, targetHeight);
            }
        }
        return target;
    }

}
