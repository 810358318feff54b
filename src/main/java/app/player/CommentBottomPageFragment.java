/*
 * Shows a titled bottom sheet that hosts one child fragment and passes a CommentCallbacks listener
 * down to it. show adds the sheet to a container the caller names and keeps the child.
 * onViewCreated then places the child in comment_frame under the sheet's own tag.
 * onActivityCreated runs that child transaction and applies the stored listener again, so
 * setListener can find the child by that tag. dismiss removes the sheet at once with a slide-out
 * animation, whether it is called by a caller or by the close view.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.BaseFragment;

public final class CommentBottomPageFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Set only by a successful show. onViewCreated puts it into comment_frame; while it is null
     * the frame is left untouched.
     */
    private Fragment childFragment;
    private TextView titleView;
    private View closeView;
    /**
     * Kept so that onActivityCreated can hand it to the child once the child is attached. It may
     * be null.
     */
    private CommentCallbacks listener;

    /**
     * The title goes into the arguments under "title", so onViewCreated reads it back, also after
     * the fragment is recreated from saved state.
     */
    public static CommentBottomPageFragment newInstance(String title) {
        CommentBottomPageFragment fragment =
                new CommentBottomPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.bili_app_layout_comment_bottom_page,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting a click listener makes the root clickable, so taps on the sheet background are
        // consumed here. onClick acts only on closeView.
        view.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            titleView.setText(title);
        }
        // The child is registered under this sheet's tag. setListener relies on that same tag to
        // look it up again.
        if (childFragment != null) {
            getChildFragmentManager()
                    .beginTransaction().replace(
                            R.id.comment_frame,
                            childFragment,
                            getTag())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the child replace queued in onViewCreated now, so findFragmentByTag in setListener
        // can already see the child.
        getChildFragmentManager().executePendingTransactions();
        setListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        }
    }

    /**
     * Returns false if the sheet is already added, or if the activity is a BaseAppCompatActivity
     * reporting isStopped(). A null activity does not block showing.
     */
    public boolean show(FragmentActivity activity,
                        FragmentManager manager,
                        Fragment fragment,
                        String tag,
                        @IdRes int container) {
        // Flushes queued transactions first, so isAdded also reflects an add that is still
        // pending. A second show then returns false instead of adding the sheet twice.
        manager.executePendingTransactions();
        if (!isAdded()
                && (activity == null
                || !(activity instanceof BaseAppCompatActivity)
                || !((BaseAppCompatActivity) activity).isStopped())) {
            // Stored before the add so that it is ready when onViewCreated runs.
            childFragment = fragment;
            // Sets only an enter animation here, with exit 0; the slide-out comes from dismiss.
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            manager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.br_bottom_in,
                            0)
                    .add(container, this, tag)
                    .commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Returns false if there is no activity, the sheet is not added or is already being removed,
     * there is no manager, or a BaseAppCompatActivity reports isStopped().
     */
    public boolean dismiss() {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded()) {
            return false;
        }
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return false;
        }
        if (isRemoving()) {
            return false;
        }

        if (activity instanceof BaseAppCompatActivity
                && ((BaseAppCompatActivity) activity).isStopped()) {
            return false;
        }

        // commitNow removes the sheet before the method returns, so once true comes back isAdded
        // is false and a second dismiss returns false.
        manager.beginTransaction()
                .setCustomAnimations(
                        0,
                        R.anim.br_bottom_out)
                .remove(this)
                .commitNowAllowingStateLoss();
        return true;
    }

    public void setListener(CommentCallbacks listener) {
        this.listener = listener;
        String tag = getTag();
        // Forwarding needs a non-empty tag and an attached sheet. Otherwise the listener is only
        // stored, and onActivityCreated forwards it later.
        if (this.listener != null && !TextUtils.isEmpty(tag) && isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            if (manager != null) {
                Fragment fragment = manager.findFragmentByTag(tag);
                // A child that does not implement CommentSubpage does not receive the listener.
                if (fragment instanceof CommentSubpage) {
                    ((CommentSubpage) fragment).setListener(listener);
                }
            }
        }
    }

}
