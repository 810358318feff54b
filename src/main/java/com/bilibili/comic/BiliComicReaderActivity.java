/*
 * Comic reader web activity that builds its page URL from the intent and leaves the prepare,
 * initListeners and loadContent steps empty.
 */
package com.bilibili.comic;

import android.net.Uri;
import android.text.TextUtils;

import app.player.ExtraKeys;

public class BiliComicReaderActivity extends BaseWebActivity {
    @Override
    protected int layoutId() {
        return R.layout.comic_activity_reader;
    }

    @Override

    protected void prepare() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void readUriFromIntent() {
        // A uri extra wins outright. Otherwise both comic and episode ids are required, either as
        // extras or as query parameters on the intent data, and if either is missing uri is left
        // unchanged.
        if (getIntent().hasExtra("uri")) {
            uri = getIntent().getStringExtra("uri");
        } else if (getIntent().hasExtra(ExtraKeys.COMIC_ID) && getIntent().hasExtra(ExtraKeys.EP_ID)) {
            // Each id is read as int, then long, then string, as the details screen does. Comic 25
            // and episode 300 give a path ending in mc25/300.
            long comicId = getIntent().getIntExtra(ExtraKeys.COMIC_ID, 0);
            if (comicId == 0) comicId = getIntent().getLongExtra(ExtraKeys.COMIC_ID, 0);
            String mcid = comicId != 0 ? String.valueOf(comicId) : getIntent().getStringExtra(ExtraKeys.COMIC_ID);
            long epId = getIntent().getIntExtra(ExtraKeys.EP_ID, 0);
            if (epId == 0L) {
                epId = getIntent().getLongExtra(ExtraKeys.EP_ID, 0L);
            }
            uri = String.format("https://manga.bilibili.com/m/mc%s/%s", mcid, epId != 0 ? String.valueOf(epId) : getIntent().getStringExtra(ExtraKeys.EP_ID));
        } else {
            Uri data = getIntent().getData();
            if (data == null) {
                return;
            }
            String comicId = data.getQueryParameter(ExtraKeys.COMIC_ID);
            String epId = data.getQueryParameter(ExtraKeys.EP_ID);
            if (TextUtils.isEmpty(comicId) || TextUtils.isEmpty(epId)) {
                return;
            }
            uri = String.format("https://manga.bilibili.com/m/mc%s/%s", comicId, epId);
        }
    }

    @Override
    protected void loadContent() {

    }

}
