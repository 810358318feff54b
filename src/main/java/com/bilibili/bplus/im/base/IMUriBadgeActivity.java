package com.bilibili.bplus.im.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.im.communication.HomeCommunicationActivity;

/** bilibili://im/, the messages' outside link (a notification's, a badge's): the message center. */
public class IMUriBadgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeCommunicationActivity.class));
        finish();
    }
}
