/*
 * Base fragment that fixes the order in which subclasses build their screen. The view is inflated
 * from the subclass's layout id. Once it exists, views, saved state and listeners are set up in
 * turn. Data loading starts only after the activity is created. Subclasses supply the five
 * abstract hooks and also act as click listeners.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.ui.BaseFragment;

public abstract class BaseUpperFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so every instance of every subclass shares it; it holds the simple class name of
     * whichever fragment attached last.
     */
    protected static String simpleName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        simpleName = this.getClass().getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        TrackDecorUtils.removeFromParent(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup is skipped when the fragment is no longer added. initViews runs first so initData
        // and bindEvents can use the views it found.
        if (isAdded()) {
            initViews(view);
            initData(savedInstanceState);
            bindEvents();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            loadData();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    protected abstract void bindEvents();

    protected abstract void loadData();
}
