package app.player;

import static org.junit.Assert.assertEquals;

import com.bilibili.base.BiliContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live chat's gift line: who sent which gift, how many. */
@RunWith(RobolectricTestRunner.class)
public class GiftChatMessageTest {

    @Before
    public void setUp() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aGiftLineReadsTheSenderTheGiftAndTheCountWithoutAnIconWhileNoneIsLoaded() {
        GiftChatMessage gift = new GiftChatMessage();
        gift.setUserName("Ann");
        gift.setGiftName("Rose");
        gift.setIconId(31036);
        gift.setCount(3);

        // the chat line and the player's overlay line both bracket a gift name that has no icon
        assertEquals("Ann:  \u3010Rose\u3011x3", gift.getName().toString());
        assertEquals("Ann:  \u3010Rose\u3011x3", gift.buildFullText().toString());
    }
}
