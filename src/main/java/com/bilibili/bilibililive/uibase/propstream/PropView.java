/*
 * Row view for a gift without combo: it inflates its layout into itself, and bindItem then shows
 * the icon, the prop count and a caption from formatText.
 */
package com.bilibili.bilibililive.uibase.propstream;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import resources.ResourceIds;

import com.bilibili.lib.image.ImageLoader;

import java.util.Locale;

public class PropView extends PropViewBase {
    private TextView countView;
    private ImageView iconView;
    private TextView textView;

    public PropView(Context context) {
        super(context);
    }

    @Override
    protected void inflateViews() {
        // The parent's inflation runs first; this row's layout is then added as children of this
        // view.
        super.inflateViews();

        LayoutInflater.from(getContext())
                .inflate(ResourceIds.Layout.bili_app_player_live_no_combo_prop_item, this);

        iconView = (ImageView) findViewById(ResourceIds.Id.prop_icon);
        countView = (TextView) findViewById(ResourceIds.Id.prop_count);
        textView = (TextView) findViewById(ResourceIds.Id.prop_text);
    }

    public void bindItem(PropItem item) {
        // An empty or null URL only sets the placeholder; otherwise the image loads with the same
        // placeholder.
        if (TextUtils.isEmpty(item.iconUrl)) {
            ImageLoader.getInstance().setPlaceholder(ResourceIds.Drawable.bili_default_image_tv, iconView);
        } else {
            ImageLoader.getInstance().loadImageWithPlaceholder(
                    item.iconUrl,
                    iconView,
                    ResourceIds.Drawable.bili_default_image_tv);
        }

        // A count of 3 gives "x3" with the x at 70% size, formatted with Locale.CHINA.
        SpannableStringBuilder countText = new SpannableStringBuilder(String.format(Locale.CHINA, "x%d", item.count));
        countText.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        countView.setText(countText);

        // Unlike ComboPropView, the caption is always formatText of the sender and prop name, with
        // no special case.
        textView.setText(formatText(item.senderName, item.propName));
    }
}
