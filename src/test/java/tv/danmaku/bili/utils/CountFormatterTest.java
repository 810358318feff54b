package tv.danmaku.bili.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountFormatterTest {

    @Test
    public void countsBelowTenThousandStayWholeAndLargerOnesTakeTheirUnit() {
        assertEquals("-", CountFormatter.formatCount(0));
        assertEquals("9999", CountFormatter.formatCount(9999));
        assertEquals("1万", CountFormatter.formatCount(10000));
        assertEquals("1.2万", CountFormatter.formatCount(12345));
        // near-whole values drop the decimal place
        assertEquals("2万", CountFormatter.formatCount(19990));
        assertEquals("1亿", CountFormatter.formatCount(99999500L, "-"));
        assertEquals("1.2亿", CountFormatter.formatCount(123456789L, "-"));
    }

    @Test
    public void textThatIsNoNumberGivesTheDefault() {
        assertEquals("-", CountFormatter.formatCountString("12a"));
        assertEquals("0", CountFormatter.formatCountString(null, "0"));
        assertEquals("1.5万", CountFormatter.formatCountString("15000"));
    }
}
