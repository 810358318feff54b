/*
 * Provides a thin divider section whose height and visibility follow the section callbacks.
 * createView inflates the line and computes a pixel height of 1dp that all instances share.
 * bindView hides the line for state 1. onShow collapses it to zero height, and onHide restores the
 * 1dp height; both leave it visible. createView must run before the other callbacks, since they
 * all use the inflated view.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources14;

public class DividerSection extends SectionNestedScrollView.Section {

    /**
     * Static, so every instance shares the value computed by the most recent createView. It stays
     * 0 until the first view is created.
     */
    private static int dividerHeight = 0;
    private View divider;
    private SectionNestedScrollView.Section wrapped;
    private int state;

    public DividerSection() {
        super();
    }

    public DividerSection(SectionNestedScrollView.Section wrapped) {
        super();
        this.wrapped = wrapped;
    }

    @Override
    public View createView(ViewGroup parent) {
        this.divider = LayoutInflater.from(parent.getContext()).inflate(
                AppResources14.Layouts.bili_app_player_divider_line, parent, false);

        // Converts 1dp to pixels for the current density: a density of 3.0 gives 3 pixels, and the
        // int cast truncates any fraction.
        dividerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.divider.getResources().getDisplayMetrics());
        return this.divider;
    }

    @Override
    public void bindView(View view, int state) {
        this.state = state;
        // Any state other than 1 makes the line visible again, so a reused view does not stay
        // hidden.
        if (this.state == 1) {
            this.divider.setVisibility(View.GONE);
        } else {
            this.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getSpanSize() {
        // Without a wrapped section, the span is fixed at 2.
        return this.wrapped == null ? 2 : this.wrapped.getSpanSize();
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        ViewGroup.LayoutParams params = this.divider.getLayoutParams();
        // A view that has not been added to a parent has no layout params, so new ones are created
        // before the height is set.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        }
        // A height of 0 with VISIBLE keeps the line in the layout while it takes no space.
        params.height = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.divider.setLayoutParams(params);
        this.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        super.onHide();
        ViewGroup.LayoutParams params = this.divider.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        }
        params.height = dividerHeight;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.divider.setLayoutParams(params);
        this.divider.setVisibility(View.VISIBLE);
    }

    @Override
    public View getTitleView() {
        return this.divider;
    }

}
