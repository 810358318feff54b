package tv.danmaku.bili.feed;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spanned;
import android.util.TypedValue;

import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers that the feed's card templates call as "utils" (BiliFeedManager registers them in each engine). */
@RunWith(RobolectricTestRunner.class)
public class FeedUtilsModuleTest {

    @Test
    public void durationsAreMinutesAndSecondsShownAsHoursMinutesSecondsAndAnUnreadableOneAsDashes() {
        assertEquals("00:02:05", FeedUtilsModule.formatVideoDuration("2:05"));
        assertEquals("01:01:40", FeedUtilsModule.formatVideoDuration("61:40"));
        assertEquals("--:--", FeedUtilsModule.formatVideoDuration("0:00"));
        assertEquals("--:--", FeedUtilsModule.formatVideoDuration("2:xx"));
    }

    @Test
    public void aBadgeIsATagOfTenDpTextPaddedThreeDpEachSideBeforeTheTitle() {
        CharSequence title = FeedUtilsModule.badgeAndColorSpanTitle("Title", "Live");
        assertEquals("Live Title", title.toString());
        TagTextSpan[] spans = ((Spanned) title).getSpans(0, title.length(), TagTextSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) title).getSpanStart(spans[0]));
        assertEquals(4, ((Spanned) title).getSpanEnd(spans[0]));

        Paint paint = new Paint();
        paint.setTextSize(40f);
        int width = spans[0].getSize(paint, title, 0, 4, null);
        Paint tagPaint = new Paint();
        tagPaint.setTextSize((int) dp(10));
        int padding = (int) dp(3);
        assertEquals(Math.round(tagPaint.measureText("Live") + 2 * padding), width);
    }

    private static float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
    }
}
