/*
 * Keeps a toggle's icon and label in step: setSelected colors the text and tints the icon with
 * either the selected or the normal color. On Lollipop and later the icon is tinted with
 * setImageTintList; on older versions the drawable is swapped instead. Colors default to white, so
 * setColors and setDrawables need to run before setSelected to have an effect.
 */
package com.bilibili.bplus.imageeditor.view.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

public class ToggleTintHelper {
    private ImageView imageView;
    private TextView textView;
    private int normalColor = Color.WHITE;
    private int selectedColor = Color.WHITE;

    private boolean selected = false;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;

    public ToggleTintHelper(ImageView imageView, TextView textView) {
        this.imageView = imageView;
        this.textView = textView;
    }

    public void setSelected(boolean selectState) {
        this.selected = selectState;
        // 如果没有设置图片
        if (imageView.getDrawable() == null && normalDrawable != null) {
            // An empty ImageView gets the normal drawable first, so the tint on Lollipop and later
            // has something to apply to.
            this.imageView.setImageDrawable(normalDrawable);
        }
        if (selectState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageTintList(ColorStateList.valueOf(selectedColor));
            } else {
                if(selectedDrawable != null){
                    imageView.setImageDrawable(selectedDrawable);
                } else {
                    // Without a selected drawable, older versions show the normal one in both
                    // states.
                    imageView.setImageDrawable(normalDrawable);
                }
            }
            textView.setTextColor(selectedColor);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageTintList(ColorStateList.valueOf(normalColor));
            } else {
                imageView.setImageDrawable(normalDrawable);
            }
            textView.setTextColor(normalColor);
        }

    }

    public void setDrawables(Drawable normalDrawable, Drawable selectedDrawable) {
        this.normalDrawable = normalDrawable;
        this.selectedDrawable = selectedDrawable;

    }

    public void setColors(int normalColor, int selectColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectColor;
    }
}
