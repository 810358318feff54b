package com.bilibili.app.qrcode;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import tv.danmaku.bili.R;

/**
 * Stand-in for the scan screen (bilibili://qrcode, activity://qrcode/scan): the camera is a device
 * that this host lacks, so nothing is scanned; the screen says so, and going back returns no code
 * to a caller that asked for one.
 */
public class QRcodeCaptureActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.qrcode_no_camera);
        setContentView(text);
    }
}
