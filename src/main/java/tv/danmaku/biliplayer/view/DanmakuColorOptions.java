/*
 * When a color picker group changes, tints the danmaku color icon with the checked color and sets
 * it as the current-color button's background; checks in other groups change nothing.
 */
package tv.danmaku.biliplayer.view;

import android.widget.CompoundButton;

import app.player.AppResources14;
import app.player.ThemeUtils;

public class DanmakuColorOptions extends DanmakuOptionsPanel {

    @Override
    public void onButtonChecked(CheckBoxGroup group, CompoundButton button, int id, boolean isChecked) {
        //更新当前弹幕颜色 按钮的背景图
        if (group instanceof ColorPickerRadioGroup) {
            int color2 = ((ColorPickerRadioGroup) group).getCheckedColor();
            currentColorButton.setBackgroundDrawable(ThemeUtils.tintDrawableWithColor(group.getContext(), AppResources14.DrawableIds.biliplayer_ic_danmaku_color, color2));
        }
    }
}
