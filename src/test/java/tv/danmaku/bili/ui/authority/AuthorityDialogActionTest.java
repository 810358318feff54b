package tv.danmaku.bili.ui.authority;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.danmaku.bili.R;

/** An authority error's dialog: the server's message, and for 61002 the way to the answer quiz. */
@RunWith(RobolectricTestRunner.class)
public class AuthorityDialogActionTest {

    @Test
    public void anAnswerErrorShowsItsMessageAndLeadsToTheQuiz() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        Bundle extras = new Bundle();
        extras.putInt("errorCode", 61002);
        extras.putString("errorMsg", "Pass the quiz first");

        new AuthorityDialogAction().act(new RouteRequest2(activity, Uri.parse("action://main/authority-dialog"), extras));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pass the quiz first", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Take the quiz", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
