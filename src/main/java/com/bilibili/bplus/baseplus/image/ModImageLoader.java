package com.bilibili.bplus.baseplus.image;

import android.content.Context;
import android.widget.ImageView;

import com.bilibili.app.lib.modx.ModImageRequest;
import com.bilibili.app.lib.modx.ModImageRequestFactory;
import com.bilibili.lib.mod.ModResourceClient;

/**
 * Shows a picture of one of the bplus image mods: with(context, mod).path("/xxhdpi/a.png").into(view).
 */
public class ModImageLoader {
    private final ModImageRequest request;

    private ModImageLoader(ModImageRequest request) {
        this.request = request;
    }

    public static ModImageLoader with(Context context, ModPicFrom from) {
        return new ModImageLoader(ModImageRequestFactory.create(context)
                .setResource(ModResourceClient.getInstance().getResource(context, "bplus", from.modName)));
    }

    public ModImageLoader path(String path) {
        request.setPath(path);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
