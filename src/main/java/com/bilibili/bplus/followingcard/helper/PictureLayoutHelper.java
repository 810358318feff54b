/*
 * Sizes a picture's container view and derives an image URL for that size. layoutPicture fixes the
 * longer side at 223dp and scales the other side by the image's aspect ratio, clamped between 1/3
 * and 1. It writes that size into the view's LayoutParams and returns it. buildPictureUrl then
 * asks PictureUrls for a sized URL for landscape images, or a compressed one for all others.
 * fillPictureBounds separately copies each shown view's on-screen position and content size into
 * the matching PictureItem.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.player.DensityUtils;

import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

import java.util.List;

public class PictureLayoutHelper {

    /**
     * 构建图片url。
     *
     * @param context   context used for creating view.
     * @param item      item that contains all info of picture.
     * @param controlViewContainer  view to be resized.
     *
     * @return 图片url
     */
    public static String buildPictureUrl(Context context, PictureItem item, View controlViewContainer) {
        // Layout runs first, so the view is resized as a side effect of building the URL.
        int[] suggestSize = layoutPicture(context, item,  controlViewContainer);
        if (isLandscape(item.getImgWidth(), item.getImgHeight())) {
            return PictureUrls.buildSizedUrl(suggestSize[0], suggestSize[1], item.imgSrc);
        } else {
            // Share of the original width that is shown, capped at 100: a 400px view over a 1000px
            // image gives 40. A zero image width yields infinity in float division, which the cap
            // turns into 100, and buildCompressedUrl then keeps the original URL.
            int pagePercent = (int) (Math.min(suggestSize[0]*1.0f / item.getImgWidth(), 1)*100);
            return PictureUrls.buildCompressedUrl(suggestSize[0], suggestSize[1], pagePercent, item.imgSrc);
        }
    }

    /**
     * 使controlViewContainer适应imgWidth和imgHeight
     *
     * @param context          context used for creating view.
     * @param item      item that contains all info of picture.
     * @param controlViewContainer 需要设置大小的视图
     *
     * @return w & h
     */
    public static int[] layoutPicture(Context context, PictureItem item, View controlViewContainer) {
        int w,h;
        int imgWidth = item.getImgWidth();
        int imgHeight = item.getImgHeight();
        //设置每个图片的尺寸
        if (imgHeight > 0 && imgWidth > 0) {
            // Squares are not landscape and take the portrait branch, with height fixed and width
            // equal to it.
            boolean isLandscape = isLandscape(imgWidth, imgHeight);
            if (isLandscape) {
                w = DensityUtils.dpToPx(context, 223);
                //相对控制高度
                h = (int) (w * Math.max(Math.min((float) imgHeight / imgWidth, 1), 1f / 3));
            } else {
                h = DensityUtils.dpToPx(context, 223);
                w = (int) (h * Math.max(Math.min((float) imgWidth / imgHeight, 1), 1f / 3));
            }
        } else {
            // With an unknown size the box is a 223dp square, and that size is written back to the
            // item as its fake dimensions.
            w = DensityUtils.dpToPx(context, 223);
            h = DensityUtils.dpToPx(context, 223);
            item.setImgHeightFake(h);
            item.setImgWidthFake(w);
        }
        // The view must already have LayoutParams; the same object is changed and set back to
        // request a new layout.
        ViewGroup.LayoutParams lp = controlViewContainer.getLayoutParams();
        lp.width = w;
        lp.height = h;
        controlViewContainer.setLayoutParams(lp);
        return new int[]{w, h};
    }

    public static boolean isLandscape(int width, int height) {
        // Strictly wider than tall.
        return width > height;
    }

    /**
     * 遍历创建的view，计算各个view在屏幕中的位置。
     *
     * @param container 附加图片的父view
     * @param pictures  对应parent的数据项
     */
    public static void fillPictureBounds(View container, List<PictureItem> pictures) {
        if (container != null && pictures != null && !pictures.isEmpty()) {
            if (container instanceof ViewGroup) {
                // For a ViewGroup, its first child must itself be a ViewGroup holding one view per
                // picture, paired by index. Children past the list end and null items are skipped.
                // Values are only meaningful after layout, since width and height are 0 before it.
                ViewGroup containerChildren = (ViewGroup) ((ViewGroup) container).getChildAt(0);
                final int count = containerChildren.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = containerChildren.getChildAt(i);
                    if (i < pictures.size()) {
                        PictureItem data = pictures.get(i);
                        if (data != null) {
                            int[] location = new int[2];
                            child.getLocationOnScreen(location);
                            data.mViewWidth = child.getWidth() - child.getPaddingLeft() - child.getPaddingRight();
                            data.mViewHeight = child.getHeight() - child.getPaddingTop() - child.getPaddingBottom();
                            // Padding is subtracted from the size and added to the position, so
                            // the stored bounds describe the content area.
                            data.mScreenLocationX = location[0] + child.getPaddingLeft();
                            data.mScreenLocationY = location[1] + child.getPaddingTop();
                        }
                    }
                }
            } else {
                // A plain view is treated as a single picture and fills only the first item, using
                // its full size with no padding adjustment.
                int[] location = new int[2];
                container.getLocationOnScreen(location);
                if (pictures.size() >= 1) {
                    PictureItem data = pictures.get(0);
                    if (data != null) {
                        data.mViewWidth = container.getWidth();
                        data.mViewHeight = container.getHeight();
                        data.mScreenLocationX = location[0];
                        data.mScreenLocationY = location[1];
                    }

                }
            }
        }
    }
}
