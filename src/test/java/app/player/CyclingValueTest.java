package app.player;

import static org.junit.Assert.assertEquals;

import com.bilibili.api.BiliConfig;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** A cycling entry of the apm panel's value list: each tap moves it to its next value, wrapping round. */
public class CyclingValueTest {
    @After
    public void resetConfig() {
        BiliConfig.setProvider(null);
    }

    @Test
    public void nextStepsThroughTheValuesAndWraps() {
        // a test build (app key "test") shows an entry's current value
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        CyclingValue<String> value = new CyclingValue<>(Arrays.asList("a", "b", "c"));
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            value.next();
            seen.add(value.getValue());
        }
        assertEquals(Arrays.asList("b", "c", "a", "b"), seen);
    }
}
