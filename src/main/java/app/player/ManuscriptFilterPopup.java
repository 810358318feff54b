/*
 * Shows a drop-down window with two horizontal chip lists, one for sort order and one for status,
 * plus confirm and reset buttons. The private constructor binds a ManuscriptFilterAdapter over
 * each resource-id array and wires both buttons to onClick, which forwards to the listener.
 * Callers create the popup, may preselect positions, set the listener and call show. After a
 * confirm they read the getters, whose positions index into ManuscriptFilterOptions. onClick never
 * dismisses the window itself.
 */
package app.player;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ManuscriptFilterPopup implements View.OnClickListener {
    interface ManuscriptFilterListener {
        void onConfirm();

        void onReset();
    }

    /**
     * Chip list for the sort options; it is named property but is backed by sortTextIds.
     */
    private ManuscriptFilterAdapter propertyAdapter;
    private ManuscriptFilterAdapter statusAdapter;
    private PopupWindow popupWindow;
    private ManuscriptFilterListener listener;
    private View anchorView;

    public static ManuscriptFilterPopup create(Fragment fragment, View anchorView) {
        return new ManuscriptFilterPopup(fragment, anchorView);
    }

    public void show() {
        popupWindow.showAsDropDown(anchorView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        popupWindow.setOnDismissListener(dismissListener);
    }

    public void setListener(ManuscriptFilterListener listener) {
        this.listener = listener;
    }

    public int getSelectedProperty() {
        // Returns the first checked position, or 0 when nothing is checked, so an empty selection
        // reads as the first option.
        return propertyAdapter.getCheckedPositions().size() > 0 ? (Integer) propertyAdapter.getCheckedPositions().get(0) : 0;
    }

    public int getSelectedStatus() {
        return statusAdapter.getCheckedPositions().size() > 0 ? (Integer) statusAdapter.getCheckedPositions().get(0) : 0;
    }

    public ManuscriptFilterPopup selectStatus(int position) {
        // Replaces the checked set with the one given position, then notifies the adapter so every
        // visible chip is rebound. It returns this for chaining, as in create(f,
        // v).selectStatus(1).selectProperty(0).
        statusAdapter.checkPositions(new int[]{position});
        statusAdapter.notifyDataSetChanged();
        return this;
    }

    public ManuscriptFilterPopup selectProperty(int position) {
        propertyAdapter.checkPositions(new int[]{position});
        propertyAdapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on the buttons do nothing.
        if (listener != null) {
            if (v.getId() == R.id.manuscript_filter_confirm_tv) {
                listener.onConfirm();
            } else if (v.getId() == R.id.manuscript_filter_reset_tv) {
                listener.onReset();
            }
        }
    }

    private ManuscriptFilterPopup(Fragment fragment, View anchorView) {
        this(fragment.getActivity(), anchorView);
    }

    private ManuscriptFilterPopup(Activity activity, View anchorView) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.bili_app_layout_manuscript_filter, null);
        RecyclerView propertyRecycler = contentView.findViewById(R.id.manuscript_filter_property_rv);
        RecyclerView statusRecycler = contentView.findViewById(R.id.manuscript_filter_status_rv);
        propertyAdapter = new ManuscriptFilterAdapter(activity, ManuscriptFilterOptions.sortTextIds);
        propertyRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        propertyRecycler.setAdapter(propertyAdapter);

        statusAdapter = new ManuscriptFilterAdapter(activity, ManuscriptFilterOptions.statusTextIds);
        statusRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        statusRecycler.setAdapter(statusAdapter);

        TextView confirmTv = contentView.findViewById(R.id.manuscript_filter_confirm_tv);
        TextView resetTv = contentView.findViewById(R.id.manuscript_filter_reset_tv);
        confirmTv.setOnClickListener(this);
        resetTv.setOnClickListener(this);

        // Full screen width and a fixed height of 126 dp, converted to pixels for the device
        // density.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils2.dp2px(activity, 126));
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.upper_shape_manuscript_filter_window_bg));
        popupWindow.setAnimationStyle(R.style.popmenu_animation);
        // Being outside-touchable and focusable, with the background set above, lets a tap outside
        // the window or the back key dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        this.anchorView = anchorView;
    }
}
