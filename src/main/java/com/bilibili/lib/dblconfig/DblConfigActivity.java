package com.bilibili.lib.dblconfig;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import app.player.R;

/**
 * bilibili://debugenv/settings/dblconfig: looks a key up in the current environment's config,
 * showing its value and whether it is enabled.
 */
public class DblConfigActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_dblconfig);
        final TextView value = findViewById(R.id.value);
        ((EditText) findViewById(R.id.key)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                value.setText(getString(R.string.dblconfig_value, BLConfig.Companion.getValueConfig().get(key, null),
                        BLConfig.Companion.getEnabledConfig().get(key, null)));
            }
        });
    }
}
