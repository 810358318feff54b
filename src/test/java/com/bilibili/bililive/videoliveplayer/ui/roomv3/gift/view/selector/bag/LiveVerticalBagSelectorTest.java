package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.GiftSelectionListener;

/** The gift panel's bag page (portrait): the bag's packages in pages of eight, one of them selected at a time. */
@RunWith(RobolectricTestRunner.class)
public class LiveVerticalBagSelectorTest {
    @Test
    public void theBagKeepsOneSelectionAcrossItsPages() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // the packages' pictures load through Fresco (its SoLoader looks in a phone's native library folder)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveVerticalBagSelector bag = new LiveVerticalBagSelector(activity);
        bag.onScreenModeChanged(PlayerScreenMode.VERTICAL_THUMB);
        List<String> calls = new ArrayList<>();
        bag.setPackageCallback(new GiftSelectionListener() {
            @Override public void onGiftSelected(BiliLiveRoomGift.RoomGift gift) { calls.add("gift " + gift.mId); }
            @Override public void onPackageSelected(NorraRiaPackage pkg) { calls.add("selected " + pkg.mGiftName); }
            @Override public void onPackageSent(NorraRiaPackage pkg, int index, int[] location) { calls.add("send " + pkg.mGiftName + " at " + index); }
            @Override public void onGiftSent(BiliLiveRoomGift.RoomGift gift) { calls.add("gift sent " + gift.mId); }
        });
        ArrayList<Object> packages = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            NorraRiaPackage pkg = new NorraRiaPackage();
            pkg.mGiftName = "gift" + i;
            pkg.mGiftNum = i;
            packages.add(pkg);
        }
        bag.updatePackages(packages);
        FrameLayout root = new FrameLayout(activity);
        root.addView(bag);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, bag.getViewPager().getAdapter().getCount());
        assertEquals(8, page(bag, 0).getAdapter().getItemCount());
        assertEquals(2, page(bag, 1).getAdapter().getItemCount());

        click(page(bag, 0), 3);
        bag.getViewPager().setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(page(bag, 1), 1);
        click(page(bag, 1), 1);

        // a tap on an unselected package sends it (with its index in the whole bag); a tap on the selected one unselects it
        assertEquals(Arrays.asList("send gift3 at 3", "send gift9 at 9", "selected gift9"), calls);
        assertFalse(((NorraRiaPackage) packages.get(3)).isSelected);
        assertFalse(((NorraRiaPackage) packages.get(9)).isSelected);
    }

    private static RecyclerView page(LiveVerticalBagSelector bag, int index) {
        return (RecyclerView) bag.mAdapter.getPage(index).getView();
    }

    private static void click(RecyclerView page, int position) {
        page.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
