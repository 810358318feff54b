/*
 * Declares the lifecycle, touch and back-press hooks shared by PlayerHost and
 * ChainablePlayerAdapter; the boolean hooks report whether the event was handled.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

public interface PlayerLifecycleCallbacks {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onConfigurationChanged(Configuration newConfig);

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    boolean onTouchEvent(MotionEvent event);

    boolean onBackPressed();
}
