/*
 * Opens a fixed landing page in the web-view base activity and limits how the user leaves it.
 * createIntent builds the launch intent and onCreate replaces its data before the base class runs.
 * Both the toolbar navigation button and Back just finish the activity, and only the toolbar path
 * reports a cancel event.
 */
package tv.danmaku.bili.ui.answer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.ui.webview.MWebAPActivity;

public class AnswerActivity extends MWebAPActivity {

    static final Uri landingUri = Uri.parse("https://account.videosite.example/answer/landing");

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An explicit class plus ACTION_VIEW is enough here, because onCreate overwrites the
        // intent data anyway.
        intent.setClass(context.getApplicationContext(), AnswerActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so the base class already finds the landing address
        // as the intent data, whatever the launching intent carried.
        getIntent().setData(landingUri);
        super.onCreate(savedInstanceState);
        this.setOptionEnabled(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the 'user_exam' event with action 'cancel' before finishing.
                UmengEventReporter.reportEventWithAttribute(AnswerActivity.this.getApplicationContext(), "user_exam", "action", "cancel");
                AnswerActivity.this.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super and, unlike the toolbar button, reports no event.
        finish();
    }
}
