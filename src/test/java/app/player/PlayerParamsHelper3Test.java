package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class PlayerParamsHelper3Test {

    private static BaseDanmakuSubtitleParams.Language language(String key) {
        BaseDanmakuSubtitleParams.Language language = new BaseDanmakuSubtitleParams.Language();
        language.setLan(key);
        return language;
    }

    @Test
    public void subtitlesFollowTheUserSwitchExceptAnEpisodesWhichAreForced() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerSettings.DanmakuSettings.setSubtitleSwitch(context, false);
        PlayerParams params = new PlayerParams();
        BaseDanmakuSubtitleParams subtitles = new BaseDanmakuSubtitleParams();
        subtitles.setLanguages(Arrays.asList(language("zh-CN"), language("en")));
        params.danmakuParams.setSubtitleParams(subtitles);
        params.danmakuParams.setSubtitleLanguage(language("zh-CN"));

        PlayerParamsHelper3.applySubtitleLanguage(context, params);
        assertNull("switch off: no subtitle", params.danmakuParams.getSubtitleLanguage());

        params.videoParams.getResolveParams().mEpisodeId = 11;
        PlayerParamsHelper3.applySubtitleLanguage(context, params);
        assertEquals("an episode's subtitle in the device language", "en", params.danmakuParams.getSubtitleLanguage().getKey());
    }
}
