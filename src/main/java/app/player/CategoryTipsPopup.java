/*
 * Shows the category tip bubble as a non-focusable popup below an anchor view and returns the
 * PopupWindow so the caller can dismiss it later. Tapping the bubble also dismisses it.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bilibili.column.helper.ColumnUtils;

import org.jetbrains.annotations.NotNull;

public class CategoryTipsPopup {
    public static PopupWindow show(@NotNull Context context, @NonNull View anchorView) {
        PopupWindow categoryTipsPopup = new PopupWindow(context);
        CategoryTipsLayout categoryTipsLayout = new CategoryTipsLayout(context);
        categoryTipsLayout.setOnClickListener(v -> categoryTipsPopup.dismiss());
        // Measuring with UNSPECIFIED before the popup is shown gives the bubble's natural width,
        // which the x offset below depends on.
        categoryTipsLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int categoryTipsWidth = categoryTipsLayout.getMeasuredWidth();
        // Reads the anchor's laid-out width; before layout this is 0, which makes the x offset
        // negative.
        int width = anchorView.getWidth();
        categoryTipsPopup.setContentView(categoryTipsLayout);
        categoryTipsPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        categoryTipsPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        categoryTipsPopup.setFocusable(false);
        categoryTipsPopup.setOutsideTouchable(false);
        // A transparent window background leaves only the bubble's own tinted background visible.
        categoryTipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int yOffset = ColumnUtils.dpToPx(context, 8);
        // The x offset right-aligns the bubble with the anchor, then moves it 38dp further left;
        // with a 300px anchor, a 200px bubble and density 1, x = 300 - 200 - 38 = 62. The y offset
        // lifts it 8dp so it overlaps the anchor's bottom edge.
        categoryTipsPopup.showAsDropDown(anchorView, 
            width - categoryTipsWidth - ColumnUtils.dpToPx(context, 38), 
            -yOffset);
      
        return categoryTipsPopup;
    }
}
