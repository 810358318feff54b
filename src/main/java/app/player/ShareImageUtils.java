/*
 * Renders a share card for a comment into a Bitmap by inflating one of two layouts off screen,
 * filling its text and images from a ShareInfo2, then measuring, laying out and drawing it onto a
 * canvas. Avatar and cover images are fetched through the image pipeline while the calling thread
 * waits for each final result, and the bitmap is clipped to a circle or a rounded rectangle before
 * it goes into its ImageView. An empty URL, a failed fetch or a non-bitmap result shows a default
 * drawable instead. Every method is static and no state is kept between calls.
 */
package app.player;

import com.facebook.imagepipeline.image.CloseableBitmap;

import com.facebook.imagepipeline.image.CloseableImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.imagepipeline.request.ImageRequest;

import tv.danmaku.bili.BLR;

/**
 * ShareImageUtils
 */
public class ShareImageUtils {

    /**
     * @param parent 整个父控件
     * @param style  样式
     * @param info   分享信息
     * @return 分享的图片
     */
    public static Bitmap renderShareImage(View parent, String style, ShareInfo2 info) {
        // Without a parent there is no context to inflate with and no screen to measure against,
        // so nothing is rendered and null is returned.
        if (parent == null) {
            return null;
        }
        View shareView = null;
        // Only the exact string "1" picks the first layout; any other value, including null, picks
        // the second, which also carries the play/like line and a cover image.
        if ("1".equals(style)) {
            // 默认A类样式
            shareView = LayoutInflater.from(parent.getContext()).inflate(BLR.layout.bili_app_share_out_pic_type_a, null);
        } else {
            shareView = LayoutInflater.from(parent.getContext()).inflate(BLR.layout.bili_app_share_out_pic_type_b, null);
            TextView playDetail = shareView.findViewById(BLR.id.iv_share_topic_detail);

            String plays = info.plays;
            if (plays == null) {
                // Null counts become empty strings before they reach CountFormatter6, which is
                // also given "0" as its second argument.
                plays = "";
            }
            String likes = info.likes;
            if (likes == null) {
                likes = "";
            }
            String str = "";
            String playStr = String.format("%s播放", CountFormatter6.formatCountString(plays, "0"));
            String likeStr = String.format("%s点赞", CountFormatter6.formatCountString(likes, "0"));
            // Produces text of the form "<plays>播放 · <likes>点赞", each count as returned by the
            // formatter above.
            str += playStr + " · " + likeStr;
            if (!TextUtils.isEmpty(str)) {
                playDetail.setText(str);
            }

            ImageView topicCover = shareView.findViewById(BLR.id.iv_share_topic_pic);
            loadCoverImage(topicCover, info.coverUrl);
        }

        TextView discuss = shareView.findViewById(BLR.id.iv_share_discuss);
        ImageView userPic = shareView.findViewById(BLR.id.iv_share_user_pic);
        TextView userName = shareView.findViewById(BLR.id.iv_share_user_name);
        TextView topicTitle = shareView.findViewById(BLR.id.iv_share_topic_title);
        ImageView qrCode = shareView.findViewById(BLR.id.iv_share_qr_code);
        TextView discussBase = shareView.findViewById(BLR.id.iv_share_discuss_base);
        View shareBase = shareView.findViewById(BLR.id.iv_share_base);

        // info.message must be non-null here; a null parentMessage leaves base empty, which skips
        // the quoted section below.
        String message = info.message.toString();
        String base = "";
        if (info.parentMessage != null) {
            base = info.parentMessage.toString();
        }
        int messageLen = 0;
        if (!TextUtils.isEmpty(message)) {
            messageLen = message.length();
            discuss.setText(message);
            // Font size steps by length: fewer than 30 characters gets 24dip, 30 to 140 gets
            // 18dip, 141 or more gets 14dip; e.g. a 50-character comment is shown at 18dip.
            if (messageLen < 30) {
                discuss.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            } else if (messageLen < 141) {
                discuss.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else {
                discuss.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }

        if (!TextUtils.isEmpty(base)) {
            int baseLen = base.length();
            // Comment and quoted parent together are held to 1000 characters. Example: a
            // 950-character comment leaves 50, so a 100-character parent becomes its first 49
            // characters plus "...", and its size is chosen from 50, giving 18dip.
            if (baseLen > 1000 - messageLen) {
                baseLen = 1000 - messageLen;
                if (baseLen > 10) {
                    base = base.substring(0, baseLen - 1) + "..."; // 超出字数限制，进行截断
                } else {
                    // With 10 or fewer characters left, or a negative budget from a comment of
                    // 1000 or more, the parent is dropped: -1 fails the check below, so no text is
                    // set and shareBase keeps the visibility the layout gives it.
                    baseLen = -1;
                }
            }
            if (baseLen > 0) {
                discussBase.setText(base);
                if (baseLen < 30) {
                    discussBase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                } else if (baseLen < 141) {
                    discussBase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else {
                    discussBase.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }

                // shareBase is only ever made visible here, never hidden, so the parent section
                // appears only when parent text was actually set.
                shareBase.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(info.avatarUrl)) {
            loadAvatar(userPic, info.avatarUrl);
        }
        String name = info.userName;
        if (!TextUtils.isEmpty(name)) {
            userName.setText(name);
        }

        String title = info.title;
        if (!TextUtils.isEmpty(title)) {
            topicTitle.setText(title);
        }

        // The QR bitmap encodes the share URL in black and is sized from the ImageView's current
        // width and height.
        Bitmap bitmap = QrCodeBitmaps.createQrCodeBitmap(info.url, qrCode.getWidth(), qrCode.getHeight(), Color.BLACK);
        qrCode.setImageBitmap(bitmap);

        // Without a WindowManager the metrics keep their default of 0, so the exact width handed
        // to measure would be 0.
        WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }

        // Width is forced to the screen width while height is UNSPECIFIED, so the card takes
        // whatever height its content needs; layout then gives the view real bounds, which
        // getWidth and getHeight read below.
        shareView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

        // RGB_565 stores 2 bytes per pixel and no alpha channel, so the finished card is fully
        // opaque.
        Bitmap shareBitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(shareBitmap);

        shareView.draw(canvas);

        return shareBitmap;
    }

    /**
     * Blocks until the pipeline delivers a final result; a decoded bitmap is cropped to a circle,
     * while a null reference, a non-bitmap image or any Throwable shows the default avatar.
     */
    private static void loadAvatar(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageRequest request = ImageRequest.fromUri(url);
            if (request != null) {
                DataSource<CloseableReference<CloseableImage>> source = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null);
                CloseableReference<CloseableImage> reference = null;
                try {
                    reference = DataSources.waitForFinalResult(source);

                    if (reference != null) {
                        CloseableImage result = reference.get();
                        if (result instanceof CloseableBitmap) {
                            Bitmap bitmap = Bitmap.createBitmap(((CloseableBitmap) result).getUnderlyingBitmap());
                            view.setImageBitmap(toCircle(bitmap));
                        } else {
                            view.setImageResource(CommonResources.drawable.bili_default_avatar);
                        }
                    } else {
                        view.setImageResource(CommonResources.drawable.bili_default_avatar);
                    }

                } catch (Throwable t) {
                    view.setImageResource(CommonResources.drawable.bili_default_avatar);
                } finally {
                    // The image reference and the data source are closed on every path, including
                    // exceptions, so pipeline resources are released once the bitmap has been
                    // taken.
                    CloseableReference.closeSafely(reference);
                    source.close();
                }
            }
        } else {
            view.setImageResource(CommonResources.drawable.bili_default_avatar);
        }
    }

    /**
     * Same flow as loadAvatar, except that a successful bitmap gets rounded corners and every
     * failure path shows the default share image.
     */
    private static void loadCoverImage(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageRequest request = ImageRequest.fromUri(url);
            if (request != null) {
                DataSource<CloseableReference<CloseableImage>> source = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null);
                CloseableReference<CloseableImage> reference = null;
                try {
                    reference = DataSources.waitForFinalResult(source);

                    if (reference != null) {
                        CloseableImage result = reference.get();
                        if (result instanceof CloseableBitmap) {
                            Bitmap bitmap = Bitmap.createBitmap(((CloseableBitmap) result).getUnderlyingBitmap());
                            view.setImageBitmap(roundCorners(bitmap));
                        } else {
                            view.setImageResource(BLR.drawable.share_out_default_img);
                        }
                    } else {
                        view.setImageResource(BLR.drawable.share_out_default_img);
                    }

                } catch (Throwable t) {
                    view.setImageResource(BLR.drawable.share_out_default_img);
                } finally {
                    CloseableReference.closeSafely(reference);
                    source.close();
                }
            }
        } else {
            view.setImageResource(BLR.drawable.share_out_default_img);
        }
    }

    /**
     * 圆角
     *
     * @param bitmap 图片
     */
    private static Bitmap roundCorners(Bitmap bitmap) {
        // The output keeps the source size; e.g. a 300×200 cover gives a 300×200 ARGB_8888 result
        // whose corners outside the 10px-radius arcs stay transparent.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), 10, 10, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was already drawn, so
        // the shape acts as a mask; drawing the shape first is what makes this work.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;
    }

    /**
     * 圆形
     *
     * @param bitmap 图片
     * @return 圆形头像
     */
    private static Bitmap toCircle(Bitmap bitmap) {
        // Only the width is read, so the result is a width×width square: a bitmap taller than it
        // is wide is cut at that square, and a shorter one leaves the lower part of the circle
        // empty.
        int width = bitmap.getWidth();

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Integer division sets centre and radius; e.g. width 121 gives centre (60,60) and radius
        // 60, leaving the last column outside the circle.
        canvas.drawCircle(width / 2, width / 2, width / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return result;
    }
}
