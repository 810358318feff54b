package com.bilibili.music.app.base.mediaplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundStateProviderTest {

    /** The music player's state client shares its playing flag through the provider that the manifest declares. */
    @Test
    public void playingFlagGoesThroughTheProvider() {
        ForegroundStateProvider.ForegroundStateClient client =
                new ForegroundStateProvider.ForegroundStateClient(RuntimeEnvironment.getApplication());
        assertFalse(client.isPlaying());
        client.setPlaying(true);
        assertTrue(client.isPlaying());
    }
}
