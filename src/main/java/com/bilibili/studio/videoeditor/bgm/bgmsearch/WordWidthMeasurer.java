/*
 * Converts a word's text width into a width in whole cells for hot-word chips, using dimension
 * resources for the cell size, the width cap and the text size.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.EditorResources;

/*
    Word宽度测量
 */
public class WordWidthMeasurer {
    protected int baseWidth;
    protected int unitWidth;
    /**
     * Static, so all instances share one cap and each constructor overwrites it.
     */
    private static int maxWidth;
    protected Paint paint;

    public WordWidthMeasurer(@NonNull Context context) {
        unitWidth = getDimensionPixel(context, EditorResources.dimen.edit_bgm_search_hot_word_item_width_unit);
        maxWidth = getDimensionPixel(context, EditorResources.dimen.edit_bgm_search_word_item_cell_max_width);

        int textSize;
        paint = new Paint();
        textSize = context.getResources().getDimensionPixelSize(EditorResources.dimen.edit_bgm_search_word_text_size);
        paint.setTextSize(textSize);
    }

    protected int measureCells(String word) {
        int textWidth = measureTextWidth(word);
        // Integer division gives floor(w / unit) + 1 cells, where w is the padded, capped text
        // width: unit 40 and w 95 give 3 cells, 120 pixels; unitWidth must not be 0.
        int cellCount = (textWidth + unitWidth) / unitWidth;
        return cellCount;
    }

    public int getWidth(String word) {
        int cellCount = measureCells(word);
        int width = cellCount * unitWidth;
        return width;
    }

    private int measureTextWidth(String word) {
        // The cap applies after the baseWidth padding is added.
        return Math.min((int) paint.measureText(word) + baseWidth, maxWidth);
    }

    protected int getDimensionPixel(@NonNull Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }
}
