package com.bilibili.teenagersmode.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import app.player.TeenagerModeManager;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * The teenagers mode page: the on/off state first (StateFragment), then the password steps it
 * opens (PasswordFragment, FindPasswordFragment), each in place of the last.
 */
public class TeenagersModeActivity extends BaseAppCompatActivity {

    private static final String EXTRA_STATE = "teenagers_mode_state";

    private int containerId;

    /** Opens the page on the given mode state: 1 shows the "on" page, anything else "off". */
    public static Intent createIntent(Context context, int state) {
        return new Intent(context, TeenagersModeActivity.class).putExtra(EXTRA_STATE, state);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerId = FragmentHost.setUp(this);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // opened by its route, without a state: the mode's current one
            args.putInt(EXTRA_STATE, getIntent().getIntExtra(EXTRA_STATE,
                    TeenagerModeManager.getInstance().isEnabled() ? 1 : 0));
            switchFragment(StateFragment.class.getName(), args, false);
        }
    }

    public void switchFragment(String fragmentClass, @Nullable Bundle args, boolean addToBackStack) {
        FragmentHost.show(this, containerId, fragmentClass, args, addToBackStack);
    }

    /** The fragment container the two teenagers mode activities share. */
    static final class FragmentHost {
        private FragmentHost() {
        }

        static int setUp(BaseAppCompatActivity activity) {
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            return android.R.id.content;
        }

        static void show(BaseAppCompatActivity activity, int containerId, String fragmentClass,
                         @Nullable Bundle args, boolean addToBackStack) {
            Fragment fragment = Fragment.instantiate(activity, fragmentClass, args);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
    }
}
