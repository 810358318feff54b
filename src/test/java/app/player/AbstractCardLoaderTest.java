package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card browser's loader pages back from a card through the cards that the following list holds. */
@RunWith(RobolectricTestRunner.class)
public class AbstractCardLoaderTest {

    private static FollowingCard card(long dynamicId) {
        FollowingCard card = new FollowingCard(8, "{}");
        card.description.dynamicId = dynamicId;
        return card;
    }

    @Test
    public void newerCardsLoadAfterALoadAtTheFirstCard() {
        FollowingCardStore store = new FollowingCardStore();
        store.getCards().add(card(2));
        store.getCards().add(card(3));
        List<FollowingCard> previous = new ArrayList<>();
        CardLoader loader = CardLoaderFactory.create(-1, "", 8, store, previous::addAll, cards -> { });
        loader.getCard(2);

        // the browser opens at the first card: nothing lies before it
        loader.loadPrevious(2);
        assertTrue(previous.isEmpty());

        // the list gets a newer card on top, and the browser asks again
        store.getCards().add(0, card(1));
        loader.loadPrevious(2);
        assertEquals(1, previous.size());
        assertEquals(1, previous.get(0).getDynamicId());
    }
}
