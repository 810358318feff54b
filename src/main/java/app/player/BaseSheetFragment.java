/*
 * Provides the shared frame for sheet-style fragments hosted by BgmListActivity. onAttach caches
 * the host and sets the attached flag, and onCreateView inflates a common layout. onViewCreated
 * then makes the handle close the host and places the subclass's header view into the content
 * frame. Subclasses supply that header and say whether the sheet can collapse.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListActivity;

public abstract class BaseSheetFragment extends Fragment {

    protected BgmListActivity activity;
    protected boolean attached = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the fragment is attached to any other activity
        // type.
        activity = (BgmListActivity) getActivity();
        attached = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.layout_bili_abstract_sheet_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the handle finishes the whole host activity, not just this fragment.
        view.findViewById(EditorResources.IdRes2.handle).setOnClickListener(v -> dismiss());
        FrameLayout container = (FrameLayout) view.findViewById(EditorResources.IdRes2.content);
        // getHeaderView is asked for its view each time a view is created, and addView throws if
        // that header still has a parent from an earlier view.
        container.addView(getHeaderView());
    }

    @Override
    public void onDestroyView() {
        // The flag stays true from onAttach until the view is destroyed, and detaching alone does
        // not clear it.
        attached = false;
        super.onDestroyView();
    }

    protected void dismiss() {
        activity.finish();
    }

    protected BgmListActivity getBgmActivity() {
        return activity;
    }

    protected abstract View getHeaderView();

    public abstract boolean isCollapsible();

}
