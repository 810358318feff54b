package tv.danmaku.bili.ui.freedata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;

import java.util.Map;

import tv.danmaku.bili.ui.webview.MWebActivity;

/**
 * The free-data (carrier zero-rating) web pages: the order and activation pages of the carriers'
 * cards and packages, with the page's "freedata" bridge module (service state, package purchase,
 * service switch). The extra "freedata.bundle.key.from" names the screen that sent the user.
 */
public class FreeDataEntranceActivity extends MWebActivity {

    public static Intent createIntent(Context context, int from, Uri uri) {
        return new Intent(context, FreeDataEntranceActivity.class).setData(uri)
                .putExtra("freedata.bundle.key.from", from);
    }

    @NonNull
    @Override
    protected Map<String, JsBridgeModuleFactoryV2> getJsObjects() {
        Map<String, JsBridgeModuleFactoryV2> modules = super.getJsObjects();
        modules.put("freedata", new FreeDataJsBridge.FreeDataJsBridgeFactory(this));
        return modules;
    }
}
