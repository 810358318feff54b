package com.bilibili.pegasus.card;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.bilibili.pegasus.card.base.CardFactory;
import com.bilibili.pegasus.card.base.CardTypes2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed's sign-in card (cover_only_v2_new): its holder shows the login image of the card's style. */
@RunWith(RobolectricTestRunner.class)
public class CoverOnlyV2NewCardTest {
    @Test
    public void theFeedMakesTheSignInCardWithItsLoginImage() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        android.view.View card = new CardFactory("pegasus", null)
                .createViewHolder(parent, CardTypes2.coverOnly2New(), 0).itemView;
        assertTrue(card.findViewById(common.R.id.image) instanceof CoverOnlyV2NewCard.LoginTintScalableImageView);
    }
}
