/*
 * Offers a button that starts identity verification and records the outcome. Showing the view
 * reports an exposure event. A click reports a click event and asks the global Router to open the
 * live-room-identify activity for a result under request code 1001. When that result returns,
 * onActivityResult writes status 2 on RESULT_OK or 0 otherwise through AuthStatusHelper, then
 * finishes the host activity.
 */
package tv.danmaku.bili.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AuthResources.AuthId;
import app.player.AuthResources.AuthLayout;
import app.player.AuthResources.string;
import app.player.EventTracker3;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.auth.AuthStatusHelper;

public class ManualAuthFragment extends BaseFragment implements View.OnClickListener {
    private final int requestCode;

    public ManualAuthFragment() {
        requestCode = 1001;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View inflate = inflater.inflate(AuthLayout.bili_app_fragment_auth_manual, container, false);
        inflate.findViewById(AuthId.btn_auth).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventTracker3.report(EventTracker3.EventBuilder.exposure("realname_selectpage_show", "1"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes pass through untouched. This 1001 must match the code
        // given to withRequestCode in onClick, or the outcome is never recorded.
        if (requestCode == 1001) {
            final Activity activity = getActivity();
            if (activity != null) {
                // Any result other than RESULT_OK, a cancelled screen included, writes 0.
                if (resultCode == Activity.RESULT_OK) {
                    AuthStatusHelper.setStatus(activity, 2);
                } else {
                    AuthStatusHelper.setStatus(activity, 0);
                }
                // The host closes after either outcome, so the user is returned to whoever opened
                // this screen.
                activity.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AuthId.btn_auth) {
            EventTracker3.report(EventTracker3.EventBuilder.click("realname_selectpage_clickold", "1"));
            // The request is tied to this fragment with code 1001 so that onActivityResult can
            // recognise the reply.
            Router.getGlobal()
                    .withFragment(this)
                    .withRequestCode(1001)
                    .getInstance("activity://liveStreaming/live-room-identify");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(string.auth_info_title);
    }
}
