/*
 * A section header holder: it inflates the common header layout, styles the indicator as grey
 * "more" text with a right arrow and a transparent background, and binds the icon, title and
 * indicator. Both bindHeader overloads overwrite the indicator text set in the constructor, either
 * from string resource ids or from ready-made text.
 */
package app.player;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.magicasakura.widgets.TintTextView;

public class TitleViewHolder extends CallbackViewHolder {

    protected ImageView icon;
    public TintTextView indicator;
    protected TintTextView title;

    public TitleViewHolder(ViewGroup parent, ItemAdapter2 mColumnAdapterCallback) {
        // Inflates without attaching to the parent, since the RecyclerView attaches holder views
        // itself, then delegates to the View constructor.
        this(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_common_header, parent, false), mColumnAdapterCallback);
    }

    public TitleViewHolder(View parent, ItemAdapter2 mColumnAdapterCallback) {
        super(parent, mColumnAdapterCallback);
        icon = BangumiHelper.findView(parent, ResourceIds2.Id.icon);
        title = BangumiHelper.findView(parent, ResourceIds2.Id.title);
        indicator = BangumiHelper.findView(parent, ResourceIds2.Id.indicator);
        indicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds2.Drawable2.ic_arrow_right_gray, 0);
        indicator.setTextColor(parent.getResources().getColor(ResourceIds2.ColorIds.daynight_color_text_supplementary_dark));
        indicator.setText(ResourceIds2.Strings.sub_title_more);
        // 0x0 is fully transparent, which removes any background the layout gives the indicator.
        indicator.setBackgroundColor(0x0);
    }

    public void bindHeader(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int indicatorRes) {
        icon.setImageResource(iconRes);
        // A resource id of 0 means there is no string, so the text is cleared rather than passed
        // to setText as an id.
        if (titleRes != 0) {
            title.setText(titleRes);
        } else {
            title.setText("");
        }
        if (indicatorRes == 0) {
            indicator.setText("");
        } else {
            indicator.setText(indicatorRes);
        }
    }

    /**
     * This overload shows the given text as is, with no check for 0 or empty values.
     */
    public void bindHeader(@DrawableRes int iconRes, CharSequence titleRes, CharSequence indicatorRes) {
        icon.setImageResource(iconRes);
        title.setText(titleRes);
        indicator.setText(indicatorRes);
    }

}
