package com.bilibili.pegasus.card;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.pegasus.api.modelv2.ThreeCoverHV3Item;
import com.bilibili.pegasus.api.modelv2.TwoItemCardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed reuses a card's holder for the next card of its kind: the new card is shown, and taps on it work. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardRebindTest {
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void aTapOnTheEmptySecondHalfOfALiveCardDoesNothing() {
        LiveUpRcmdCard.LiveUpRcmdHolder holder = LiveUpRcmdCard.Companion.create(parent);
        holder.bindData(JSON.parseObject("{\"items\":[{\"title\":\"One\"},{\"title\":\"Two\"}]}", TwoItemCardItem.class));
        holder.bindData(JSON.parseObject("{\"items\":[{\"title\":\"Only\"}]}", TwoItemCardItem.class));
        holder.itemView.findViewById(common.R.id.title_2).performClick();
    }

    @Test
    public void aThreeCoverCardWithoutCoversShowsItsOwnAuthor() {
        ThreeCoverHV3Card.ThreeCoverHV3ViewHolder holder = ThreeCoverHV3Card.CardFactory.createViewHolder(parent);
        holder.bindData(JSON.parseObject("{\"covers\":[\"a\"],\"avatar\":{\"text\":\"Ann\"}}", ThreeCoverHV3Item.class));
        holder.bindData(JSON.parseObject("{\"avatar\":{\"text\":\"Bob\"}}", ThreeCoverHV3Item.class));
        assertEquals("Bob", ((TextView) holder.itemView.findViewById(common.R.id.desc_subtitle)).getText().toString());
    }
}
