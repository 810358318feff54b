/*
 * Binds one presale calendar item into a card of cover image, title, optional deposit label and
 * price, and makes the whole card clickable. The constructor looks up the views and applies the
 * night colours once. bindItem then runs for each item. It replaces the presenter, installs a
 * click handler that routes the item URL through that presenter and reports a click statistic, and
 * builds coloured, mixed-size spans for the price and the tag-prefixed title. The nightMode flag
 * set at construction picks the colours in both places.
 */
package com.mall.ui.calendar;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mall.ui.base.BaseViewHolder;
import app.player.FormatUtils;
import app.R;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.calendar.CalendarPresaleItem;

import java.util.HashMap;
import java.util.Map;

public class CalendarPresaleHolder extends BaseViewHolder {
    private ScalableImageView coverView;
    private TextView titleView;
    private TextView depositView;
    private TextView priceView;
    private Activity activity;
    private boolean nightMode;
    private CalendarContract.Presenter callback;

    public CalendarPresaleHolder(View view, Activity activity, CalendarContract.Presenter presenter) {
        super(view);
        this.activity = activity;
        this.callback = presenter;
        coverView = view.findViewById(R.id.day_item_cover);
        titleView = view.findViewById(R.id.item_title);
        priceView = view.findViewById(R.id.item_price);
        depositView = view.findViewById(R.id.item_deposit);
        // Read once here, so later theme changes are not picked up by this holder; applyNightTheme
        // relies on the views found just above.
        nightMode = ThemePreferences.isLightTheme(activity);
        applyNightTheme();
    }


    /**
     * A null item changes nothing, so the previous content and click listener stay on the card.
     */
    public void bindItem(CalendarPresaleItem item, CalendarContract.Presenter callback) {
        this.callback = callback;
        if (item != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so it uses whichever presenter the most
                    // recent bindItem call passed in.
                    CalendarPresaleHolder.this.callback.handleUrl(item.itemUrl);
                    Map<String, String> statisticsMap = new HashMap<>();
                    statisticsMap.put("id", FormatUtils.longToString(item.itemsId));
                    StatisticsReporter.reportEvent(R.string.mall_statistics_calendar_item_click, statisticsMap);
                }
            });
            ImageLoader.loadImage(item.img, coverView);
            // The deposit text comes from pricePrefix; an empty or null prefix hides the view.
            if (depositView != null) {
                if (!TextUtils.isEmpty(item.pricePrefix)) {
                    depositView.setVisibility(View.VISIBLE);
                    depositView.setText(item.pricePrefix);
                } else {
                    depositView.setVisibility(View.GONE);
                }
            }
            // One span instance colours both the price and the title tag; the pink_night colour is
            // used when nightMode is set.
            ForegroundColorSpan pinkSpan = new ForegroundColorSpan(nightMode ? ContextCompat.getColor(MallContext.getInstance().getApplication(), R.color.mall_home_pink_night)
                    : ContextCompat.getColor(MallContext.getInstance().getApplication(), R.color.pink));
            int size = UiUtils.sp2px(MallContext.getInstance().getApplication(), 12);
            if (priceView != null) {
                // Only the first entry of priceDescs is shown, and it must parse as a double,
                // since Double.valueOf throws NumberFormatException otherwise.
                if (item.priceDescs == null || item.priceDescs.size() == 0) {
                    priceView.setVisibility(View.GONE);
                } else {
                    String priceStr;
                    // Falls back to the rmb symbol string resource when the item carries no symbol
                    // of its own.
                    if (TextUtils.isEmpty(item.priceSymbol)) {
                        priceStr = UiUtils.getString(R.string.mall_home_feed_good_price_rmb_symbol)
                                + (FormatUtils.formatDecimal(Double.valueOf(item.priceDescs.get(0)), 2));
                    } else {
                        priceStr = item.priceSymbol + (FormatUtils.formatDecimal(Double.valueOf(item.priceDescs.get(0)), 2));
                    }
                    SpannableString priceSpan = new SpannableString(priceStr);
                    // For a priceStr of "¥12.50", the whole text turns pink, the first character
                    // and the ".50" tail drop to 12sp, and "12" keeps the view's own size; a
                    // symbol longer than one character has only its first character shrunk.
                    priceSpan.setSpan(pinkSpan, 0, priceStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    priceSpan.setSpan(new AbsoluteSizeSpan(size), 0, 1, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                    int index = priceStr.indexOf('.');
                    if (index >= 0) {
                        priceSpan.setSpan(new AbsoluteSizeSpan(size), index, priceStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    priceView.setText(priceSpan);
                }
            }
            // With a tag name "X" the title becomes "[X] name" and only "[X]" is pink; without a
            // tag the plain name is shown, with null turned into empty text.
            String tagString = "";
            if (!TextUtils.isEmpty(item.preSaleTagName)) {
                tagString = "[" + item.preSaleTagName + "]";
            }
            SpannableString titleSpan = new SpannableString(tagString + " " + item.name);
            if (!TextUtils.isEmpty(tagString)) {
                titleSpan.setSpan(pinkSpan, 0, tagString.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(titleSpan);
            } else {
                titleView.setText(FormatUtils.nullToEmpty(item.name));
            }
        }
    }

    /**
     * Recolours only when nightMode is set; otherwise the layout's own colours stay.
     */
    private void applyNightTheme() {
        if (nightMode) {
            titleView.setTextColor(UiUtils.getColor(R.color.mall_common_secondary_text_night));
            depositView.setTextColor(UiUtils.getColor(R.color.mall_home_pink_night));
            priceView.setTextColor(UiUtils.getColor(R.color.mall_home_pink_night));
        }
    }


}
