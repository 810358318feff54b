/*
 * Builds CDN-style image URLs for different display needs. Sized and blurred URLs go through the
 * shared UrlBuilder, while the paged, crop, thumbnail and GIF variants append size parameters
 * directly to a string. getPictureUrl chains clampSize and buildSizedUrl to fit a picture to the
 * screen width. Invalid input usually yields "" from the sized builders, or the unchanged URL from
 * the compressed and GIF builders.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.text.TextUtils;

import app.player.DensityUtils;
import app.player.ImageUrlProcessor;
import app.player.UrlBuilder;

import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

public class PictureUrls {

    private static UrlBuilder getImageUrlProcessor() {
        return ImageUrlProcessor.getInstance();
    }

    public static String appendWebpSuffix(String url) {
        return url + "@.webp";
    }

    /**
     * 构建图片url。
     *
     * @param width     原始宽度
     * @param height    原始高度
     * @param imageUrl  原始url
     *
     * @return 图片url
     */
    public static String buildSizedUrl(int width, int height, String imageUrl) {
        // Negative sizes or an empty URL return an empty string rather than null.
        if (width < 0 || height < 0 || TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        int[] suggestBoundle = ImageSizeHelper.calculateSize(width, height);

        return getImageUrlProcessor()
                .buildUrl(UrlBuilder.UrlParams.create(imageUrl,
                        suggestBoundle[0], suggestBoundle[1], true, ".webp"));
    }

    public static String getPictureUrl(Context context, PictureItem item){
        if (item == null || TextUtils.isEmpty(item.imgSrc)){
            // getPictureUrl returns null, not "", when there is no item or source.
            return null;
        }
        String imageUrl;
        // GIF sources are returned unchanged, without any resizing.
        if(FollowingTextUtils.isGif(item.imgSrc)) {
            imageUrl = item.imgSrc;
        } else {
            // The target width is the screen width minus 12dp on each side: a 1080px screen at
            // density 3 gives 1080 - 72 = 1008.
            int maxWidth = (int) (DensityUtils.getScreenWidth(context) -
                DensityUtils.dpToPx(context, 12.0F) * 2.0F);
            int originWidth = item.getImgWidth();
            int originHeight = item.getImgHeight();
            String url;
            if (originWidth > 0 && originHeight > 0) {
                int width = maxWidth;
                // Height keeps the aspect ratio, so a 2000x1000 image at width 1008 becomes
                // 1008x504.
                int height = (int) (((float) originHeight / (float) originWidth) * width);
                int[] size = PictureUrls.clampSize(width, height);
                // Sizes larger than 16384 on a side or 16777216 pixels in area fall back to the
                // original URL with only a webp suffix.
                if (size[0] <= 16384 && size[1] <= 16384 && size[0] * size[1] <= 16777216) {
                    url = PictureUrls.buildSizedUrl(size[0], size[1], item.imgSrc);
                } else {
                    url = PictureUrls.appendWebpSuffix(item.imgSrc);
                }
            } else {
                int width = maxWidth;
                // With an unknown size a square of the maximum width is requested.
                int height = maxWidth;
                int[] size = PictureUrls.clampSize(width, height);
                if (size[0] <= 16384 && size[1] <= 16384 && size[0] * size[1] <= 16777216) {
                    url = PictureUrls.buildSizedUrl(size[0], size[1], item.imgSrc);
                } else {
                    url = PictureUrls.appendWebpSuffix(item.imgSrc);
                }
            }
            imageUrl = url;
        }
        return imageUrl;
    }

    /**
     * 构建缩略效果(blur)网络图片地址。
     */
    public static String buildBlurredUrl(int expectedWidth, int expectedHeight,
                                         int blurRadius, int sampling,
                                         String imageUrl) {
        if (expectedWidth < 0 || expectedHeight < 0 ||
                blurRadius < 0 || sampling < 0 ||
                TextUtils.isEmpty(imageUrl)) {
            return "";
        }

        String processedUrl = getImageUrlProcessor()
                .buildUrl(UrlBuilder.UrlParams.create(imageUrl, expectedWidth, expectedHeight,
                        true, ".webp"));

        // Cuts off the last five characters, the length of ".webp", so the processed URL must end
        // with that suffix. For radius 5 and sampling 2, "…a.webp" becomes "…a_5-2bl.webp".
        int endWithoutUnderline = processedUrl.length() - ".webp".length();
        String prefix = new StringBuilder(processedUrl)
                .delete(endWithoutUnderline, processedUrl.length())
                .toString();

        return new StringBuilder(prefix)
                .append("_").append(blurRadius).append("-").append(sampling).append("bl")
                .append(".webp")
                .toString();
    }

    /**
     * 构建分页图url。
     *
     * @param width     默认站位图的宽度
     * @param height    默认站位图的高度
     * @param imageUrl  原始url
     *
     * @return 图片url
     */
    private static String buildPagedUrl(int width, int height, int page, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }

        StringBuilder sb = new StringBuilder(imageUrl);
        // A zero or negative size leaves the processed URL as it is. Otherwise width 300, height
        // 400 and page 40 append "40p_0-0-300-400a.webp".
        if (width > 0 && height > 0) {
            if (page > 0) {
                sb.append(page).append("p_");
            }

            sb.append("0-0-").append(width).append("-").append(height).append("a") //width和height
                    .append(".webp");
        }

        return sb.toString();
    }

    /**
     * 构建分页图url。
     *
     * @param width     默认站位图的宽度
     * @param height    默认站位图的高度
     * @param imageUrl  原始url
     *
     * @return 图片url
     */
    private static String buildPagedCropUrl(int x, int y, int width, int height, int page, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return "";
        }

        StringBuilder sb = new StringBuilder(imageUrl);
        // Same format as buildPagedUrl, but x and y replace the leading 0-0; x=10, y=20 with
        // 300x400 and no page append "10-20-300-400a.webp".
        if (width > 0 && height > 0) {
            if (page > 0) {
                sb.append(page).append("p_");
            }

            sb.append(x).append("-").append(y)
                    .append("-").append(width).append("-").append(height).append("a") //width和height
                    .append(".webp");
        }

        return sb.toString();
    }

    public static int[] clampSize(int width,int height){
        int[] result = new int[]{width, height};
        // A non-positive maximum means no limit is known, and the size passes through unchanged.
        int max = TextureSizeHelper.getMaxTextureSize();
        // Only the height is checked; with a maximum of 4096, a 1000x8192 size becomes 500x4096,
        // keeping the ratio.
        if (max > 0 && height > max) {
            result[0] = (int) (width * ((float) max / height));
            result[1] = max;
        }
        return result;
    }

    /**
     * 构建压缩图片url。
     *
     * @param width     默认站位图的宽度
     * @param height    默认站位图的高度
     * @param page         比例
     * @param imageUrl  原始url
     *
     * @return 图片url
     */
    public static String buildCompressedUrl(int width, int height, int page, String imageUrl) {
        String url = imageUrl;
        // At 100 or more the original URL is returned untouched; only smaller percentages get the
        // paged suffix.
        if (page < 100 && !TextUtils.isEmpty(url)){
            String processedUrl = getImageUrlProcessor().buildUrl(UrlBuilder.UrlParams.create(url, 0, 0, false, null));
            url = buildPagedUrl(width, height, page, processedUrl);
        }
        return url;
    }

    /**
     * 构建压缩图片url。
     *
     * @param width     默认站位图的宽度
     * @param height    默认站位图的高度
     * @param scale     模拟宽度上的比例
     * @param imageUrl  原始url
     *
     * @return 图片url
     */
    public static String buildCompressedCropUrl(int x, int y, int width, int height, int scale, String imageUrl) {
        String url = imageUrl;
        // URLs ending in ".gif" are returned unchanged; scale is passed as the page value.
        if (!TextUtils.isEmpty(url) && !url.endsWith(".gif")){
            String processedUrl = getImageUrlProcessor().buildUrl(UrlBuilder.UrlParams.create(url, 0, 0, false, null));
            url = buildPagedCropUrl(x, y, width, height, scale, processedUrl);
        }
        return url;
    }

    /**
     * 构建小缩略图url。
     *
     * @param width     原始宽度
     * @param height    原始高度
     * @param imageUrl  原始url
     *
     * @return 图片url
     */
    public static String buildSmallThumbUrl(int width, int height, String imageUrl) {
        if (width < 0 || height < 0 || TextUtils.isEmpty(imageUrl)) {
            return "";
        }
        int[] suggestBoundle = ImageSizeHelper.calculateSize(width, height);

        // Bypasses the UrlBuilder and appends the size parameters directly, for example
        // "@120w_80h_1c_1e_1s.webp".
        String preUrl = imageUrl + '@' + suggestBoundle[0] + "w_" + suggestBoundle[1] + "h_1c_1e";
        return preUrl + "_1s.webp";
    }

    public static String toSizedGifUrl(int expectedWidth, int expectedHeight, String imageUrl, boolean gif2Static){
        // Returns the original URL unless gif2Static is true and the sizes and URL are valid.
        if (expectedWidth < 0 || expectedHeight < 0 || TextUtils.isEmpty(imageUrl) || !gif2Static) {
            return imageUrl;
        }
        int[] desiredSize = ImageSizeHelper.calculateSize(expectedWidth, expectedHeight);
        //先控制一下,绝对不能大于
        if(desiredSize[0] >= 500 || desiredSize[1] >= 500){
            return imageUrl;
        }
        String preUrl = imageUrl + '@' + desiredSize[0] + "w_" + desiredSize[1] + "h_1c_1e";
        return preUrl + '.' + "gif";
    }

}
