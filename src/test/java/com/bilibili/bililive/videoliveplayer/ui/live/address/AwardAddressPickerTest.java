package com.bilibili.bililive.videoliveplayer.ui.live.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.address.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import tv.danmaku.bili.AppStart;

/**
 * The award form's address picker (LiveAwardEditFragment opens it): the provinces of the app's
 * region data, then a province's cities, then a city's districts; the district picked ends the
 * chain with the whole address.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardAddressPickerTest {

    @After
    public void finish() throws Exception {
        AppStart.finishCalls();
    }

    @Test
    public void pickingProvinceCityAndDistrictAnswersTheAddress() throws Exception {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity provinces = open(ProvinceListFragment.createIntent(RuntimeEnvironment.getApplication()));
        TextView shanghai = waitForRow(provinces, "上海市");
        assertNotNull(AppStart.texts(provinces.getWindow().getDecorView(), new ArrayList<>()).toString(), shanghai);
        shanghai.performClick();

        ShadowActivity.IntentForResult cityStep = shadowOf(provinces).getNextStartedActivityForResult();
        assertEquals(272, cityStep.requestCode & 0xffff);
        Activity cities = open(cityStep.intent);
        waitForRow(cities, "上海市").performClick();

        ShadowActivity.IntentForResult districtStep = shadowOf(cities).getNextStartedActivityForResult();
        Activity districts = open(districtStep.intent);
        assertNotNull(waitForRow(districts, "黄浦区"));
        waitForRow(districts, "徐汇区").performClick();

        assertTrue(districts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(districts).getResultCode());
        Address address = (Address) shadowOf(districts).getResultIntent().getSerializableExtra("extra_address");
        assertEquals("上海市", address.province);
        assertEquals("上海市", address.city);
        assertEquals("徐汇区", address.area);
        assertEquals("上海市 上海市 徐汇区", address.getAddress());
    }

    private static Activity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), StubSingleFragmentWithToolbarActivity.class);
        return Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class, intent).setup().get();
    }

    private static TextView waitForRow(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView row = find(activity.getWindow().getDecorView(), text);
            if (row != null) {
                return row;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
