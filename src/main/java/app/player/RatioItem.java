/*
 * Holds one ratio option's two drawables, its label and its two text colors. RatioAdapter reads
 * these package-private fields directly when it binds a row.
 */
package app.player;

import android.graphics.drawable.Drawable;

class RatioItem {

    Drawable normalDrawable;
    Drawable selectedDrawable;
    String label;
    int normalColor;
    int selectedColor;

    RatioItem(Drawable nDrawable, Drawable sDrawable, String text, int nColor, int sColor) {
        this.normalDrawable = nDrawable;
        this.selectedDrawable = sDrawable;
        label = text;
        normalColor = nColor;
        selectedColor = sColor;
    }
}
