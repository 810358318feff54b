package tv.danmaku.biliplayer.basic.adapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * {@link ActivityCallbacks} contains lifecycle methods of {@link Activity}
 */
public interface ActivityCallbacks {

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @see Activity#onConfigurationChanged(Configuration)
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * @see Activity#onCreate(Bundle)
     */
    void onActivityCreate(Bundle savedInstanceState);

    /**
     * @see Activity#onWindowFocusChanged(boolean)
     */
    void onWindowFocusChanged(boolean hasFocus);

    /**
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * @see Activity#onTouchEvent(MotionEvent)
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * @see Activity#onStart()
     */
    void onActivityStart();

    /**
     * @see Activity#onSaveInstanceState(Bundle)
     */
    void onActivitySaveInstanceState(Bundle outState);

    /**
     * @see Activity#onMultiWindowModeChanged(boolean, Configuration)
     */
    void onMultiWindowModeChanged(boolean isInMultiWindowMode);

    /**
     * @see Activity#onKeyUp(int, KeyEvent)
     */
    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * @see Activity#onPause()
     */
    void onActivityPause();

    /**
     * @see Activity#onResume()
     */
    void onActivityResume();

    /**
     * extension point
     */
    void beforeActivityFinish();


    /**
     * @see Activity#onDestroy()
     */
    void onActivityDestroy();

    /**
     * @see Activity#onBackPressed()
     */
    boolean onBackPressed();

    /**
     * @see Activity#onStop()
     */
    void onActivityStop();
}
