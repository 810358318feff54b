package tv.danmaku.bili.ui.webview;

import android.net.Uri;
import android.os.Bundle;

/**
 * The VIP pages (activity://main/vip-web/, VipRouter): the route gives the page's address in the
 * "uri" extra, which becomes the address MWebActivity loads.
 */
public class VipWebActivity extends MWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("uri");
        if (url != null) {
            getIntent().setData(Uri.parse(url));
        }
        super.onCreate(savedInstanceState);
    }
}
