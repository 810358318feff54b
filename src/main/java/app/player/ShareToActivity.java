package app.player;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;

import tv.danmaku.bili.R;

/**
 * Shares plain content (ShareContentBuilder's params_ keys) on an outside platform and reports the
 * outcome to the route under callback_url: "result" 1 shared, 2 failed. COPY puts the text on the
 * clipboard; GENERIC hands it to the system's share sheet. The other platforms' own apps and SDKs
 * (Weibo, WeChat, QQ) are not on this host, so a share there fails, saying so.
 */
public class ShareToActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (savedInstanceState == null && extras != null) {
            share(extras.getString("platform"), extras);
        }
        finish();
    }

    private void share(String platform, Bundle params) {
        String title = params.getString("params_title");
        String content = params.getString("params_content");
        String url = params.getString("params_target_url");
        String text = TextUtils.isEmpty(content) ? url : content;
        Bundle result = new Bundle();
        if ("COPY".equals(platform)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(title, text));
            result.putInt("result", 1);
        } else if ("GENERIC".equals(platform)) {
            if (!TextUtils.isEmpty(url) && text != null && !text.contains(url)) {
                text = text + " " + url;
            }
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, title));
            result.putInt("result", 1);
        } else {
            result.putInt("result", 2);
            result.putString("share_message", getString(R.string.share_platform_not_installed, platform));
        }
        String callbackUrl = params.getString("callback_url");
        if (!TextUtils.isEmpty(callbackUrl)) {
            Router.getGlobal().withContext(this).withExtras(result).open(callbackUrl);
        }
    }
}
