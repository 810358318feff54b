package com.bilibili.lib.dblconfig;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import app.player.R;

/** bilibili://debugger/setting/api: the switch that sends the API requests to the UAT servers. */
public class UatActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_dblconfig_uat);
        SwitchCompat uat = findViewById(R.id.uat);
        uat.setChecked(DblConfig.INSTANCE.isUat(this));
        uat.setOnCheckedChangeListener((view, checked) -> DblConfig.INSTANCE.setUat(this, checked));
    }
}
