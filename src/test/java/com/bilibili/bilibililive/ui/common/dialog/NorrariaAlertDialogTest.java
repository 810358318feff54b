package com.bilibili.bilibililive.ui.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.player.ResourceIds3;
import shared.R;

/**
 * The streamer's alert (the stream's reconnect prompt): its title and two buttons; a button with a
 * listener leaves the choice to it, one without dismisses.
 */
@RunWith(RobolectricTestRunner.class)
public class NorrariaAlertDialogTest {

    @Test
    public void theReconnectPromptHandsEachChoiceOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        NorrariaAlertDialog dialog = new NorrariaAlertDialog.Builder(activity)
                .setTitleRes(R.string.tip_connecting_failed)
                .setLeftButton(R.string.stop_live_, null)
                .setRightButton(R.string.tip_reconnecting, d -> picked.add("reconnect"))
                .setCancelable(false)
                .build();
        dialog.show();

        assertEquals(activity.getString(R.string.tip_connecting_failed),
                ((TextView) dialog.findViewById(ResourceIds3.ViewIds.text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceIds3.ViewIds.right_button_layout).getVisibility());

        dialog.findViewById(ResourceIds3.ViewIds.right_button_layout).performClick();
        assertEquals(1, picked.size());
        assertTrue(dialog.isShowing());

        dialog.findViewById(ResourceIds3.ViewIds.left_button_layout).performClick();
        assertFalse(dialog.isShowing());
    }
}
