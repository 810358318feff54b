/*
 * Vertical container around a GridLayout that places item views in row-major cells with margins
 * chosen by position. Callers set the column count and maxCount before adding items, since addItem
 * derives the number of rows from both. Outer rows and columns take the caller's edge spacing and
 * inner edges take half the item spacing, so neighbouring items end up about one spacing apart.
 */
package tv.danmaku.bili.ui.author.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.GridLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import tv.danmaku.bili.AppResources;

public class SpaceModule extends LinearLayout {

    private int maxCount;
    private GridLayout grid;
    private int spacing;

    public SpaceModule(Context context) {
        this(context, null);
    }

    public SpaceModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_list_item_author_space_grid_module, this);
        grid = findViewById(AppResources.AppId.layout);
        setOrientation(LinearLayout.VERTICAL);
        // Item spacing in pixels minus 2dp; setSpacing later replaces this with a plain dp
        // conversion.
        spacing = (int) (getResources().getDimensionPixelSize(AppResources.AppDimen.item_spacing) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void setColumnCount(int columnCount) {
        grid.setColumnCount(columnCount);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void clearItems() {
        grid.removeAllViews();
    }

    /**
     * Half spacing is truncated, e.g. spacing 15 gives 7. With maxCount 5 and 2 columns there are
     * 3 rows; index 3 lands at row 1, column 1, so it gets half spacing above, below and on the
     * left, and sideSpacing on the right.
     */
    public void addItem(View v, int index, int sideSpacing, int statusBarSpacing) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // 单位spacing / 2
        int unitSpacing = (int) (spacing / 2f);

        // maxCount defaults to 0, which gives zero rows, so no row counts as last and the
        // single-row override never applies.
        int totalCount = maxCount;
        int columnCount = grid.getColumnCount();
        // 总行数
        int totalRow = (int) Math.ceil((float) totalCount / columnCount);
        // 第几横行
        int rowIndex = rowIndex(index, columnCount);
        // 第几竖列
        int colIndex = columnIndex(index, columnCount);

        // 横行布局
        if (rowIndex == 0) {
            params.topMargin = statusBarSpacing;
            params.bottomMargin = unitSpacing;
        } else if (rowIndex == totalRow - 1) {
            params.topMargin = unitSpacing;
            params.bottomMargin = statusBarSpacing;
        } else {
            params.bottomMargin = unitSpacing;
            params.topMargin = unitSpacing;
        }

        // 竖列布局
        params.columnSpec = GridLayout.spec(colIndex, 1, GridLayout.FILL);
        params.rowSpec = GridLayout.spec(rowIndex, 1, GridLayout.FILL);
        if (colIndex == 0) {
            params.leftMargin = sideSpacing;
            params.rightMargin = unitSpacing;
        } else if (colIndex == columnCount - 1) {
            params.leftMargin = unitSpacing;
            params.rightMargin = sideSpacing;
        } else {
            params.rightMargin = unitSpacing;
            params.leftMargin = unitSpacing;
        }

        if (totalRow == 1) {
            // 如果只有一横行，上下边距统一为statusBarSpacing
            params.bottomMargin = statusBarSpacing;
            params.topMargin = statusBarSpacing;
        }
        if (columnCount == 1) {
            // 如果只有一竖列，左右边距统一为sideSpacing
            params.rightMargin = sideSpacing;
            params.leftMargin = sideSpacing;
        }
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        grid.addView(v, params);
    }

    /**
     * Walks index steps, wrapping to the next row after the last column, so for a positive column
     * count the result equals index / columnCount; index 5 with 2 columns gives row 2.
     */
    private int rowIndex(int index, int columnCount) {
        int row = 0;
        int col = 0;
        int unit = 0;
        while (unit < index) {
            int next = col + 1;
            if (next == columnCount) {
                row++;
                next = 0;
            } else if (next > columnCount) {
                next = 1;
                row++;
            }
            unit++;
            col = next;
        }
        col++;
        if (col > columnCount) {
            row++;
        }
        return row;
    }

    /**
     * Same walk as rowIndex but keeps the column, equal to index % columnCount for a positive
     * count; index 5 with 2 columns gives column 1.
     */
    private int columnIndex(int index, int columnCount) {
        int col = 0;
        int unit = 0;
        while (unit < index) {
            int next = col + 1;
            if (next == columnCount) {
                next = 0;
            } else if (next > columnCount) {
                next = 1;
            }
            unit++;
            col = next;
        }

        int col2 = col + 1;
        if (col2 > columnCount) {
            col = 0;
        }
        return col;
    }

    public void setContentVisibility(int visibility) {
        grid.setVisibility(visibility);
    }

    public void setContentBackground(@DrawableRes int contentBg) {
        grid.setBackgroundResource(contentBg);
    }

    public void setContentBackground(Drawable d) {
        grid.setBackgroundDrawable(d);
    }

    /**
     * The argument is converted as a dp count, not looked up as a resource, and bottom padding is
     * reset to 0.
     */
    public void setTopPadding(int dimensionId) {
        int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionId, getResources().getDisplayMetrics());
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), 0);
    }


    /**
     * Takes dp and stores pixels without the 2dp reduction the constructor applies; it affects
     * only items added afterwards.
     */
    public void setSpacing(int spacing) {
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
    }
}
