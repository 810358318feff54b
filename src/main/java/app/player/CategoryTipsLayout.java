/*
 * Builds a self-contained horizontal tip bubble. Every constructor ends in init, which sets up the
 * background, vertical centring, 17dp padding and the inflated content, so callers only need to
 * instantiate the class.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.magicasakura.widgets.TintLinearLayout;

public class CategoryTipsLayout extends TintLinearLayout {
    public CategoryTipsLayout(Context context) {
        this(context, null);
    }

    public CategoryTipsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // The pink arrow background has to be set first because the tint helper works on the
        // drawable returned by getBackground; the tinted result then replaces it.
        setBackgroundResource(ColumnRes.DrawableRes2.bg_popup_arrow_pink);
        Drawable tintedDrawable = ColumnThemeHelper.tintDrawableByColorRes(getContext(), 
            getBackground(),
                ColumnRes.ColorRes2.theme_color_secondary);
        
        setBackgroundDrawable(tintedDrawable);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 17dp value pads all four sides; at density 2 that is 34px each.
        int padding = ColumnUtils.dpToPx(getContext(), 17);
        setPadding(padding, padding, padding, padding);
        // Inflates the tips content directly into this layout as its children.
        inflate(getContext(),ColumnRes.LayoutRes2.bili_column_layout_popup_category_tips, this);
    }
}
