/*
 * Renders a v2 view tree. renderBean picks a ViewCreator from the bean's type string and creates
 * the view, then applies id, tag, aspect ratio, visibility, padding and orientation, and
 * background style. It then wires click listeners and download-button binding, recurses into
 * children, and finally adds the view to its parent with params from DynamicLayoutParams. Style is
 * reapplied on theme change for BaseViewFactory creators. Size reporting to the creator is
 * deferred through view.post, with aspect-ratio resizing where the bean gives a ratio.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.bilibili.ad.dynamiclayout.v2.bean.BorderBean;
import com.bilibili.ad.dynamiclayout.v2.bean.GradientBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ImgBean;
import com.bilibili.ad.dynamiclayout.v2.bean.LayoutBean;
import com.bilibili.ad.dynamiclayout.v2.bean.StyleBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

public class ViewBeanRenderer {

    /**
     * May be null, in which case no download-button binding happens.
     */
    private DownloadButtonHelper buttonBinder;

    public ViewBeanRenderer(DownloadButtonHelper helper) {
        this.buttonBinder = helper;
    }

    public void renderBean(@NonNull final Context context, @NonNull final ViewGroup parent,
                           @NonNull final ViewBean bean, ViewEventListener eventListener) {
        // An empty or unknown type renders nothing, and that bean's children are skipped too.
        if (!TextUtils.isEmpty(bean.getType())) {
            View view = null;
            final ViewCreator creator = createWidget(bean.getType());
            if (creator != null) {
                view = creator.createView(context, parent, bean);
            }
            if (view != null) {//需要对创建出来的view做一些属性绑定
                ensureId(view);
                applyTag(view, bean);
                // The size work inside is posted to the view's queue, so it runs after the view is
                // attached by addView below.
                applyScale(view, bean, creator);
                applyVisibility(view, bean);
                applyLayout(context, view, bean);
                applyStyle(context, view, bean);
                // Only BaseViewFactory creators take a theme listener, which reruns applyStyle
                // with the same view and bean.
                if (creator instanceof BaseViewFactory) {
                    final View viewCopy = view;
                    ((BaseViewFactory) creator).setThemeListener(new ThemeChangeListener() {
                        @Override
                        public void onThemeChange() {
                            applyStyle(context, viewCopy, bean);
                        }
                    });
                }
                setClickListeners(view, bean, eventListener);
                if (buttonBinder != null) {
                    // Auto-download is on only when a listener exists and allows downloads.
                    buttonBinder.bindButton(bean, creator, eventListener != null && eventListener.isDownloadAllowed());
                }
                // Child beans are rendered only into a ViewGroup; for other views they are
                // ignored.
                if (bean.getChild() != null && bean.getChild().size() > 0 && view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    //递归解析子类
                    for (int i = 0; i < bean.getChild().size(); i++) {
                        renderBean(context, viewGroup, bean.getChild().get(i), eventListener);
                    }
                }
                // Added last, so each subtree is complete before it joins its parent.
                parent.addView(view, DynamicLayoutParams.createLayoutParams(context, bean, parent));
            }
        }
    }

    private void setClickListeners(@NonNull final View view, @NonNull final ViewBean bean, final ViewEventListener eventListener) {
        /*设置绑定事件*/
        if (bean.getAction() != null) {
            view.setOnClickListener(new ThrottledClickListener2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onClick(v, bean);
                    }
                }
            }));
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (eventListener != null) {
                        return eventListener.onLongClick(v, bean);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 提供layout解析
     *
     * @param context context
     * @param view    view
     * @param bean    bean
     */
    public void applyLayout(@NonNull Context context, @NonNull View view, @NonNull ViewBean bean) {
        // Padding is in dp, in View.setPadding order: left, top, right, bottom. Fewer than four
        // values are ignored.
        LayoutBean layout = bean.getLayout();
        if (layout != null) {
            float[] padding = layout.getPadding();
            if (padding != null && padding.length >= 4) {
                view.setPadding(DimensionUtils3.dpToPxWithContext(context, padding[0]),
                        DimensionUtils3.dpToPxWithContext(context, padding[1]),
                        DimensionUtils3.dpToPxWithContext(context, padding[2]),
                        DimensionUtils3.dpToPxWithContext(context, padding[3]));
            }
            // Orientation 1 switches a LinearLayout to vertical; any other value keeps its default
            // horizontal orientation.
            if (view instanceof LinearLayout && layout.getOrientation() == 1) {
                ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    public void applyStyle(@NonNull Context context,
                           @NonNull View view,
                           @NonNull ViewBean bean) {
        StyleBean style = bean.getStyle();

        ImgBean img = bean.getImg();
        // Beans with an image get no background from the style.
        if (style != null && img == null) {
            /*非图片则添加背景颜色*/
            GradientBean gradient = null;
            gradient = style.getGradient();
            if (gradient != null) {
                //设置背景
                GradientDrawable dcd = new GradientDrawable();
                dcd.setShape(GradientDrawable.RECTANGLE);// 默认设置为矩形，采用默认值0

                // 左上,右上,右下,左下
                float[] radius = gradient.getRadius();
                if (radius != null && radius.length >= 4) {
                    dcd.setCornerRadii(new float[]{
                            radius[0], radius[0],

                            radius[1], radius[1],

                            radius[2], radius[2],

                            radius[3], radius[3]
                    });
                }

                BorderBean border = gradient.getBorder();

                // A stroke is drawn only when the border has a colour for the current theme.
                if (ThemePreferences.isNightTheme(context)) {
                    if (border != null && !TextUtils.isEmpty(border.getNightColor())) {
                        dcd.setStroke(border.getWidth(), Color.parseColor(border.getNightColor()));
                    }
                } else {
                    if (border != null && !TextUtils.isEmpty(border.getColor())) {
                        dcd.setStroke(border.getWidth(), Color.parseColor(border.getColor()));
                    }
                }

                // The fill falls back to transparent when the current theme has no colour.
                if (ThemePreferences.isNightTheme(context)) {
                    if (!TextUtils.isEmpty(gradient.getNight_color())) {
                        dcd.setColor(Color.parseColor(gradient.getNight_color()));
                    } else {
                        dcd.setColor(Color.TRANSPARENT);
                    }
                } else {
                    if (!TextUtils.isEmpty(gradient.getColor())) {
                        dcd.setColor(Color.parseColor(gradient.getColor()));
                    } else {
                        dcd.setColor(Color.TRANSPARENT);
                    }
                }
                // View.setBackground exists only from API 16; older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(dcd);
                } else {
                    view.setBackgroundDrawable(dcd);
                }

            } else {
                // Without a gradient a plain colour is used; the default is black at night and
                // transparent by day.
                if (ThemePreferences.isNightTheme(context)) {
                    if (!TextUtils.isEmpty(style.getNightBackgroundColor())) {
                        view.setBackgroundColor(Color.parseColor(style.getNightBackgroundColor()));
                    } else {
                        view.setBackgroundColor(Color.BLACK);
                    }
                } else {
                    if (!TextUtils.isEmpty(style.getBackgroundColor())) {
                        view.setBackgroundColor(Color.parseColor(style.getBackgroundColor()));
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        }
    }

    private void applyScale(@NonNull final View view, @NonNull final ViewBean bean, final ViewCreator creator) {
        // The scale is "width:height". For example "16:9" on a 320px-wide view gives height
        // 320*9/16=180. A string without exactly two parts does nothing, not even the size
        // callback. Float.valueOf throws NumberFormatException on non-numeric parts.
        String scale = bean.getScale();
        if (!TextUtils.isEmpty(scale)) {
            String[] split = scale.split(":");
            if (split.length == 2) {
                final float[] scaleSize = new float[]{Float.valueOf(split[0]), Float.valueOf(split[1])};
                //宽为0时不处理
                if (scaleSize[0] == 0) {
                    return;
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Not laid out yet. It waits for one global-layout notification, removes
                        // itself, and reruns the whole method, which posts again.
                        if (view.getWidth() == 0 && view.getHeight() == 0) {
                            view.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            applyScale(view, bean, creator);
                                        }
                                    });
                        } else {
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            // In a weighted LinearLayout child the weight owns the width, so only
                            // the height is set; otherwise the width is pinned to the current
                            // measured width.
                            if (params instanceof LinearLayout.LayoutParams
                                    && ((LinearLayout.LayoutParams) params).weight != 0) {
                                params.height = (int) ((view.getWidth() * scaleSize[1]) / scaleSize[0]);
                                view.setLayoutParams(params);
                            } else {
                                params.width = view.getWidth();
                                params.height = (int) ((view.getWidth() * scaleSize[1]) / scaleSize[0]);
                                view.setLayoutParams(params);
                            }
                            if (creator != null) {
                                // Reports the computed height, which the view itself takes on only
                                // after the next layout pass.
                                creator.onSizeChanged(bean, view.getWidth(), params.height);
                            }
                        }
                    }
                });
            }
        } else {//没有设置比例时直接回调当前尺寸
            // With no ratio, the creator gets whatever width and height the view has when the
            // posted runnable runs.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (creator != null) {
                        creator.onSizeChanged(bean, view.getWidth(), view.getHeight());
                    }
                }
            });
        }
    }

    private void ensureId(@NonNull final View view) {
        // Keeps an id the creator already set and assigns a generated one only when none exists.
        if (view.getId() == View.NO_ID) {
            view.setId(IdGenerator.nextId());
        }
    }

    private void applyTag(@NonNull final View view, @NonNull final ViewBean bean) {
        // Sets the tag even when it is null, replacing any tag the creator set.
        view.setTag(bean.getTag());
    }

    private void applyVisibility(@NonNull final View view, @NonNull final ViewBean bean) {
        final String visibility = bean.getVisibility();
        // Only the exact lowercase strings visible, invisible and gone are honoured; anything else
        // keeps the creator's visibility.
        if (!TextUtils.isEmpty(visibility)) {
            switch (visibility) {
                case "visible":
                    view.setVisibility(View.VISIBLE);
                    break;
                case "invisible":
                    view.setVisibility(View.INVISIBLE);
                    break;
                case "gone":
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private ViewCreator createWidget(@NonNull final String type) {
        ViewCreator widget = null;
        // A new creator is made for each bean. Matching is exact and case-sensitive, and an
        // unknown type yields null.
        switch (type) {
            case "RelativeLayout":
                widget = new RelativeLayoutViewFactory();
                break;
            case "LinearLayout":
                widget = new LinearLayoutViewFactory();
                break;
            case "FrameLayout":
                widget = new FrameLayoutViewFactory();
                break;
            case "TextView":
                widget = new TextViewFactory();
                break;
            case "DownloadTextView":
                widget = new DownloadTextViewFactory();
                break;
            case "ImageView":
                widget = new ImageViewFactory();
                break;
            case "GifImageView":
                widget = new GifViewFactory();
                break;
            case "Button":
                widget = new ButtonViewFactory();
                break;
            case "AdDownloadProgressBar":
                widget = new ProgressBarViewFactory();
                break;
            case "MenuView":
                widget = new MenuViewFactory();
                break;
        }
        return widget;
    }
}
