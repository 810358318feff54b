package app.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search results mark the typed keyword with em tags: only those become coloured, other markup shows as text. */
@RunWith(RobolectricTestRunner.class)
public class SearchTextUtilsTest {

    @Test
    public void keywordTagsBecomeColouredAndOtherMarkupIsEscaped() {
        Context context = RuntimeEnvironment.getApplication();
        String title = "<b>cats</b> and <em class=\"keyword\">dogs</em>";

        assertEquals("&lt;b&gt;cats&lt;/b&gt; and <font color=\"#FB7299\">dogs</font>",
                SearchTextUtils.buildKeywordHtml(context, title, 0xFFFB7299));
        Spanned shown = (Spanned) SearchTextUtils.applyKeywordHighlight(context, title, 0xFFFB7299);
        assertEquals("<b>cats</b> and dogs", shown.toString());
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFB7299, spans[0].getForegroundColor());
        assertEquals("dogs", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        // without a context the tags are only stripped; blank input gives ""
        assertEquals("<b>cats</b> and dogs", SearchTextUtils.applyKeywordHighlight(null, title, 0).toString());
        assertEquals("", SearchTextUtils.stripKeywordTags("  "));
    }
}
