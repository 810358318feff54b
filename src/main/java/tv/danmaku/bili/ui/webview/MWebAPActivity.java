package tv.danmaku.bili.ui.webview;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * The web screen that the account pages (the answer quiz, account verification, quick register)
 * build on, opened by the route "main/web/ap": MWebActivity's page, toolbar and bridge, with the
 * part that a kind of account page adds (its WebViewDelegate), there while the screen is.
 */
public class MWebAPActivity extends MWebActivity {
    private WebViewDelegate webDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        webDelegate = createWebDelegate();
        webDelegate.attach(this);
        super.onCreate(savedInstanceState);
    }

    /** The part of the page that this kind of account page adds; a plain page adds none. */
    @NonNull
    protected WebViewDelegate createWebDelegate() {
        return new WebViewDelegate();
    }

    @Override
    protected void onDestroy() {
        webDelegate.detach();
        super.onDestroy();
    }
}
