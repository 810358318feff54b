/*
 * A player login screen built on BaseLoginFragment. It inflates its own layout, turns off
 * validation, wires a close button that cancels and finishes the activity, and reports a
 * PLAYER_LOGIN event once the view exists. Registering finishes a hosting PlayerLoginActivity
 * before the base registration runs.
 */
package tv.danmaku.bili.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.ActivityRouter;

public class PlayerLoginFragment extends BaseLoginFragment implements View.OnClickListener {

    private ImageView closeButton;

    @Override
    public void register() {
        // Only a PlayerLoginActivity host is finished; other hosts go straight to the base
        // registration.
        if (getContext() instanceof PlayerLoginActivity) {
            ((PlayerLoginActivity) getContext()).finish();
        }
        super.register();
    }

    @Override
    protected boolean shouldValidate() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes2.bili_app_fragmant_player_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = (ImageView) view.findViewById(AppResources.AppId.close);
        TextView name = (TextView)view.findViewById(AppResources.AppId.username);
        TextView pass = (TextView)view.findViewById(AppResources.AppId.userpwd);

        closeButton.setOnClickListener(this);

        //上报统计事件
        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.PLAYER_LOGIN));
	}

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener and reference are cleared with the view; onViewCreated sets them again when
        // the view is rebuilt.
        closeButton.setOnClickListener(null);
        closeButton = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.AppId.close) {
            // RESULT_CANCELED tells the caller that no login happened.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }
}
