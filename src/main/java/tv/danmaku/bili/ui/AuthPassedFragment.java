/*
 * Displays the real name and card number of a passed authentication. newIntent packs both strings
 * into a Bundle under ARG_NAME and ARG_CARD and hands it to StubSingleFragmentWithToolbarActivity
 * to host this fragment. onCreateView reads them back into two text views, and onCreate writes
 * status 3 through AuthStatusHelper.
 */
package tv.danmaku.bili.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AuthResources.AuthId;
import app.player.AuthResources.AuthLayout;
import app.player.AuthResources.string;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import tv.danmaku.bili.auth.AuthStatusHelper;

public class AuthPassedFragment extends BaseFragment {
    /**
     * Argument keys shared by newIntent and onCreateView. Both must use the same names, or the
     * texts come out empty.
     */
    public static String ARG_NAME = "name";
    public static String ARG_CARD = "card";

    private TextView nameView;
    private TextView cardView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity activity = getActivity();
        // getActivity is null when the fragment is not attached, and then no status is written.
        if (activity != null) {
            AuthStatusHelper.setStatus(activity, 3);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View inflate = inflater.inflate(AuthLayout.bili_app_fragment_auth_passed, container, false);
        nameView = (TextView) inflate.findViewById(AuthId.tv_realname);
        cardView = (TextView) inflate.findViewById(AuthId.tv_card);
        final Bundle arguments = getArguments();
        // Without arguments, the two views keep whatever text the layout gives them.
        if (arguments != null) {
            final String name = arguments.getString(ARG_NAME);
            final String card = arguments.getString(ARG_CARD);
            // A missing value is formatted as an empty string. For example, a null name yields the
            // template with nothing in its place rather than the word null.
            nameView.setText(getString(string.auth_passed_real_name, name == null ? "" : name));
            cardView.setText(getString(string.auth_passed_card, card == null ? "" : card));
        }
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(string.auth_info_title);
        }
    }

    /**
     * Either string may be null. onCreateView then shows it as empty.
     */
    public static Intent newIntent(Context context, @Nullable String name, @Nullable String card) {
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_NAME, name);
        bundle.putString(ARG_CARD, card);
        return StubSingleFragmentWithToolbarActivity.createIntent(context, AuthPassedFragment.class, bundle);
    }
}
