/*
 * Clickable text span that drops the underline and sets the paint color to the value returned by
 * ThemeManager.getStyleId().
 */
package app.player;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class HashtagSpan extends ClickableSpan {



    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the default link color and underline first; the next two lines
        // replace both.
        super.updateDrawState(ds);
        ds.setColor(ThemeManager.getStyleId()); // 文字颜色
        ds.setUnderlineText(false); // 是否显示下划线
    }
}
