/*
 * Concrete login screen. It inflates its layout and adds a "forget password" menu item that opens
 * ResetPassActivity with request 203, which the base class finishes on success. It swaps two
 * decorative icons to their "hide" drawables while the password field has focus. When the root
 * ResizeLayout shrinks, it scrolls the form up by the lost height. Views found in onCreateView are
 * assigned before the base onViewCreated runs, and they are cleared in onDestroy.
 */
package tv.danmaku.bili.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import core.R;

import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.account.reset.ResetPassActivity;

public class LoginFragment extends BaseLoginFragment implements ResizeLayout.OnSizeChangedListener {

    ImageView leftIcon;
    ImageView rightIcon;
    ResizeLayout rootLayout;
    ScrollView scrollView;
    View tipsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Uses android.R.id.button1 as the item id, which onOptionsItemSelected matches to tell
        // this item apart from others.
        menu.add(0, android.R.id.button1, 0, R.string.forget_pwd)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;

        if (item.getItemId() == android.R.id.button1) {
            UmengEventReporter.reportEvent(getApplicationContext(), "login_forgetpassport_click");

            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_CLICK, null, null));

            // The result returns as 203, which BaseLoginFragment turns into finishing the host
            // with RESULT_OK.
            startActivityForResult(new Intent(getApplicationContext(), ResetPassActivity.class), 203);
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // These fields must be set here, because the overridden onViewCreated uses rootLayout
        // right after the base binding.
        View v = inflater.inflate(R.layout.bili_app_fragmant_login, container, false);

        leftIcon = (ImageView) v.findViewById(R.id.ic_22);
        rightIcon = (ImageView) v.findViewById(R.id.ic_33);

        rootLayout = (ResizeLayout) v.findViewById(R.id.root_layout);
        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);

        tipsLayout = v.findViewById(R.id.tips_layout);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout.setOnSizeChangedListener(this);
    }

    /**
     * Null checks are needed because onDestroy clears both icons, and focus callbacks can still
     * arrive afterwards.
     */
    private void updateIcons(boolean hide) {
        if (leftIcon != null) {
            if (hide) {
                leftIcon.setImageResource(R.drawable.ic_22_hide);
            } else {
                leftIcon.setImageResource(R.drawable.ic_22);
            }
        }

        if (rightIcon != null) {
            if (hide) {
                rightIcon.setImageResource(R.drawable.ic_33_hide);
            } else {
                rightIcon.setImageResource(R.drawable.ic_33);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after the base teardown; a scroll runnable already posted checks scrollView for
        // null for this reason.
        leftIcon = null;
        rightIcon = null;
        rootLayout = null;
        scrollView = null;
        tipsLayout = null;
    }

    /**
     * Username focus shows the normal icons and password focus shows the hide variants. Focus
     * changes on any other id restore the normal icons, whether gained or lost. Losing focus on
     * either field changes nothing.
     */
    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.username) {
            if (hasFocus) {
                updateIcons(false);
            }
        } else if (id == R.id.userpwd) {
            if (hasFocus) {
                updateIcons(true);
            }
        } else {
            updateIcons(false);
        }
    }

    /**
     * Goes through clickListener, so the empty-field checks in login() still apply.
     */
    public void performLogin() {
        if (loginButton != null) {
            loginButton.performClick();
        }
    }

    @Override
    public void onSizeChanged(final int oldHeight, final int newHeight) {
        // when the layout shrinks (e.g. keyboard shown), scroll by the lost height
        if (newHeight - oldHeight < 0 && scrollView != null) {
            // Posted so the scroll runs after the current layout pass. For example, a change from
            // 1600 to 1000 scrolls by 600 px.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.smoothScrollBy(0, Math.abs(newHeight - oldHeight));
                    }
                }
            });
        }
    }
}
