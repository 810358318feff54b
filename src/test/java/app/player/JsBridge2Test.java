package app.player;

import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.app.comm.hybrid.BiliWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsBridge2Test {

    @Test
    public void aPagesBackHandlerOutlivesItsActivityStartingAgain() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        JavaScriptBridge2 page = new JavaScriptBridge2();
        JsBridge2 bridge = new JsBridge2.Builder(activity, new BiliWebView(activity))
                .setBridge(page).setUri(Uri.parse("https://m.acg.tv/page")).build();
        page.setBackHandler("{\"handle\":\"onBack\"}");

        // back from another screen: start, then resume
        bridge.onStart();
        bridge.onResume();
        assertTrue(bridge.onBackPressed());
    }
}
