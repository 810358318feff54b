package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in captcha page (the passport's web check) in a dialog over the screen. The page
 * reports through its host's captcha callback; what sign-in answers next goes back to the page:
 * a failure's code and message, or success, to the callback the page last named.
 */
public class CaptchaDialog3 extends Dialog {

    private final String url;
    private WebView webView;
    private int callbackId;

    public CaptchaDialog3(Activity activity, String url) {
        super(activity);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.loadUrl(url);
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void sendResult(int code, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message);
        } catch (JSONException ignored) {
        }
        callPage(result);
    }

    public void sendSuccess() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
        } catch (JSONException ignored) {
        }
        callPage(result);
    }

    private void callPage(JSONObject result) {
        if (webView != null) {
            webView.evaluateJavascript("window.captchaCallback && window.captchaCallback(" + callbackId + ", " + result + ")", null);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
