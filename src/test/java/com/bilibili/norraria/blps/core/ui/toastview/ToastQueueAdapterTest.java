package com.bilibili.norraria.blps.core.ui.toastview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The live player's toast queue: a toast is shown in its row, then leaves when its time is up. */
@RunWith(RobolectricTestRunner.class)
public class ToastQueueAdapterTest {

    @Test
    public void toastShowsAndLeavesWhenItsTimeIsUp() {
        ToastQueueAdapter adapter = new ToastQueueAdapter(new Handler(Looper.getMainLooper()), 3);
        adapter.addToast(ToastFactoryKtKt.createTextToast("Now in HD", 60000, LivePlayerToast.QueueType.ONCE, false));
        adapter.addToast(ToastFactoryKtKt.createTextToast("Line switched", 0, LivePlayerToast.QueueType.ONCE, false));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals("Now in HD", shownText(adapter, 0));

        // the second one shows a second later, and leaves at the next tick: its time is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, adapter.getItemCount());
        assertEquals("Now in HD", shownText(adapter, 0));
    }

    private static String shownText(ToastQueueAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ToastViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }
}
