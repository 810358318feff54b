/*
 * Lays out up to nine SingleGifView tiles as equal squares in a grid of up to three columns, or
 * two in two-column mode. setPictures sets the row and column counts from the picture count. It
 * then adds or removes children, reusing views cached in gridViews, and measures and positions
 * every child right away. It also sets the view's own height through its layout params.
 * findGifView and getLastFindListIndex let a caller walk the fully visible GIF tiles in order.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.player.DensityUtils2;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;

import java.util.ArrayList;
import java.util.List;

public class PaintingImageGridView extends ViewGroup {

    public interface PaintingListener {
        void onItemClick(int index, View view, List<PictureItem> pictures);
    }

    /**
     * Caps the child count; pictures beyond the ninth get no tile.
     */
    private static final int MAX_COUNT_GRID = 9;

    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int spacing;
    private List<PictureItem> pictures;
    private PaintingListener paintingListener;
    private List<SingleGifView> gridViews;
    private boolean twoColumns;
    /**
     * Set by findGifView: -1 when nothing was found, otherwise the index chosen by the last
     * search.
     */
    private int lastFindIndex;

    public PaintingImageGridView(Context context) {
        this(context, null);
    }


    public void setIsTwoColumns(boolean isTwoColumns) {
        this.twoColumns = isTwoColumns;
    }

    public PaintingImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, on a 1080 px wide screen at density 3, this is 1080 - 72 = 1008 px.
        gridWidth = DensityUtils2.getScreenWidth(context) - DensityUtils2.dpToPx(context, 24);
        spacing = DensityUtils2.dpToPx(context, 6);// 6dp
        gridViews = new ArrayList<>();
    }

    private int getColumnMaxCount() {
        return twoColumns ? 2 : 3;
    }

    /**
     * Intentionally empty: children are measured and positioned in layoutChildren when setPictures
     * runs, not in the normal layout pass.
     */
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
    }

    private void layoutChildren(final long cardId) {
        int childCount = getChildCount();
        // The cell size uses the maximum column count, not columnCount. With the 1008 px width and
        // 18 px spacing, three columns give (1008 - 36) / 3 = 324 px, even for a 2x2 grid.
        int oneWidth = (gridWidth - spacing * (getColumnMaxCount() - 1)) / getColumnMaxCount();
        if (pictures != null && pictures.size() != 0) {
            for (PictureItem item : pictures) {
                if (item.getImgWidthReal() == 0) {
                    item.setImgWidthFake(oneWidth);
                }
                if (item.getImgHeightReal() == 0) {
                    item.setImgHeightFake(oneWidth);
                }
            }
        }

        // Requires the view to already have layout params from its parent. For two rows of 324 px
        // cells, the height becomes 2 * 324 + 18 = 666 px.
        LayoutParams lp = getLayoutParams();
        lp.height = rowCount * oneWidth + spacing * (rowCount - 1);
        setLayoutParams(lp);

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            final int left;
            final int top;
            ((SingleGifView) child).loadingProgress.setVisibility(INVISIBLE);

            // True only when both dimensions are below 500; the flag is passed on to bind.
            boolean hasRubik = pictures.get(i).getImgWidth() < 500 && pictures.get(i).getImgHeight() < 500;
            ((SingleGifView) child).bind(cardId, pictures.get(i), hasRubik, FollowingCardR.FollowingDrawable.place_holder_tv);

            // Position holds the row in element 0 and the column in element 1, which become top
            // and left offsets of cell plus spacing.
            int[] position = computeGridPosition(i);
            left = (spacing + oneWidth) * position[1];
            top = (spacing + oneWidth) * position[0];

            child.measure(MeasureSpec.makeMeasureSpec(oneWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(oneWidth, MeasureSpec.EXACTLY));
            child.layout(left, top, left + oneWidth, top + oneWidth);
        }
    }

    /**
     * Maps a child index to a row and column in row-major order over columnCount. For example,
     * with two columns, index 3 gives row 1, column 1. An index that no cell matches returns row
     * 0, column 0.
     */
    private int[] computeGridPosition(int position) {
        int[] result = new int[2];
        // Indexes above nine are pinned to the bottom-right cell of a 3x3 grid.
        if (position > MAX_COUNT_GRID) {
            result[0] = 2;
            result[1] = 2;
        } else {
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    if (columnCount * row + column == position) {
                        result[0] = row;
                        result[1] = column;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Null or empty lists are ignored and the previous tiles stay shown. Call setIsTwoColumns
     * first, because updateGridSize reads it here.
     */
    public void setPictures(final long cardId, final List<PictureItem> pictures) {
        if (pictures == null || pictures.isEmpty()) {
            return;
        }

        updateGridSize(pictures.size());
        // On the first call, one child is added per picture, up to nine.
        if (this.pictures == null) {
            for (int i = 0; i < Math.min(pictures.size(), MAX_COUNT_GRID); i++) {
                addView(getOrCreateChildView(i));
            }
        } else {
            // On later calls, only the difference is applied: surplus trailing children are
            // removed but kept in gridViews, and missing ones are taken from the cache or created.
            int oldSize = Math.min(this.pictures.size(), MAX_COUNT_GRID);
            int newSize = Math.min(pictures.size(), MAX_COUNT_GRID);
            if (oldSize > newSize) {
                removeViews(newSize, oldSize - newSize);
            } else if (oldSize < newSize) {
                for (int i = oldSize; i < newSize; i++) {
                    View child = getOrCreateChildView(i);
                    if (child != null && child.getParent() == null) {
                        addView(child);
                    }
                }
            }
        }
        this.pictures = pictures;
        layoutChildren(cardId);
    }

    /**
     * Three-column mode: up to 3 pictures give one row, 4 gives 2x2, 5 to 6 give 2x3, and more
     * give 3x3.
     */
    private void updateGridSize(int count) {
        if (twoColumns) {
            // In two-column mode, only counts of 2 and 4 change the grid; any other count keeps
            // the values from the previous call.
            if (count == 2) {
                rowCount = 1;
                columnCount = 2;
            } else if (count == 4) {
                rowCount = 2;
                columnCount = 2;
            }
        } else {
            if (count <= 3) {
                rowCount = 1;
                columnCount = count;
            } else if (count <= 6) {
                rowCount = 2;
                columnCount = 3;
                if (count == 4) {
                    columnCount = 2;
                }
            } else {
                rowCount = 3;
                columnCount = 3;
            }
        }
    }

    /**
     * The click handler reads the pictures field when the click happens, so it reports the current
     * list with this view's fixed index.
     */
    private SingleGifView createChildView(final int index) {
        final SingleGifView view = new SingleGifView(getContext());
        view.setIdColorOverlay(FollowingCardR.FollowingColor.card_repost_gray_normal);
        view.setOnClickListener(v -> {
            if (paintingListener != null) {
                paintingListener.onItemClick(index, view, pictures);
            }
        });
        return view;
    }


    public void setPaintingListener(PaintingListener paintingListener) {
        this.paintingListener = paintingListener;
    }

    /**
     * Returns the cached view at a position, creates and appends one when the position equals the
     * cache size, or returns null when the position is further out. Callers ask in increasing
     * order, so the cache grows without gaps.
     */
    private View getOrCreateChildView(int position) {
        if (gridViews.size() < position || position < 0) {
            return null;
        }
        View gridView;
        if (!((gridViews.size() - 1) < position)) {
            gridView = gridViews.get(position);
        } else {
            //view为空创建
            gridView = createChildView(position);
            gridViews.add((SingleGifView) gridView);
        }
        return gridView;
    }

    /**
     * Returns the fully visible GIF tile at the given position among such tiles, counting children
     * in order. When there are fewer matches, the position wraps around the matches.
     */
    @Nullable
    public SingleGifView findGifView(int positionInGifs) {
        int count = this.getChildCount();
        if (count == 0 || positionInGifs < 0) {
            return null;
        }
        // Children are looked up through gridViews by index, which needs at least as many cached
        // views as children.
        if (count > gridViews.size()) {
            return null;
        }
        SingleGifView current;
        List<SingleGifView> validGifViews = new ArrayList<>(count);
        int index = 0;//代表第几个View
        int positionGifView = 0;//代表查找到第几个GifView
        for (; index < count; index++) {
            current = gridViews.get(index);
            if (current != null && FollowingTextUtils.isGif(current.getUrl())
                    && current.isFullyVisible()) {
                validGifViews.add(current);
                if (positionInGifs == positionGifView) {
                    lastFindIndex = index;
                    return current;
                }
                positionGifView++;
            }
        }
        if (validGifViews.size() == 0) {
            lastFindIndex = -1;
            return null;
        }
        // For example, with two valid GIF tiles and position 3, no direct hit occurs and 3 % 2 = 1
        // picks the second. On a direct hit, lastFindIndex instead holds the child index.
        lastFindIndex = positionInGifs % validGifViews.size();
        return validGifViews.get(lastFindIndex);
    }

    public int getLastFindListIndex() {
        return lastFindIndex;
    }
}
