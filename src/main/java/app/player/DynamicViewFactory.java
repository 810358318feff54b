/*
 * Builds a v1 dynamic ad layout: the DynamicViewBean list is sorted, one absolutely positioned
 * child view is created per bean inside a new FrameLayout, and that frame is returned. Each
 * child's position and size are fractions of the root view's measured size, taken from the bean's
 * frame/divide grid minus dp-scaled margins, so rootView must already be measured. Text beans
 * become AdDownloadTextViews styled from ViewStyleBean and restyled whenever the theme changes;
 * download-text views are also collected into the caller's listener list. Clicks on the frame, and
 * on beans that ask for one, reach the DynamicViewCallback through a throttled listener.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.ad.adview.widget.AdDownloadProgressBar;
import com.bilibili.ad.adview.widget.AdDownloadTextView;
import com.bilibili.ad.dynamiclayout.GifDraweeView;
import com.bilibili.ad.dynamiclayout.v1.bean.Border;
import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.ad.dynamiclayout.v1.bean.ViewStyleBean;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

public class DynamicViewFactory {

    private List<DynamicViewBean> beans; //所有view信息
    private Context context;

    /**
     * Clears downloadListeners first, so after the call the list holds only download views from
     * this build.
     */
    public View buildViews(Context context, @NonNull List<DynamicViewBean> beans, @NonNull final List<AdDownloadListener> downloadListeners, final ViewGroup rootView, final DynamicViewCallback callback, ADDownloadInfo adDownloadInfo) {
        downloadListeners.clear();
        this.context = context;
        this.beans = beans;
        // Sorts the caller's list in place by the beans' natural order; a FrameLayout draws later
        // children above earlier ones, so this order sets the stacking.
        Collections.sort(beans);
        FrameLayout frameLayout = new FrameLayout(context);
        for (DynamicViewBean bean : beans) {
            View view = createView(context, bean, rootView, callback, adDownloadInfo);
            // A null view comes back for a null bean, a bean without layout, or an UNSUPPORT type,
            // and is skipped.
            if (view != null) {
                frameLayout.addView(view);
                // TEXT beans also produce AdDownloadTextViews, but only DOWNLOAD_TEXT ones are
                // registered as download listeners.
                if ((view instanceof AdDownloadListener) && bean.getType() == DynamicViewBean.TYPE.DOWNLOAD_TEXT) {
                    downloadListeners.add((AdDownloadListener) view);
                }
            }
        }
        // Without a callback the frame gets no click handling and onViewReady is never called;
        // with one, onViewReady fires after every child is added.
        if (callback != null) {
            callback.onViewReady();
               /*设置绑定事件*/
            frameLayout.setOnClickListener(
                new ThrottledClickListener2(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onClick(v);
                            }
                        }
                    }
                )
            );
            // The callback's answer decides whether the long press is consumed; with no callback
            // it is not.
            frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback != null) {
                        return callback.shouldIntercept(v);
                    }
                    return false;
                }
            });
        }
        return frameLayout;
    }

    /**
     * Position and size come from the root's measured size: x uses divide[0], y uses divide[1].
     * Example: frame {1,0,2,1}, divide {4,2}, root 400x200, no margin gives left 1*400/4=100, top
     * 0, width 2*400/4=200, height 1*200/2=100. Integer division truncates before margins are
     * applied.
     */
    private View createView(Context context, final DynamicViewBean bean, ViewGroup rootView, final DynamicViewCallback callback, ADDownloadInfo adDownloadInfo) {
        View view = null;
        if (bean == null || bean.getLayout() == null) {
            return view;
        }
        Integer[] divide = bean.getLayout().getDivide();
        Integer[] frame = bean.getLayout().getFrame();

        Integer[] margin = bean.getLayout().getMargin();
        // A missing margin counts as zero on all four sides.
        if (margin == null) {
            margin = new Integer[]{0, 0, 0, 0};
        }
        // Left and top margins shift the view; width loses left plus right margin and height loses
        // top plus bottom. With margin {8,0,8,0}, left becomes 100 plus scaled 8 and width 200
        // minus scaled 16.
        int left = frame[0] * rootView.getMeasuredWidth() / divide[0]
                + DimensionUtils3.scaleByDpi(context, margin[0]);
        int top = frame[1] * rootView.getMeasuredHeight() / divide[1]
                + DimensionUtils3.scaleByDpi(context, margin[1]);
        int width = frame[2] * rootView.getMeasuredWidth() / divide[0]
                - DimensionUtils3.scaleByDpi(context, margin[0] + margin[2]);
        int height = frame[3] * rootView.getMeasuredHeight() / divide[1]
                - DimensionUtils3.scaleByDpi(context, margin[1] + margin[3]);
        // TEXT and DOWNLOAD_TEXT share one builder, and VIDEO beans are shown as images.
        switch (bean.getType()) {
            case TEXT:
            case DOWNLOAD_TEXT:
                view = createDownloadText(left, top, width, height, bean, context, adDownloadInfo);
                break;

            case GIF:
                view = createGifView(left, top, width, height, bean, context);
                break;
            case DOWNLOAD_PROGRESS:
                view = createProgressBar(left, top, width, height, bean, context);
                break;
            case VIDEO:
            case IMAGE:
                view = createImageView(left, top, width, height, bean, context);
                break;
            case UNSUPPORT:
                // Returns before click binding, so unsupported beans add nothing to the frame.
                return null;

            default:
                break;
        }

        //如果需要绑定事件则绑定
        if (bean.needClickListener()) {
            // Item clicks report the bean through onBind, while a frame click reports the view
            // through onClick.
            view.setOnClickListener(
                new ThrottledClickListener2(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onBind(bean);
                            }
                        }
                    }
                )
            );
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback != null) {
                        return callback.shouldIntercept(v);
                    }
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * Only the frame geometry is used; placement is by X/Y translation inside the FrameLayout
     * rather than by margins.
     */
    private View createProgressBar(int left, int top, int width, int height, DynamicViewBean bean, Context context) {
        View view;
        AdDownloadProgressBar progressBar = new AdDownloadProgressBar(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        progressBar.setLayoutParams(params);
        progressBar.setX(left);
        progressBar.setY(top);

        view = progressBar;
        return view;
    }

    /**
     * The view returned, and so added to the frame, is whatever ImageLoader2.loadImage hands back
     * for the drawee.
     */
    private View createImageView(int left, int top, int width, int height, DynamicViewBean bean, Context context) {
        View view;
        SimpleDraweeView imageView = new SimpleDraweeView(context);

        //todo view 抽取方法
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setX(left);
        imageView.setY(top);

        //设置圆角
        RoundingParams cornerRadiiDrawable = null;
        ViewStyleBean style = bean.getStyle();
        // Fewer than four radii leaves the rounding params null. Four or more are passed as
        // top-left, top-right, bottom-right, bottom-left, each dp-scaled.
        if (style != null && style.getCornerRadius() != null
                && style.getCornerRadius().length >= 4) {
            int[] cornerRadius = style.getCornerRadius();
            cornerRadiiDrawable = RoundingParams.fromCornersRadii(DimensionUtils3.scaleByDpi(context, cornerRadius[0]),
                    DimensionUtils3.scaleByDpi(context, cornerRadius[1]),
                    DimensionUtils3.scaleByDpi(context, cornerRadius[2]),
                    DimensionUtils3.scaleByDpi(context, cornerRadius[3]));
        }

        View draweeView = ImageLoader2.loadImage(context, bean.getContent(), imageView, cornerRadiiDrawable);
        view = draweeView;
        return view;
    }

    /**
     * Same geometry and rounding as image views, but the GIF view loads its own URL through
     * setImageUrlAndParams.
     */
    private View createGifView(int left, int top, int width, int height, DynamicViewBean bean, Context context) {
        GifDraweeView imageView = new GifDraweeView(context);
        //todo view 抽取方法
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setX(left);
        imageView.setY(top);
        //设置圆角
        RoundingParams cornerRadiiDrawable = null;
        ViewStyleBean style = bean.getStyle();
        if (style != null && style.getCornerRadius() != null
                && style.getCornerRadius().length >= 4) {
            int[] cornerRadius = style.getCornerRadius();
            cornerRadiiDrawable = RoundingParams.fromCornersRadii(DimensionUtils3.scaleByDpi(context, cornerRadius[0]),
                    DimensionUtils3.scaleByDpi(context, cornerRadius[1]),
                    DimensionUtils3.scaleByDpi(context, cornerRadius[2]),
                    DimensionUtils3.scaleByDpi(context, cornerRadius[3]));
        }
        imageView.setImageUrlAndParams(bean.getContent(), cornerRadiiDrawable);
        return imageView;
    }

    private View createDownloadText(final int left, final int top, final int width, final int height, final DynamicViewBean bean, final Context context, ADDownloadInfo adDownloadInfo) {
        View view;
        final AdDownloadTextView textView = new AdDownloadTextView(context);
        //todo view 抽取方法
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        textView.setLayoutParams(params);
        textView.setX(left);
        textView.setY(top);
        // Style is applied once now and again on each theme change, so day and night colours
        // follow the current theme; width and height are captured for the background bounds.
        textView.setOnThemeChange(() -> applyTextStyle(width, height, bean, context, textView));
        applyTextStyle(width, height, bean, context, textView);
        view = textView;
        // A download bean with download info shows the download state and not the bean's text;
        // otherwise non-empty content becomes the text.
        if (bean.getType() == DynamicViewBean.TYPE.DOWNLOAD_TEXT && adDownloadInfo != null) {
            textView.onDownloadStarted(adDownloadInfo, "");
        } else {
            if (!TextUtils.isEmpty(bean.getContent())) {
                textView.setText(bean.getContent());
            }
        }
        return view;
    }

    /**
     * Reads the style afresh on each call and overwrites the view's gravity, colours, size,
     * background and typeface, which is why it can be rerun on theme change.
     */
    private void applyTextStyle(int width, int height, DynamicViewBean bean, Context context, AdDownloadTextView textView) {
        ViewStyleBean style = bean.getStyle();
        if (style != null) {
            int[] align = style.getAlign();
            int gravity = Gravity.START;
            int v_gravity = Gravity.TOP;

            // A non-null align needs at least two entries: [0] picks horizontal and [1] vertical,
            // each -1, 0 or 1; any other value keeps START or TOP.
            if (align != null) {
                //水平对齐
                switch (align[0]) {
                    case -1:
                        gravity = Gravity.START;
                        break;
                    case 0:
                        gravity = Gravity.CENTER;
                        break;
                    case 1:
                        gravity = Gravity.END;
                        break;
                    default:
                        break;
                }
                //垂直对齐
                switch (align[1]) {
                    case -1:
                        v_gravity = Gravity.TOP;
                        break;
                    case 0:
                        v_gravity = Gravity.CENTER;
                        break;
                    case 1:
                        v_gravity = Gravity.BOTTOM;
                        break;
                    default:
                        break;
                }
            }
            // 设置文字显示位置
            textView.setGravity(gravity | v_gravity);
        }
        if (style != null) {
            //设置显示的行数
            int maxLines = style.getMaxLines();
            // A maxLines of zero or less leaves the line limit alone; a positive value also
            // ellipsizes at the end.
            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }

            // Only an explicit colour is recorded here. When a default is used, the rounded
            // background drawable below is filled transparent.
            int backColorInt = Color.TRANSPARENT;
            //设置文字颜色和背景颜色
            if (ThemePreferences.isNightTheme(context)) {
                if (!TextUtils.isEmpty(style.getForeColorNight())) {
                    // Color.parseColor throws IllegalArgumentException for an unrecognised colour
                    // string.
                    textView.setTextColor(Color.parseColor(style.getForeColorNight()));
                } else {
                    textView.setTextColor(Color.WHITE);
                }
                /**设置背景颜色*/
                if (!TextUtils.isEmpty(style.getBackGroundColorNight())) {
                    backColorInt = Color.parseColor(style.getBackGroundColorNight());
                    textView.setBackgroundColor(backColorInt);
                } else {
                    //设置默认颜色
                    textView.setBackgroundColor(Color.BLACK);
                }
            } else {
                if (!TextUtils.isEmpty(style.getForeColor())) {
                    textView.setTextColor(Color.parseColor(style.getForeColor()));
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                //设置背景颜色
                if (!TextUtils.isEmpty(style.getBackGroundColor())) {
                    backColorInt = Color.parseColor(style.getBackGroundColor());
                    textView.setBackgroundColor(backColorInt);
                } else {
                    //设置默认颜色
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            //文字大小
            if (style.getFont() != null) {
                // TextView.setTextSize with one argument takes sp; a missing font falls back to
                // 13sp.
                textView.setTextSize(style.getFont());
            } else {
                textView.setTextSize(13);
            }

            int[] cornerRadius = style.getCornerRadius();
            if (cornerRadius != null && cornerRadius.length >= 4) {
                GradientDrawable dcd = new GradientDrawable();
                dcd.setColor(backColorInt);
                // 左上,右上,右下,左下
                dcd.setCornerRadii(new float[]{
                        DimensionUtils3.scaleByDpi(context, cornerRadius[0]),
                        DimensionUtils3.scaleByDpi(context, cornerRadius[0]),

                        DimensionUtils3.scaleByDpi(context, cornerRadius[1]),
                        DimensionUtils3.scaleByDpi(context, cornerRadius[1]),

                        DimensionUtils3.scaleByDpi(context, cornerRadius[2]),
                        DimensionUtils3.scaleByDpi(context, cornerRadius[2]),

                        DimensionUtils3.scaleByDpi(context, cornerRadius[3]),
                        DimensionUtils3.scaleByDpi(context, cornerRadius[3])
                });

                Border border = style.getBorder();

                // The border stroke width is dp-scaled; a missing border colour gives a
                // transparent stroke.
                if (border != null) {
                    int color = Color.TRANSPARENT;
                    int width1 = border.getWidth();


                    if (!TextUtils.isEmpty(border.getColor())) {
                        color = Color.parseColor(border.getColor());
                    }
                    dcd.setStroke(DimensionUtils3.scaleByDpi(context, width1), color);
                    dcd.setGradientType(GradientDrawable.RECTANGLE);
                }
                dcd.setBounds(new Rect(0, 0, width, height));
                // Replaces the plain background colour set above with the rounded, optionally
                // stroked drawable.
                textView.setBackgroundDrawable(dcd);
            }

            //加粗，斜体
            if (style.getBold() == 1 && style.getItalic() > 0) {
                // 加粗+斜体
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (style.getBold() == 1 && !(style.getItalic() > 0)) {
                // 加粗
                textView.setTypeface(null, Typeface.BOLD);
            } else if (!(style.getBold() == 1) && style.getItalic() > 0) {
                // 斜体
                textView.setTypeface(null, Typeface.ITALIC);
            } else if (!(style.getBold() == 1) && !(style.getItalic() > 0)) {
                // 一般
                textView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }
}
