/*
 * An untitled activity that starts IjkMediaPlayerService and then finishes within the same
 * onCreate, so it closes itself at once.
 */
package tv.danmaku.ijk.media.player.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import tv.danmaku.android.log.BLog;

public class IjkMediaPlayerNoUIActivity extends Activity {

    private final String TAG = "IjkMediaPlayerNoUIActivity";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        BLog.d(TAG, "onCreate");
        startService(new Intent(this, IjkMediaPlayerService.class));
        finish();
    }
}
