/*
 * Draws a horizontal divider under every visible row of a RecyclerView, spanning the width between
 * the list's left and right padding. The divider drawable is loaded once in the constructor.
 * onDraw reloads it whenever the night-mode flag differs from the one seen on the previous draw,
 * so a theme switch picks up the matching resource.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    private Context context;
	private Drawable divider;
	/**
	 * Holds 1 for night mode and 0 otherwise, and is compared on each draw to detect a theme
	 * switch.
	 */
	private int lastNightMode = ThemeManager.isNightMode() ? 1 : 0;

    public DividerItemDecoration2(Context context) {
		this.context = context;
		divider = ContextCompat.getDrawable(context, AppRes.DrawableIds.divider_home);
    }

	@Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (lastNightMode != (ThemeManager.isNightMode() ? 1 : 0))
			divider = ContextCompat.getDrawable(context, AppRes.DrawableIds.divider_home);
		lastNightMode = ThemeManager.isNightMode() ? 1 : 0;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The top sits at the child's bottom edge plus its bottom margin, so the divider fills
			// the margin gap. Its height is the drawable's intrinsic height.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
