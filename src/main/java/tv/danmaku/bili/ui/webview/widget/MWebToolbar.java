/*
 * A toolbar that shows its title in its own single-line, end-ellipsized child text view and adds a
 * close icon whose clicks go to a CloseClickListener. The title color and text appearance come
 * from the Toolbar style attributes at construction and from the overridden setters. Both are kept
 * in fields because the child views are only found in onFinishInflate, which then applies them.
 * setTitle and setCloseViewColor take effect only after inflation, since their values are not
 * stored.
 */
package tv.danmaku.bili.ui.webview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintToolbar;

import tv.danmaku.bili.AppResources;

public class MWebToolbar extends TintToolbar {

    /**
     * Found in onFinishInflate and null until then, so each setter checks it before use.
     */
    @NonNull
    private TextView titleView;

    @NonNull
    private TintImageView closeView;
    private CloseClickListener closeListener;

    private int titleTextColor;
    private int titleAppearanceRes;

    public MWebToolbar(Context context) {
        super(context);
        loadStyleAttributes(null, AppResources.AppAttr.toolbarStyle);
    }

    public MWebToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStyleAttributes(attrs, AppResources.AppAttr.toolbarStyle);
    }

    public MWebToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStyleAttributes(attrs, defStyleAttr);
    }

    /**
     * Runs from each constructor, before any child view exists, so setTitleTextColor here only
     * records the color. The color is read only when the attribute is present, so the -1 default
     * is never used. An absent appearance leaves titleAppearanceRes at 0, which means none.
     */
    private void loadStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.AppStyleable.Toolbar,
                defStyleAttr, 0);
        if (a != null) {
            titleAppearanceRes = a.getResourceId(AppResources.AppStyleable.Toolbar_titleTextAppearance, 0);

            if (a.hasValue(AppResources.AppStyleable.Toolbar_titleTextColor)) {
                setTitleTextColor(a.getColor(AppResources.AppStyleable.Toolbar_titleTextColor, -1));
            }
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain both child ids; a missing one makes inflation fail with
        // a RuntimeException.
        titleView = (TextView) findViewById(AppResources.AppId.tv_toolbar_title);
        if (titleView == null) {
            throw new RuntimeException("Title view can't set to be null");
        }
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The appearance is applied before the color so that an explicit title color overrides the
        // color the appearance carries. A stored value of 0 counts as unset, so a fully
        // transparent color of 0 is not applied here.
        if (titleAppearanceRes != 0) {
            titleView.setTextAppearance(getContext(), titleAppearanceRes);
        }
        if (titleTextColor != 0) {
            titleView.setTextColor(titleTextColor);
        }

        closeView = (TintImageView) findViewById(AppResources.AppId.toolbar_close);
        if (closeView == null) {
            throw new RuntimeException("Close view can't set to be null");
        }

        // The listener is read at click time, so it can be set or replaced after inflation; with
        // none set, the click does nothing.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * Replaces the Toolbar title without calling super. A title set before inflation is dropped,
     * because it is not stored.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setOnMWebClickListener(CloseClickListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        titleTextColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        titleAppearanceRes = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }


    /**
     * Builds a fresh tinted copy of the close vector on every call. Before inflation, or if the
     * drawable can't be created, nothing changes and the color is not remembered.
     */
    public void setCloseViewColor(@ColorInt int color) {
        if (closeView != null) {
            VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(
                    getContext().getResources(), AppResources.AppDrawable.ic_vector_mweb_close, null);
            if (drawableCompat != null) {
                DrawableCompat.setTint(drawableCompat, color);
                closeView.setImageDrawable(drawableCompat);
            }
        }
    }

    public interface CloseClickListener {
        void onClose();
    }
}
