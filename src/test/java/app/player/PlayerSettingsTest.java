package app.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bilibili.xpref.XprefProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerSettingsTest {

    @Test
    public void theDecoderChosenInTheListIsReadBackAsItsNumber() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(XprefProvider.class, context.getPackageName() + ".provider.xpref");
        // the list preference stores its value as text
        MainSettingsStore.getInstance().putString(context, context.getString(R.string.pref_player_codecMode_key), "2");
        assertEquals(2, PlayerSettings.PlaybackSettings.getCodecMode(context));

        MainSettingsStore.getInstance().putString(context, context.getString(R.string.pref_player_codecMode_key), "hw");
        assertEquals(0, PlayerSettings.PlaybackSettings.getCodecMode(context));
    }
}
