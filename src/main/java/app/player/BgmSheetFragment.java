/*
 * Adds a header to the base sheet with a title, a close button and a list container. The header is
 * inflated once in onAttach, before any view exists, and the base class places it through
 * getHeaderView. Each new view then gets fresh content from createListContent inside that
 * container, and onDestroyView detaches the header and empties the container so the next view can
 * reuse them.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public abstract class BgmSheetFragment extends BaseSheetFragment {

    private View headerView;
    @Nullable
    private FrameLayout listContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This must run here because the base onViewCreated needs the header. Subclasses' getTitle
        // and getCloseText are therefore called at attach time.
        initHeader(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super has already placed the header, and the list container lives inside it.
        if (listContainer != null) {
            listContainer.addView(createListContent());
        }
    }

    @Override
    public void onDestroyView() {
        // The header outlives the view, so detach it and drop the list content before the next view.
        if (headerView != null && headerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        if (listContainer != null) {
            listContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    protected String getCloseText() {
        return getString(EditorResources.Str.bili_editor_bgm_list_close);
    }

    @Override
    public boolean isCollapsible() {
        // Sheets of this kind never collapse.
        return false;
    }

    @Override
    protected View getHeaderView() {
        return headerView;
    }

    private void initHeader(Context context) {
        // The header is inflated with no parent and is attached later by the base class's
        // onViewCreated.
        headerView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.layout_bili_abstract_header_sheet_fragment, null);
        ((TextView) headerView.findViewById(EditorResources.IdRes2.title)).setText(getTitle());
        TextView tvClose = (TextView) headerView.findViewById(EditorResources.IdRes2.close);
        tvClose.setText(getCloseText());
        tvClose.setOnClickListener(v -> onCloseClicked());
        // This stays null if the layout has no such id, which is why it is null-checked elsewhere.
        listContainer = (FrameLayout) headerView.findViewById(EditorResources.IdRes2.list_content);
    }

    protected abstract String getTitle();

    protected abstract void onCloseClicked();

    protected abstract View createListContent();
}
