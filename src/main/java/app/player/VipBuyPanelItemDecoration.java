/*
 * Works out the spacing around each item of a purchase-panel grid. computeOffsets reads the item's
 * adapter position, the grid's span lookup and the item's view type, then fills the given rect.
 * Some types get fixed margins set directly. Others go through helpers that pick left and right
 * padding from the item's column and top or bottom padding from checks on the panel adapter. The
 * view must be laid out by a GridLayoutManager, because both its layout params and the parent's
 * layout manager are cast to grid types.
 */
package app.player;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.app.vip.vip.buy.buypanel.VipBuyPanelAdapter;

public class VipBuyPanelItemDecoration {
	/**
	 * These pixel sizes are computed once, when the class loads, from the application display
	 * metrics at that moment.
	 */
	private static final int spacing20 = DimensionUtils.dpToPx(20);
	private static final int spacing19 = DimensionUtils.dpToPx(19);
	private static final int spacing16 = DimensionUtils.dpToPx(16);
	private static final int spacing12 = DimensionUtils.dpToPx(12);
	private static final int spacing10 = DimensionUtils.dpToPx(10);
	private static final int spacing9 = DimensionUtils.dpToPx(9);
	private static final int spacing6 = DimensionUtils.dpToPx(6);
	private static final int spacing5 = DimensionUtils.dpToPx(5);
	private static final int spacing3 = DimensionUtils.dpToPx(3);
	/**
	 * The total span count used for the span index; the column checks below compare against it.
	 */
	private static final int spanCount = 12;

	public void computeOffsets(Rect outRect, View view, RecyclerView parent, VipBuyPanelAdapter adapter) {
		int position = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
		GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
		GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
		int sectionType = layoutManager.getItemViewType(view);
		// The span the item starts in, out of 12; for example, 0 marks the first column.
		int spanIndx = spanSizeLookup.getSpanIndex(position, spanCount);

		// offsets depend on the section view type of the item
		if (1 == sectionType) {
			applyTopOffset(outRect);
		}

		if (2 == sectionType) {
			applyMiddleOffset(outRect, spanIndx, position, adapter);
		}

		if (3 == sectionType) {
			outRect.set(spacing12, spacing16, spacing12, 0);
		}

		if (13 == sectionType) {
			outRect.set(spacing12, 0, spacing12, spacing20);
		}

		if (5 == sectionType) {
			outRect.set(spacing12, spacing20, spacing12, 0);
		}

		if (9 == sectionType) {
			outRect.set(spacing12, spacing12, spacing12, spacing12);
		}

		if (8 == sectionType) {
			applyBottomOffset(outRect, position, adapter);
		}

		if (7 == sectionType) {
			applyColumnOffset(outRect, spanIndx);
		}

		if (6 == sectionType) {
			// Type 6 gets only 60dp below it, converted on each call rather than held in a field.
			outRect.set(0, 0, 0, DimensionUtils.dpToPx(60));
		}
	}

	private void applyTopOffset(Rect outRect) {
		outRect.set(spacing12, spacing12, 0, spacing12);
	}

	private void applyMiddleOffset(Rect outRect, int spanIndex, int position, VipBuyPanelAdapter adapter) {
		if (isFirstColumn(spanIndex)) {
			outRect.left = spacing12;
			outRect.right = 0;
		} else if (isLastColumn(spanIndex)) {
			outRect.left = 0;
			outRect.right = spacing12;
		} else {
			outRect.left = spacing6;
			outRect.right = spacing6;
		}

		// Top padding is dropped when the adapter's isSectionBelowLimit check with limit 3 holds
		// for this position; otherwise it is 5dp.
		if (adapter.isSectionBelowLimit(position, 3)) {
			outRect.top = 0;
		} else {
			outRect.top = spacing5;
		}

		outRect.bottom = 0;
	}

	private boolean isFirstColumn(int spanIndex) {
		return spanIndex == 0;
	}

	private boolean isLastColumn(int spanIndex) {
		// True only for span index 8, since 8 + 4 == 12; any index other than 0 or 8 gets 6dp on
		// both sides.
		return spanIndex + 4 == spanCount;
	}

	private void applyColumnOffset(Rect outRect, int spanIndex) {
		// For this type the last column starts at span index 9 (9 + 3 == 12), and middle columns
		// get 3dp on each side; every column gets 9dp below.
		if (spanIndex == 0) {
			outRect.left = spacing12;
			outRect.right = 0;
		} else if (spanIndex + 3 == spanCount) {
			outRect.left = 0;
			outRect.right = spacing12;
		} else {
			outRect.left = spacing3;
			outRect.right = spacing3;
		}

		outRect.bottom = spacing9;
	}

	private void applyBottomOffset(Rect outRect, int position, VipBuyPanelAdapter adapter) {
		outRect.left = spacing12;
		outRect.right = spacing12;
		// The adapter's last item gets 16dp below it, and every other item gets 10dp.
		if (adapter.isLastItem(position)) {
			outRect.bottom = spacing16;
		} else {
			outRect.bottom = spacing10;
		}
	}
}
