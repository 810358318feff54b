/*
 * Empty subclass; all payment callback handling comes from BaseWXPayEntryActivity.
 */
package tv.danmaku.bili.wxapi;

import app.player.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
