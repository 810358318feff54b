/*
 * Shows an error page for a live room: an error image, a title built from the room id, and text
 * formatted from a string resource with the passed error message. The tail of that text is a link
 * that opens a mail compose screen with a preset subject and body. Floating players are stopped on
 * create and again on every resume, and the status bar is restyled after each resume.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.roomv3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FloatPlayers;
import app.player.ResourceIds6;
import app.player.ThemeUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.ui.BaseToolbarActivity;

public class LiveCopyRightActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds6.Layout2.bili_live_activity_liveroom_error);
        int roomId = getIntent().getIntExtra("bundle_live_room_id",0);
        String errorMsg = getIntent().getStringExtra("bundle_live_room_error_msg");
        FloatPlayers.stopFloatingPlayers();
        initToolbar();
        showBackButton();
        ImageView errorImage = (ImageView) findViewById(ResourceIds6.Id.error_image);
        TextView errorTips = (TextView)findViewById(ResourceIds6.Id.error_tips);
        errorImage.setImageResource(ResourceIds6.Drawable2.ic_ip_unavailable);
        getSupportActionBar().setTitle(getString(ResourceIds6.LiveStringIds.live_room_with_id,roomId));
        errorTips.setText(buildErrorText(errorMsg));
        errorTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated here so floating playback is stopped each time this page comes back to the
        // front, not only on first create.
        FloatPlayers.stopFloatingPlayers();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reapplied after every resume so the status bar gets the theme's dark primary color and
        // visible system UI whenever the page returns.
        applyStatusBarStyle();
    }

    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility2(View.SYSTEM_UI_FLAG_VISIBLE);
            // Translucent status has to be cleared for the solid color set next to show.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ThemeUtils.getThemeColor(AppHolder.getApplication(), ResourceIds6.Color2.theme_color_primary_dark));
        }
    }

    private void setSystemUiVisibility2(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    private SpannableString buildErrorText(String errorMsg) {
        // Literal backslash-n pairs in the formatted text become real line breaks.
        String str = getString(ResourceIds6.LiveStringIds.live_ip_unavailable_report,errorMsg).replace("\\n","\n");
        // The mail subject is the feedback tips string plus a fixed suffix.
        final String subject = getString(ResourceIds6.LiveStringIds.live_copyright_feedback_tips)+"acmevideo 1";
        SpannableString result = new SpannableString(str);
        // the text after the last full-width comma opens a feedback mail
        result.setSpan(new URLSpan("") {
                           @Override
                           public void onClick(View widget) {
                               // ACTION_SENDTO with a mailto Uri limits the handlers to mail apps.
                               Intent intent = new Intent(Intent.ACTION_SENDTO);
                               intent.setData(Uri.parse("mailto:feedback@mail.example"));
                               intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                               intent.putExtra(Intent.EXTRA_TEXT, "直播反馈-海外直播无法观看问题");
                               try {
                                   startActivity(intent);
                               } catch (ActivityNotFoundException e) {
                                   // no mail app on this device
                               }
                           }
        },str.lastIndexOf("，")+1,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the same range as the link, so both ranges must stay in step.
        result.setSpan(new ForegroundColorSpan(0xFFFB7299),str.lastIndexOf("，")+1,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
