/*
 * Web activity for the feedback page: createIntent passes the page URI as intent data, and
 * getJsObjects adds a feedback JS bridge module to the modules the web base class provides.
 */
package tv.danmaku.bili.ui.userfeedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;

import java.util.Map;

import tv.danmaku.bili.ui.userfeedback.jsbridge.FeedbackJsBridgeFactory;
import tv.danmaku.bili.ui.webview.MWebActivity;

public class UserFeedbackWebActivity extends MWebActivity {

    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, UserFeedbackWebActivity.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOptionEnabled(false);
    }

    @Override
    @NonNull
    protected Map<String, JsBridgeModuleFactoryV2> getJsObjects() {
        Map<String, JsBridgeModuleFactoryV2> modules = super.getJsObjects();
        // The module is registered under "main", and Map.put replaces any module the base class
        // had already mapped to that name.
        modules.put("main", new FeedbackJsBridgeFactory(this));
        return modules;
    }
}
