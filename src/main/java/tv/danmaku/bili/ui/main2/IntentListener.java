package tv.danmaku.bili.ui.main2;

import android.content.Intent;

/**
 * 主界面 HomeFragment 内部的页面， 能接受 Intent 的fragment，需要实现这个接口
 */

public interface IntentListener {
    /**
     * HomeFragment forwards each intent it gets after selecting the tab it names.
     */
    void handleIntent(Intent intent);
}
