/*
 * Stand-in for preference-v7's PreferenceFragmentCompat (see Preference): shows a preference screen,
 * inflated from XML by the subclass's onCreatePreferences, as rows of a RecyclerView (categories'
 * children inline), rebuilt when a preference changes; a row's click runs the preference's own
 * work and listeners, then onPreferenceTreeClick, which hands a preference naming a fragment to
 * the host activity (OnPreferenceStartFragmentCallback).
 */
package android.support.v7.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment implements PreferenceManager.OnPreferenceTreeClickListener {

    /** The host activity's way to open the fragment that a clicked preference names. */
    public interface OnPreferenceStartFragmentCallback {
        boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref);
    }

    private static final String STATE = "android:preferences";

    private PreferenceManager manager;
    private RecyclerView list;
    private final Adapter adapter = new Adapter();
    private final Divider divider = new Divider();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new PreferenceManager(getActivity());
        manager.treeClickListener = this;
        manager.onChanged = adapter::rebuild;
        onCreatePreferences(savedInstanceState, null);
        if (savedInstanceState != null && manager.screen != null) {
            Bundle state = savedInstanceState.getBundle(STATE);
            if (state != null) {
                manager.screen.restoreHierarchyState(state);
            }
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = manager.inflateFromResource(getActivity(), preferencesResId, manager.screen);
        if (manager.screen != screen) {
            manager.screen = screen;
            screen.onAttached();
        }
        adapter.rebuild();
    }

    public PreferenceScreen getPreferenceScreen() {
        return manager.screen;
    }

    public Preference findPreference(CharSequence key) {
        return manager == null ? null : manager.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        list.addItemDecoration(divider);
        list.setAdapter(adapter);
        adapter.rebuild();
        return list;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (manager.screen != null) {
            Bundle state = new Bundle();
            manager.screen.saveHierarchyState(state);
            outState.putBundle(STATE, state);
        }
    }

    public final RecyclerView getListView() {
        return list;
    }

    public void setDivider(Drawable drawable) {
        divider.drawable = drawable;
        divider.height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (list != null) {
            list.invalidateItemDecorations();
        }
    }

    public void setDividerHeight(int height) {
        divider.height = height;
        if (list != null) {
            list.invalidateItemDecorations();
        }
    }

    /** A preference that names a fragment opens it through the host activity's OnPreferenceStartFragmentCallback. */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getFragment() != null && getActivity() instanceof OnPreferenceStartFragmentCallback) {
            return ((OnPreferenceStartFragmentCallback) getActivity()).onPreferenceStartFragment(this, preference);
        }
        return false;
    }

    /** The rows: the screen's visible preferences, a category's children after its own row. */
    private final class Adapter extends RecyclerView.Adapter<PreferenceViewHolder> {
        private final List<Preference> rows = new ArrayList<>();
        private final List<Preference> types = new ArrayList<>();

        void rebuild() {
            rows.clear();
            if (manager != null && manager.screen != null) {
                flatten(manager.screen);
            }
            notifyDataSetChanged();
        }

        private void flatten(PreferenceGroup group) {
            for (Preference child : group.children) {
                if (!child.isVisible()) {
                    continue;
                }
                rows.add(child);
                if (child instanceof PreferenceGroup && ((PreferenceGroup) child).isOnSameScreenAsChildren()) {
                    flatten((PreferenceGroup) child);
                }
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /** Rows of one class and layouts share a view type. */
        @Override
        public int getItemViewType(int position) {
            Preference row = rows.get(position);
            for (int i = 0; i < types.size(); i++) {
                Preference type = types.get(i);
                if (type.getClass() == row.getClass() && type.getLayoutResource() == row.getLayoutResource()
                        && type.getWidgetLayoutResource() == row.getWidgetLayoutResource()) {
                    return i;
                }
            }
            types.add(row);
            return types.size() - 1;
        }

        @Override
        public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreferenceViewHolder(types.get(viewType).createView(parent));
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            Preference row = rows.get(position);
            boolean category = row instanceof PreferenceCategory;
            holder.setDividersAllowed(!category, !category);
            row.onBindViewHolder(holder);
        }
    }

    /** Draws the divider below each row where both neighbours allow it. */
    private static final class Divider extends RecyclerView.ItemDecoration {
        Drawable drawable;
        int height;

        private boolean below(View view, RecyclerView parent) {
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            if (!(holder instanceof PreferenceViewHolder) || !((PreferenceViewHolder) holder).isDividerAllowedBelow()) {
                return false;
            }
            int index = parent.indexOfChild(view);
            if (index < parent.getChildCount() - 1) {
                RecyclerView.ViewHolder next = parent.getChildViewHolder(parent.getChildAt(index + 1));
                return next instanceof PreferenceViewHolder && ((PreferenceViewHolder) next).isDividerAllowedAbove();
            }
            return true;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (drawable == null) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (below(view, parent)) {
                    int top = (int) view.getY() + view.getHeight();
                    drawable.setBounds(0, top, parent.getWidth(), top + height);
                    drawable.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (below(view, parent)) {
                outRect.bottom = height;
            }
        }
    }
}
