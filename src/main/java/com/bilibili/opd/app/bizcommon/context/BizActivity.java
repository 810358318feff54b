package com.bilibili.opd.app.bizcommon.context;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A business module's dispatcher: starts the link that it was opened with, which the module's
 * interceptors turn into the module's own page, and closes.
 */
public abstract class BizActivity extends BaseBizActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent page = new Intent(Intent.ACTION_VIEW, uri);
            if (getIntent().getExtras() != null) {
                page.putExtras(getIntent().getExtras());
            }
            startActivity(page);
        }
        finish();
    }
}
