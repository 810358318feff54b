package tv.danmaku.bili.ui.emoticon;

import tv.danmaku.bili.ui.webview.MWebActivity;

/**
 * The emoticon suit's web page (activity://main/emoticon_web, opened from a paid emoticon
 * package with the page's address as the route's uri).
 */
public class EmoticonWebActivity extends MWebActivity {
}
