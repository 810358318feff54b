/*
 * Shows teenager mode as on or off from the teenagers_mode_state argument, with the buttons for
 * that state: open when off, close and change-password when on. Each button replaces this page
 * with PasswordFragment through TeenagersModeActivity, passing the step that starts its flow.
 * After a successful step, PasswordFragment opens this page again with the new on/off value.
 */
package com.bilibili.teenagersmode.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.player.KeyboardUtils2;
import app.player.TeenagerModelStats;
import app.player.TeenagersModePrefs;
import tv.danmaku.bili.R;

import com.bilibili.lib.ui.BaseFragment;

/**
 * 青少年模式开关页
 */
public class StateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Must equal PasswordFragment's step key, since onClick writes the step number under it.
     */
    private static final String STATE = "state";
    private static final String TEENAGERS_MODE_STATE = "teenagers_mode_state";
    /**
     * Keys looked up in TeenagersModePrefs.Config for the body text. The string resource is passed
     * as the fallback.
     */
    private static final String STATE_TEENAGERS_MODE_ON_TEXT = "teenagers_mode_state_on_text";
    private static final String STATE_TEENAGERS_MODE_OFF_TEXT = "teenagers_mode_state_off_text";

    private static final int STATE_TEENAGERS_MODE_ON = 1;

    // Steps of PasswordFragment opened from this page
    private static final int STATE_INPUT_CONFIRM = 0;
    private static final int STATE_INPUT_OLD_PASSWORD = 2;
    private static final int STATE_INPUT_OLD_PASSWORD_FOR_CLOSE = 5;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teenagers_mode_layout_fragment_state, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        Button openButton = (Button) view.findViewById(R.id.open);
        Button closeButton = (Button) view.findViewById(R.id.close);
        Button modifyPwdButton = (Button) view.findViewById(R.id.modify_pwd);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Only 1 selects the on layout. A missing key or any other value shows the off layout.
            int state = bundle.getInt(TEENAGERS_MODE_STATE, 0);
            String contentText;
            if (state == STATE_TEENAGERS_MODE_ON) {

                openButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                modifyPwdButton.setVisibility(View.VISIBLE);

                titleView.setText(getString(R.string.teenagers_state_on_title));
                contentText = TeenagersModePrefs.Config.getString(STATE_TEENAGERS_MODE_ON_TEXT,
                        getString(R.string.teenagers_state_on_content));
                contentView.setText(contentText);
            } else {

                openButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                modifyPwdButton.setVisibility(View.GONE);

                titleView.setText(getString(R.string.teenagers_state_off_title));
                contentText = TeenagersModePrefs.Config.getString(STATE_TEENAGERS_MODE_OFF_TEXT,
                        getString(R.string.teenagers_state_off_content));
                contentView.setText(contentText);
            }
            // Lets long body text scroll inside its TextView.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            closeButton.setOnClickListener(this);
            openButton.setOnClickListener(this);
            modifyPwdButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof TeenagersModeActivity) {
            int id = v.getId();
            Bundle bundle = new Bundle();
            if (id == R.id.open) {
                bundle.putInt(STATE, STATE_INPUT_CONFIRM);
                TeenagerModelStats.clickOpen();
            } else if (id == R.id.close) {
                bundle.putInt(STATE, STATE_INPUT_OLD_PASSWORD_FOR_CLOSE);
                TeenagerModelStats.clickClose();
            } else if (id == R.id.modify_pwd) {
                bundle.putInt(STATE, STATE_INPUT_OLD_PASSWORD);
                TeenagerModelStats.clickChangePswd();
            }
            ((TeenagersModeActivity) activity).switchFragment(PasswordFragment.class.getName(),
                    bundle, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard on every resume, for example when a password step switches back to
        // this page.
        if (getActivity() != null)
            KeyboardUtils2.hideKeyboard(getActivity());
    }
}
