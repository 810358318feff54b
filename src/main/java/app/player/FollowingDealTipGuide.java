/*
 * A single shared tip guide with two steps, one explaining reposting and one explaining the
 * following tab, each shown until its own preference flag is confirmed. It gives TipGuide the
 * layout, tag and step list, and loads the two illustration images once the dialog inflates its
 * view.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;

import app.player.FollowingRes.LayoutRes2;
import app.player.FollowingRes.ViewIds;

import com.bilibili.bplus.baseplus.image.ModImageLoader;
import com.bilibili.bplus.baseplus.image.ModPicFrom;

public class FollowingDealTipGuide extends TipGuide {

    private static volatile FollowingDealTipGuide instance;

    @Override
    public TipConfig createConfig() {
        // Each item pairs a wrapper view, its confirm button and the preference key that marks it
        // seen; the order here is the order the steps appear.
        TipDialog.TipItem tip1 = new TipDialog.TipItem(ViewIds.repost_tip_wrapper, ViewIds.recommend_confirm, "followingDealPublishState");
        TipDialog.TipItem tip2 = new TipDialog.TipItem(ViewIds.following_tab_tip_wrapper, ViewIds.tap_confirm, "followingDealRepostState");
        return new TipConfig("following_tag_deal_tip", LayoutRes2.view_following_deal_tip, tip1, tip2);
    }

    @Override
    public void onBindView(View rootView) {
        ModImageLoader.with(rootView.getContext(), ModPicFrom.Following).path("/xxhdpi/tips_help_repost_people.png").into(((ImageView) rootView.findViewById(ViewIds.icon_recommend_2233)));
        ModImageLoader.with(rootView.getContext(), ModPicFrom.Following).path("/xxhdpi/tips_help_push_people.png").into(((ImageView) rootView.findViewById(ViewIds.icon_tab_2233)));
    }

    public static FollowingDealTipGuide getInstance() {
        // Double-checked locking; the volatile field lets the unlocked first check see only a
        // fully constructed instance.
        if (instance == null) {
            synchronized (FollowingDealTipGuide.class) {
                if (instance == null)
                    instance = new FollowingDealTipGuide();
            }
        }

        return instance;
    }


}
