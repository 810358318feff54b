/*
 * Shows an ad mark icon inside a frame layout that inflates the ad mark layout when it is created.
 * A caller passes the mark value to bind, which finds the icon view and either picks a drawable
 * for it or hides it.
 */
package com.bilibili.ad.adview.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.AdResources;

import com.bilibili.lib.ui.AdMarkWidget;

public class AdMarkView extends FrameLayout implements AdMarkWidget {

    public AdMarkView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Attaches the inflated layout to this view, so bind can find ad_icon among this view's
        // children.
        inflate(context, AdResources.Layout.bili_ad_banner_ad_mark,this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void bind(Object... args) {
        // With no arguments nothing changes; the first argument must be a boxed Long, or the cast
        // throws.
        if (args == null || args.length <= 0) return;
        long cmMark = (long) args[0];

        ImageView adMarkIcon = (ImageView) findViewById(AdResources.Id.ad_icon);
        setAdMarkIcon(adMarkIcon,cmMark);
    }

    private void setAdMarkIcon(ImageView adMarkIcon, long cmMark) {
        adMarkIcon.setVisibility(VISIBLE);
        // Marks 1 and 3 pick ic_ad_v2, 5 and 6 ic_ad_game, 7 and 8 ic_ad_vip; any other value,
        // such as 0 or 2, hides the icon.
        if (cmMark == 1 || cmMark == 3) {
            adMarkIcon.setImageResource(AdResources.DrawableIds.ic_ad_v2);
        } else if (cmMark == 5 || cmMark == 6) {
            adMarkIcon.setImageResource(AdResources.DrawableIds.ic_ad_game);
        } else if (cmMark == 7 || cmMark == 8) {
            adMarkIcon.setImageResource(AdResources.DrawableIds.ic_ad_vip);
        } else {
            adMarkIcon.setVisibility(GONE);
        }
    }
}
