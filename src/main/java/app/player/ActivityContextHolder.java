/*
 * Keeps the hosting activity for the JS bridge and returns it as the Context until onPageReady
 * runs; from then on getContext returns null.
 */
package app.player;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class ActivityContextHolder implements ComplaintBridgeHandler.JsHostCallback {

    private AppCompatActivity activity;

    public ActivityContextHolder(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageReady() {
        activity = null;
    }

    @Override
    public boolean isAlive() {
        return activity == null || activity.isFinishing();
    }

    public Context getContext() {
        return activity;
    }


}
