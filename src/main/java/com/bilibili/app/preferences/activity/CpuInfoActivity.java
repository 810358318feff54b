package com.bilibili.app.preferences.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The help screen's CPU info: the ABIs the device runs and what /proc/cpuinfo tells of its CPU.
 */
public class CpuInfoActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(PreferenceResources.string.pref_title_cpu_info);
        TextView text = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextIsSelectable(true);
        text.setText("ABI: " + TextUtils.join(", ", Build.SUPPORTED_ABIS) + "\n\n" + readCpuInfo());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    static String readCpuInfo() {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            sb.append(e.getMessage());
        }
        return sb.toString();
    }
}
