/*
 * An image view that, in every constructor and again on each tint() call from the Tintable
 * interface, sets a color filter read from the shared auto_night_shade color resource.
 */
package com.bilibili.app.comm.list.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.player.TagsResources;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.Tintable;

public class NightStaticImageView extends StaticImageView implements Tintable {
    public NightStaticImageView(Context context) {
        super(context);
        tint();
    }

    public NightStaticImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tint();
    }

    public NightStaticImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tint();
    }

    public NightStaticImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        tint();
    }

    @Override
    public void tint() {
        // The color is read from the current resources on each call, so calling tint() again after
        // a theme or resource change picks up the new shade.
        this.setColorFilter(getResources().getColor(TagsResources.Colors.auto_night_shade));
    }
}
