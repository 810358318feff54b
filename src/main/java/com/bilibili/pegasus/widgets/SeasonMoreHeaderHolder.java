/*
 * Deprecated view holder for a header row made of an icon, a title and a "more" indicator. The
 * constructor sets up the indicator with a right arrow, gray text, default text and a transparent
 * background. bind sets each part from resource ids, where 0 hides the icon or clears the text.
 */
package com.bilibili.pegasus.widgets;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.AppResources4;
import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;

@Deprecated
public class SeasonMoreHeaderHolder extends CallbackViewHolder {
    protected ImageView icon;
    protected TintTextView title;
    public TintTextView indicator;

    public SeasonMoreHeaderHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);

        icon = (ImageView) itemView.findViewById(AppResources4.IdRes2.icon);
        title = (TintTextView) itemView.findViewById(AppResources4.IdRes2.title);
        indicator = (TintTextView) itemView.findViewById(AppResources4.IdRes2.indicator);
        indicator.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources4.DrawableIds.ic_arrow_right_gray, 0 );
        indicator.setTextColor(itemView.getResources().getColor(AppResources4.ColorIds.gray_dark));
        indicator.setText(AppResources4.StringIds.pegasus_more);
        indicator.setBackgroundColor(Color.TRANSPARENT);
    }

    public SeasonMoreHeaderHolder(ViewGroup parent, ItemAdapter2 adapter) {
        // Inflated without attaching, since RecyclerView adds the item view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(AppResources4.LayoutIds.bili_app_item_bangumi_season_header, parent, false), adapter);
    }

    public void bind(@DrawableRes int iconRes, @StringRes int titleRes, @StringRes int indicatorTextRes) {
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().setPlaceholder(iconRes, icon);
        }

        if (titleRes != 0) {
            title.setText(titleRes);
        } else {
            title.setText("");
        }

        // A 0 id clears the indicator, replacing the text set in the constructor.
        if (indicatorTextRes == 0) {
            indicator.setText("");
        } else {
            indicator.setText(indicatorTextRes);
        }
    }
}
