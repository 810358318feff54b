/*
 * Shows a comic detail page in a web activity. It resolves the page URL from the launching intent,
 * uses the current URL as the toolbar title, and reloads the resolved URL on resume once
 * currentUrl is set. Every URL the base class passes to handleCustomUrl is sent on to
 * BiliComicReaderActivity, and the share view is revealed when the base class shows its share
 * button.
 */
package com.bilibili.comic;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.player.ExtraKeys;

public class BiliComicDetailsActivity extends BaseWebActivity {

    private View shareView;

    @Override
    protected void initViews() {

        shareView = findViewById(R.id.share);
        shareView.setOnClickListener(view -> showShareMenu());

        updateTitle();

        super.initViews();
    }


    @Override
    protected int layoutId() {
        return R.layout.comic_activity_details;
    }

    private void updateTitle() {
        // Falls back to an empty title rather than null when no URL is current.
        getSupportActionBar().setTitle(TextUtils.isEmpty(currentUrl) ? "" : currentUrl);

        tintSystemBar();
    }

    @Override
    protected void readUriFromIntent() {
        Intent i = getIntent();
        i.getExtras();

        // Resolution order is an explicit uri extra first, then a comic id extra, then a comic id
        // query parameter on the intent data. If none applies, uri keeps its previous value.
        if (i.hasExtra("uri")) {
            uri = i.getStringExtra("uri");
        } else if (i.hasExtra(ExtraKeys.COMIC_ID)) {
            // The id may arrive as an int, long or string extra. getIntExtra gives 0 for a long
            // extra, so the long read follows, and if both give 0 the string form is used. An int
            // extra of 25 yields a path ending in mc25.
            long comicId = i.getIntExtra(ExtraKeys.COMIC_ID, 0);
            if (comicId == 0) {
                comicId = i.getLongExtra(ExtraKeys.COMIC_ID, 0);
            }
            uri = String.format("https://manga.bilibili.com/m/detail/mc%s", comicId != 0 ? String.valueOf(comicId) : i.getStringExtra(ExtraKeys.COMIC_ID));
        } else {
            Uri data = i.getData();
            if (data != null) {
                String comicId = data.getQueryParameter(ExtraKeys.COMIC_ID);
                if (!TextUtils.isEmpty(comicId))
                    uri = String.format("https://manga.bilibili.com/m/detail/mc%s", comicId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(currentUrl)) {
            // Reloads only when currentUrl is already set and uri was resolved, so a resume with
            // no current URL loads nothing here.
            if (uri != null) {
                webView.loadUrl(uri);
            }
        }
    }

    @Override
    protected boolean handleCustomUrl(String url) {
        //阅读页面
        Intent intent = new Intent(this, BiliComicReaderActivity.class);
        // The URL is passed on unchanged as the uri extra, which the reader's readUriFromIntent
        // checks first; the method always returns true.
        intent.putExtra("uri", url);
        startActivity(intent);
        return true;
    }

    @Override
    public void showShareButton() {
        super.showShareButton();
        // shareView is null until initViews runs, hence the check.
        if (shareView != null) {
            shareView.setVisibility(View.VISIBLE);
        }
    }

}
