/*
 * Shows the screen after a successful registration, with a transparent toolbar and a button that
 * opens the answer page through the global Router with request code 201. Any result that comes
 * back for that code closes this screen, and the back key simply finishes it.
 */
package tv.danmaku.bili.ui.account.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.WindowManager;

import app.player.AppResources15;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.umeng.UmengEventReporter;

public class RegisterSuccessActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent-status flag is set before super.onCreate and setContentView, and only on
        // KitKat or later, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(AppResources15.layout.bili_app_activity_start_answer);
        initToolbar();
        showBackButton();
        // Reports the exam start event, then opens the route for result, so onActivityResult is
        // called when the answer page closes.
        findViewById(AppResources15.id.go_answer).setOnClickListener(v -> {
            UmengEventReporter.reportEventWithAttribute(getApplicationContext(), "user_exam", "action", "start");
            // request code 201 closes this screen when the answer page returns
            Router.getGlobal().withContext(RegisterSuccessActivity.this).withRequestCode(201).open("activity://main/go-to-answer");
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Clears the title and makes the action bar transparent after the toolbar has been set up
        // in onCreate.
        actionBar.setTitle((CharSequence) null);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 201 is checked, so any result code from the answer page, including
        // cancel, closes this screen.
        if (requestCode == 201) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of using the default back handling.
        finish();
    }

    /**
     * Returns an explicit intent for this activity and adds no extras.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, RegisterSuccessActivity.class);
    }
}
