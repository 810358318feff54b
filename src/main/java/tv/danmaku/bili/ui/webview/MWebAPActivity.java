package tv.danmaku.bili.ui.webview;

/**
 * The web screen that the account pages (the answer quiz, account verification, quick register)
 * build on, opened by the route "main/web/ap": MWebActivity's page, toolbar and bridge.
 */
public class MWebAPActivity extends MWebActivity {
}
