package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogTest {

    static final class SheetDialog extends BottomDialog<SheetDialog> {
        int setUps;
        TextView text;

        SheetDialog(Context context) {
            super(context);
        }

        @Override
        public View createView() {
            text = new TextView(getContext());
            text.setText("sheet");
            return text;
        }

        @Override
        public void setUiBeforeShow() {
            setUps++;
        }
    }

    @Test
    public void theSheetShowsAtTheBottomAndATapBesideItSlidesItOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SheetDialog dialog = new SheetDialog(activity);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals(1, dialog.setUps);
        assertTrue(dialog.text.isShown());
        LinearLayout containerLayout = (LinearLayout) dialog.text.getParent();
        assertEquals(Gravity.BOTTOM, containerLayout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

        ((View) containerLayout.getParent()).performClick();
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }
}
