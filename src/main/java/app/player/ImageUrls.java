/*
 * Builds sized, cropped or WebP variants of image URLs through the UrlBuilder from
 * ImageUrlProcessor, and computes pixel sizes to request. The sizing and cropping helpers pass GIF
 * URLs through untouched. Requested sizes go through clampToMaxTexture so that the height fits the
 * device's GL texture limit when that limit is known.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bplus.painting.api.entity.PaintingPicture;

public class ImageUrls {

    private static UrlBuilder imageService() {
        return ImageUrlProcessor.getInstance();
    }

    /**
     * Appends "@.webp", so "a.jpg" becomes "a.jpg@.webp"; null and GIF URLs are returned
     * unchanged.
     */
    public static String getWebpUrl(String orig) {
        if (orig != null && !orig.endsWith(".gif")) {
            return orig + "@.webp";
        } else {
            return orig;
        }
    }

    public static String getSizedUrl(int width, int height, String url) {
        String result = null;
        // A negative size or an empty URL returns null.
        if (width < 0 || height < 0 || TextUtils.isEmpty(url)) {
            return result;
        }
        if (url.endsWith(".gif")) {
            return url;
        }
        int[] scaledsize = clampToMaxTexture(width, height);
        UrlBuilder.UrlParams params = UrlBuilder.UrlParams.create(url, scaledsize[0], scaledsize[1], true, ".webp");
        url = imageService().buildUrl(params);
        return url;
    }


    /**
     * Same as getRatioClampedUrl with the upper ratio fixed at 2.5, except that a negative page
     * also returns null.
     */
    public static String getFixedRatioUrl(int maxWidth, float ratio, int page, String url) {
        String result = null;
        if (maxWidth < 0 || ratio < 0 || page<0 || TextUtils.isEmpty(url)) {
            return result;
        }
        result = getRatioClampedUrl(maxWidth, ratio, 2.5f, page, url);
        return result;
    }

    public static String getRatioClampedUrl(int maxWidth, float lowRatio, float highRatio, int page, String url) {
        String result = null;
        if (maxWidth < 0 || lowRatio < 0 ||  highRatio < 0 || TextUtils.isEmpty(url)) {
            return result;
        }
        // The ratio is height over width. Below the bound, the image is just resized to maxWidth
        // by maxWidth*lowRatio; otherwise it is cropped to a height of maxWidth*highRatio. For
        // example, maxWidth 400 with ratio 3 and bound 2.5 gives a 400x1000 crop.
        if (lowRatio < highRatio) {
            result = getSizedUrl(maxWidth,(int) (maxWidth * lowRatio), url);
        } else {
            int height = (int) (maxWidth * highRatio);
            String baseUrl = imageService().buildUrl(UrlBuilder.UrlParams.create(url, 0, 0, false, null));
            result = appendCropParams(height, maxWidth, page, baseUrl);
        }
        return result;
    }

    public static String getCroppedUrl(int width, int height, int page, String url) {
        String result = null;
        if (!TextUtils.isEmpty(url) && !url.endsWith(".gif")) {
            String baseUrl = imageService().buildUrl(UrlBuilder.UrlParams.create(url, 0, 0, false, null));
            result = appendCropParams(height, width, page, baseUrl);
        } else {
            result = url;
        }
        return result;
    }

    /**
     * Width over height, clamped to 0.5625..2.5. 1920x1080 gives about 1.78, 3000x1000 gives 2.5,
     * and a zero height gives 0.
     */
    public static float getAspectRatio(int width, int height) {
        if (height == 0) {
            return 0;
        }
        float ratio = width * 1f / height;
        if (ratio > 2.5f) {
            return 2.5f;
        }
        if (ratio < 0.5625f) {
            return 0.5625f;
        }
        return ratio;
    }

    /**
     * Percent scale needed to cover both screen dimensions, taking the larger factor. A 500x1000
     * image on a 1080x1920 screen gives 192 vertically and 216 horizontally, so the result is 216.
     * A zero dimension makes the float division infinite, and the int cast turns that into
     * Integer.MAX_VALUE.
     */
    public static int getScalePercent(int width, int height, int screenWidth, int screenHeight) {
        int scaleY = (int) (screenHeight * 1f / height * 100f);
        int scaleX = (int) (screenWidth * 1f / width * 100f);
        return Math.max(scaleY, scaleX);
    }

    /**
     * Height comes before width in the parameters. Page 2, width 400 and height 1000 give the base
     * plus "2p_0-0-400-1000a.webp". If either size is not positive, the base is returned
     * unchanged; an empty base gives "".
     */
    private static String appendCropParams(int height, int width, int page, String baseUrl) {
        String result;
        if (TextUtils.isEmpty(baseUrl)) {
            result = "";
        } else {
            final StringBuilder builder = new StringBuilder(baseUrl);
            if (width > 0 && height > 0) {
                // 0-0-宽度-高度a.webp
                if (page > 0) {
                    builder.append(page).append("p_");
                }
                builder.append("0-0-")
                        .append(width).append("-")
                        .append(height).append("a")
                        .append(".webp");
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Fits the longer side into 224dp with the aspect ratio clamped to 1:3..3:1. For example,
     * 3000x1000 gives 224dp wide and a third of that high. Negative sizes give a 224dp square.
     */
    public static int[] calcThumbSize(Context c, int imageWidth, int imageHeight) {
        int[] size = new int[2];
        int baseSize = 224; //dp
        if (imageWidth < 0 || imageHeight < 0) {
            size[0] = DensityUtils2.dpToPx(c, baseSize);
            size[1] = DensityUtils2.dpToPx(c, baseSize);
            return size;
        }
        float ratio = imageWidth * 1f / imageHeight;
        if (ratio > 3) {
            ratio = 3;
        } else if (ratio < 1f / 3) {
            ratio = 1f / 3;
        }
        int width;
        int height;
        if (ratio > 1) {
            width = DensityUtils2.dpToPx(c, baseSize);
            height = (int) (width / ratio);
        } else {
            height = DensityUtils2.dpToPx(c, baseSize);
            width = (int) (height * ratio);
        }
        size[0] = width;
        size[1] = height;
        return size;
    }


    public static String getPictureUrl(Context context, PaintingPicture pic) {
        String url = null;
        if (pic != null && !TextUtils.isEmpty(pic.src)) {
            // The available width is the screen width minus 12dp on each side; images narrower
            // than that are requested at their own size.
            float density = DensityUtils2.getScreenWidth(context) - 2 * DensityUtils3.dpToPx(context, 12);
            final int thumbWidth = (int) density;
            int width = pic.width;
            int height = pic.height;
            if (width > 0 && width < thumbWidth) {
                int[] rets = ImageUrls.clampToMaxTexture(width, height);
                return ImageUrls.getSizedUrl(rets[0], rets[1], pic.src);
            }
            // Images strictly wider than the available width are halved, and the height is
            // recomputed from the original ratio. An unknown size falls to a square of the
            // available width.
            if (width > 0 && height > 0) {
                float ratio = height/((float) width);
                if (width > thumbWidth) {
                    width = (width / 2);
                }
                height = (int) (width * ratio);
                int[] size = ImageUrls.clampToMaxTexture(width, height);
                // The clamped size is halved repeatedly until neither side exceeds 16384 and the
                // area does not exceed 16777216; a size already within those limits is used as it
                // is.
                if(size[0] > 16384 || size[1] > 16384 || size[0] * size[1] > 16777216){
                    while (size[0] > 16384 || size[1] > 16384 || size[0] * size[1] > 16777216) {
                        size[0] /= 2;
                        size[1] /= 2;
                    }
                } else {
                    return ImageUrls.getSizedUrl(size[0], size[1], pic.src);
                }
                return ImageUrls.getSizedUrl(size[0], size[1], pic.src);
            } else {
                int[] size = ImageUrls.clampToMaxTexture(thumbWidth, thumbWidth);
                if(size[0] > 16384 || size[1] > 16384 || size[0] * size[1] > 16777216){
                    while (size[0] > 16384 || size[1] > 16384 || size[0] * size[1] > 16777216) {
                        size[0] /= 2;
                        size[1] /= 2;
                    }
                } else {
                    return ImageUrls.getSizedUrl(size[0], size[1], pic.src);
                }
                return ImageUrls.getSizedUrl(size[0], size[1], pic.src);
            }
        }
        return url;
    }

    // 高度超过最大纹理尺寸时按比例缩小
    public static int[] clampToMaxTexture(int oldWidth, int oldHeight) {
        int[] clamped = new int[]{oldWidth, oldHeight};
        int maxTexture = GlTextureLimits.getMaxTextureSize();
        if (maxTexture > 0 && oldHeight > maxTexture) {
            float ratio = maxTexture / ((float) oldHeight);
            clamped[0] = (int) (oldWidth * ratio);
            clamped[1] = maxTexture;
        }

        return clamped;
    }
}
