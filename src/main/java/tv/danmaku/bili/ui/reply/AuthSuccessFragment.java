/*
 * Shows the auth success layout and reports a show event to the tracker each time the view is
 * created. Tapping the back button closes the hosting activity.
 */
package tv.danmaku.bili.ui.reply;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AuthResources;
import app.player.EventTracker3;

import com.bilibili.lib.ui.BaseFragment;

public class AuthSuccessFragment extends BaseFragment implements View.OnClickListener {

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventTracker3.report(EventTracker3.EventBuilder.create("realname_success_show", "show"));
        View itemView = inflater.inflate(AuthResources.AuthLayout.bili_app_fragment_auth_success, container, false);
        itemView.findViewById(AuthResources.AuthId.btn_back).setOnClickListener(this);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AuthResources.AuthId.btn_back) {
            // Ends the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }
}
