package com.bilibili.bililive.videoliveplayer.ui.live.roomv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.bilibili.base.BiliContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.R;

/** The screen of a room that can't be played here: its title names the room, its tips give the reason and a feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class LiveCopyRightActivityTest {
    @Test
    public void theRoomsReasonShowsAndItsFeedbackLinkWritesAMailWhereAMailAppIs() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveCopyRightActivity.class)
                .putExtra("bundle_live_room_id", 1029)
                .putExtra("bundle_live_room_error_msg", "JP");
        LiveCopyRightActivity activity = Robolectric.buildActivity(LiveCopyRightActivity.class, intent).setup().get();

        assertEquals("Live room 1029", activity.getSupportActionBar().getTitle().toString());
        TextView tips = activity.findViewById(R.id.error_tips);
        String text = tips.getText().toString();
        assertEquals("This live room can't be watched in your region (JP)\n，Send us feedback", text);

        // the link is the text after the last full-width comma
        Spanned spanned = (Spanned) tips.getText();
        URLSpan[] links = spanned.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals(text.lastIndexOf('，') + 1, spanned.getSpanStart(links[0]));
        links[0].onClick(tips);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        assertEquals("Feedback on an unavailable live room, acmevideo 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // a phone without a mail app: the link does nothing, and the screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        links[0].onClick(tips);
        assertFalse(activity.isFinishing());
    }
}
