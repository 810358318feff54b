package com.bilibili.lib.sharewrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.router.Router;

/**
 * Hands a content typed share to one of the app's own channels, a dynamic (following's
 * share-to-dynamic action) or a private message (im's share-to-im action), started from this
 * activity so that the channel's screen can be started for a result. That screen reports the
 * outcome (share_result) to the route under share_callback_url itself; this activity closes when
 * the screen does.
 */
public class BiliSharePlatformTransferActivity extends Activity {
    private static final String KEY_MEDIA = "share_media";
    private static final int REQUEST_SHARE = 1001;

    public static void start(Context context, String media, Bundle extras, String callbackUrl) {
        Intent intent = new Intent(context, BiliSharePlatformTransferActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(KEY_MEDIA, media);
        intent.putExtra("share_callback_url", callbackUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String media = extras.getString(KEY_MEDIA);
            extras.remove(KEY_MEDIA);
            extras.putInt("share_request_code", REQUEST_SHARE);
            String route = ShareSupportChecker.isDynamicChannel(media)
                    ? "action://following/share-to-dynamic" : "action://im/share-to-im";
            Router.getGlobal().withContext(this).withExtras(extras).call(route);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            finish();
        }
    }
}
