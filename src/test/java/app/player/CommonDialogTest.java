package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void theDialogShowsItsMessagesAndReportsTheTappedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> tapped = new ArrayList<>();
        CommonDialog twoButtons = new CommonDialog.DialogBuilder(activity)
                .setMsgMode(2).setMessages("title", "detail").setBtnMode(2).build();
        twoButtons.setListener(tapped::add);
        twoButtons.show();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("title", ((TextView) shown.findViewById(R.id.dialog_msg)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.dialog_msg2).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.dialog_one_btn).getVisibility());
        shown.findViewById(R.id.dialog_ok).performClick();
        assertEquals(1, (int) tapped.get(0));
        assertFalse(shown.isShowing());

        // one message and the single button bar: the second line hides, the bar reports 2
        CommonDialog oneButton = new CommonDialog.DialogBuilder(activity)
                .setMessages("only").setBtnMode(1).build();
        oneButton.setListener(tapped::add);
        oneButton.show();
        shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.dialog_msg2).getVisibility());
        shown.findViewById(R.id.dialog_one_btn).performClick();
        assertEquals(2, (int) tapped.get(1));
    }
}
