/*
 * A title row used as a section header: it adds a tinted right-arrow drawable to the indicator and
 * fixes the row height from a dimension resource.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class SectionHeaderViewHolder extends TitleViewHolder {
    public SectionHeaderViewHolder(ViewGroup parent, ItemAdapter2 callback) {
        super(parent, callback);
        Drawable icon = parent.getResources().getDrawable(ResourceIds2.Drawable2.ic_arrow_right_gray);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set or
        // the arrow has zero size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        Drawable tint = ThemeUtils.tintDrawable(icon, parent.getResources().getColor(ResourceIds2.ColorIds.daynight_color_icon_tint_for_white_bg));
        indicator.setCompoundDrawables((Drawable)null, (Drawable)null, tint, (Drawable)null);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = itemView.getResources().getDimensionPixelSize(ResourceIds2.Dimen.section_header_height);
        itemView.setLayoutParams(lp);
    }
}
