package com.bilibili.norraria.pkwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bilibili.norraria.pkwidget.view.terminatetask.LiveBattleTerminateWinView;
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin;
import com.bilibili.norraria.pkwidget.widget.BibiCountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The live room's PK battle widgets: the battle countdown and the win streak end panel. */
@RunWith(RobolectricTestRunner.class)
public class PkBattleWidgetsTest {

    @Test
    public void aCancelledCountdownNeverEndsTheNextOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BibiCountdownView countdown = new BibiCountdownView(activity, null);
        countdown.startCountdown(500);
        // under a second left: the last tick, the end comes a second later
        shadowOf(Looper.getMainLooper()).idle();

        // the widget is reset and a new ten second countdown starts, as PkWidgetHelper does
        countdown.cancelCountdown();
        int[] ended = {0};
        countdown.setOnCountdownEndListener(view -> ended[0]++);
        countdown.startCountdown(10_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0, ended[0]);
    }

    @Test
    public void aNewWinPanelStaysItsOwnTenSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveBattleTerminateWinView panel = new LiveBattleTerminateWinView(activity);
        activity.setContentView(panel);

        panel.showWin(win(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        panel.showWin(win(4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static BattleTerminateWin win(int count) {
        BattleTerminateWin win = new BattleTerminateWin();
        win.winCount = count;
        return win;
    }
}
