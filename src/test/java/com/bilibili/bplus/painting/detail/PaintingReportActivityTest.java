package com.bilibili.bplus.painting.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The painting report screen: it lists the report reasons; the copyright reason can't be sent
 * from here (its hint shows and submit is off), another reason is sent and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingReportActivityTest {

    private static CompoundButton reason(RecyclerView list, int position) {
        return (CompoundButton) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rb_report_type);
    }

    @Test
    public void aReasonIsSentAndTheScreenClosesButCopyrightIsNot() throws Exception {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        PaintingReportActivity screen = Robolectric.buildActivity(PaintingReportActivity.class,
                PaintingReportActivity.createIntent(RuntimeEnvironment.getApplication(), 42L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recycler);
        View submit = screen.findViewById(R.id.submit);
        TextView hint = screen.findViewById(R.id.tv_report_hint);
        assertEquals(5, list.getAdapter().getItemCount());

        reason(list, 0).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(submit.isEnabled());

        reason(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reason(list, 0).isChecked());
        assertTrue(submit.isEnabled());

        submit.performClick();
        long until = System.currentTimeMillis() + 5000;
        while (!screen.isFinishing() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.painting_report_success), ShadowToast.getTextOfLatestToast());
    }
}
