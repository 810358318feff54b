/*
 * Passes the share controller's URI-open requests to the hosting GameWebActivity, with the
 * timestamp flag, but only while that activity is not finishing; any other activity type ignores
 * the request.
 */
package com.bilibili.biligame.web2;

import android.net.Uri;

import app.player.ShareController;

public class GameWebDelegate extends ShareController {


    public GameWebDelegate(android.support.v7.app.AppCompatActivity activity) {
        super(activity);
    }


    @Override
    public void openUri(Uri url, boolean needTs) {
        if (activity instanceof GameWebActivity) {
            if (!activity.isFinishing()) {
                Uri uri = url;
                ((GameWebActivity) activity).openUri(uri, needTs);
            }
        }
    }



}
