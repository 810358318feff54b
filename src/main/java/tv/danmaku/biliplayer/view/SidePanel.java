/*
 * A LinearLayout that inserts a header bar, inflated from a layout resource, as its first child,
 * filling the width, and lets callers set that header's title. The header is built in the
 * constructor, so children from XML are added after it; the null check makes the call from
 * onFinishInflate do nothing.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources14;

public class SidePanel extends LinearLayout {
    private LinearLayout panel;
    private TextView titleView;

    public SidePanel(Context context) {
        super(context);
        initPanel(context);
    }

    public SidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel(context);
    }

    public SidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflatePanel();
    }

    private void initPanel(Context context) {
        inflatePanel();
    }

    private void inflatePanel() {
        // Guards against adding a second header when onFinishInflate runs after the constructor.
        if (panel == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            panel = (LinearLayout) inflater.inflate(AppResources14.Layouts.bili_app_player_view_closeable_bar, this, false);

            // addViewInLayout adds at index 0 without requesting a new layout pass.
            addViewInLayout(panel, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The title view must exist in the header layout, since both setTilte overloads call
            // it directly.
            titleView = (TextView) panel.findViewById(AppResources14.Ids.title);
        }
    }

    public void setTilte(String title) {
        titleView.setText(title);
    }

    public void setTilte(int titleRid) {
        // The resource id is resolved to a string through this view's resources.
        titleView.setText(getResources().getString(titleRid));
    }
}
