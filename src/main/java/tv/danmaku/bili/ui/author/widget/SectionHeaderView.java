/*
 * Horizontal section header with a title, a count, a subtitle and a clickable indicator ending in
 * a right arrow. It inflates its own children once in the constructor and uses the theme's
 * selectable background for touch feedback. Each setter only forwards text, icons or visibility to
 * the matching child.
 */
package tv.danmaku.bili.ui.author.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ThemeUtils;

import tv.danmaku.bili.AppResources;

public class SectionHeaderView extends LinearLayout {
    TextView title;
    TextView indicator;
    TextView subTitle;
    TextView countView;

    public SectionHeaderView(Context context) {
        this(context, null);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_layout_author_section_header, this);
        title = findViewById(AppResources.AppId.title);
        indicator = findViewById(AppResources.AppId.indicator);
        subTitle = findViewById(AppResources.AppId.sub_title);
        countView = findViewById(AppResources.AppId.count);
        // The vector arrow is placed on the indicator's right side at its intrinsic size.
        Drawable arrowRight = VectorDrawableCompat.create(getResources(), AppResources.AppDrawable.ic_vector_arrow_right, context.getTheme());
        indicator.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null);

        setBackgroundResource(ThemeUtils.getThemeAttrRes(context, AppResources.AppAttr.selectableItemBackground));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        indicator.setOnClickListener(listener);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitleNumber(String count) {
        countView.setText(count);
    }

    public void setSubTitle(CharSequence subTitle) {
        this.subTitle.setText(subTitle);
    }

    /**
     * iconRes becomes the subtitle's left drawable; 0 removes it.
     */
    public void setSubTitleIcon(int iconRes) {
        this.subTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }
}
