/*
 * Loads a URL into a Fresco drawee through a controller that auto-plays animations.
 */
package com.mall.base;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.player.ImageRequestBuilder2;

import com.facebook.drawee.view.GenericDraweeView;

public class DraweeLoader {

    public static void loadDraweeImage(@Nullable String url, ImageView imageView) {
        // A view that is not a GenericDraweeView is skipped without error, so a plain ImageView
        // passed here keeps whatever it already shows.
        if (imageView instanceof GenericDraweeView) {
            GenericDraweeView drawee = (GenericDraweeView) imageView;
            Uri uri;
            // A null or empty URL becomes a null Uri rather than being parsed.
            if (TextUtils.isEmpty(url)) {
                uri = null;
            } else {
                uri = Uri.parse(url);
            }

            drawee.setController(ImageRequestBuilder2.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true).build());
        }
    }

}
