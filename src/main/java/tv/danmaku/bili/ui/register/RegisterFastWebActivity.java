/*
 * Web page screen that, after the parent builds its views, paints the toolbar with the day/night
 * background color and makes the content area transparent.
 */
package tv.danmaku.bili.ui.register;

import android.graphics.Color;
import android.os.Bundle;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.webview.MWebAPActivity;

public class RegisterFastWebActivity extends MWebAPActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarView.setBackgroundColor(getResources().getColor(
                AppResources.ColorRes2.daynight_color_view_background));

        contentView.setBackgroundColor(Color.TRANSPARENT);
    }
}
