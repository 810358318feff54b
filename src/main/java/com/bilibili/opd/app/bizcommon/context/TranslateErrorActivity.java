package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import tv.danmaku.bili.R;

/**
 * Shown for a link of the module's own host that no route of its table matches: says the link
 * can't be opened, with the link under it.
 */
public class TranslateErrorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(getString(R.string.mall_link_not_opened) + "\n" + getIntent().getDataString());
        setContentView(message);
    }
}
