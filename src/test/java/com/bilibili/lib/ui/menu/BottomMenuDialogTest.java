package com.bilibili.lib.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class BottomMenuDialogTest {

    @Test
    public void tappingAnItemClosesTheMenuThenRunsTheItemsListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        List<View> clicked = new ArrayList<>();
        BottomMenuDialog dialog = new BottomMenuDialog.Builder(activity)
                .addItems(Collections.singletonList(new NormalMenuItem("Report", clicked::add)))
                .build();
        dialog.show();

        ViewGroup menu = dialog.findViewById(R.id.menu_layout);
        View item = menu.getChildAt(0);
        assertEquals("Report", ((TextView) item.findViewById(R.id.menu_text)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.menu_icon).getVisibility());

        item.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicked.size());
    }
}
