/*
 * Header section for SectionNestedScrollView that holds a title and a text switch toggling an edit
 * state. createView inflates the header and works out a 6dp padding, and bindView caches the views
 * and wires the switch. Each click flips between onShow (title visible, pink "finish", padded) and
 * onHide (title invisible, gray "edit", no vertical padding), then notifies the EditStateListener.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import player.PlayerResources;

/**
 * 用 SectionNestedScrollView 实现 GrouId 标题
 * 具备编辑态功能
 */
public class EditableSectionHeader extends SectionNestedScrollView.Section implements View.OnClickListener {
    private View headerView;
    private TextView titleView;
    private TextView switchView;
    /**
     * Computed in createView, so createView must run before onShow uses it.
     */
    private int paddingPx;

    private EditStateListener listener;
    @Override
    public View createView(ViewGroup parent) {
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                parent.getResources().getDisplayMetrics());
        View header = LayoutInflater.from(parent.getContext()).inflate(
                PlayerResources.Layouts.bili_app_player_editable_section_head, parent, false);
        return header;
    }

    @Override
    public void bindView(View header, int groupId) {
        headerView = header;
        titleView = (TextView) header.findViewById(PlayerResources.Ids.editable_section_title);
        switchView = (TextView) header.findViewById(PlayerResources.Ids.editable_section_switch);
        switchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        toggleEditMode();
    }

    @Override
    public boolean isDeferred() {
        // Always marks this section as deferred to the enclosing SectionNestedScrollView.
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        titleView.setVisibility(View.VISIBLE);
        switchView.setText(PlayerResources.Strings.finish);
        switchView.setTextColor(titleView.getResources().getColor(PlayerResources.Colors.pink));
        headerView.setPadding(headerView.getPaddingLeft(), paddingPx,
                headerView.getPaddingRight(), paddingPx);
    }

    @Override
    public void onHide() {
        super.onHide();
        // INVISIBLE keeps the title's space in the layout while hiding it.
        titleView.setVisibility(View.INVISIBLE);
        switchView.setText(PlayerResources.Strings.edit);
        switchView.setTextColor(titleView.getResources().getColor(PlayerResources.Colors.gray_dark));
        headerView.setPadding(headerView.getPaddingLeft(), 0,
                headerView.getPaddingRight(), 0);
    }

    public void setOnEditStateListener(EditStateListener listener) {
        this.listener = listener;
    }

    private void toggleEditMode() {
        // Relies on the inherited shown flag to decide which state to switch to.
        if (!shown)
            onShow();
        else
            onHide();
        // The callback carries no state, so listeners must query the header themselves.
        if (listener != null)
            listener.onEditStateChanged();
    }


    public interface EditStateListener {
        void onEditStateChanged();
    }
}
