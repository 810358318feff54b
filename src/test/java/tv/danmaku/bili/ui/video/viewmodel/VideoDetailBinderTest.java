package tv.danmaku.bili.ui.video.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.biliplayer.features.biliad.AdDanmakuItem;
import tv.danmaku.biliplayer.features.biliad.BiliAdDanmakuViewModel;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

/** A loaded video detail handed to the player: through the launch bundle, then bound to the player's view models. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailBinderTest {
    private static final String VIEW = "{\"aid\":7,\"cid\":70,\"title\":\"T\",\"copyright\":1,"
            + "\"owner\":{\"mid\":3,\"name\":\"up\",\"face\":\"f.png\"},"
            + "\"stat\":{\"view\":\"120\",\"danmaku\":\"9\",\"like\":5},"
            + "\"rights\":{\"is_preview\":true,\"interaction\":1,\"download\":1},"
            + "\"history\":{\"cid\":70,\"progress\":12},"
            + "\"interaction\":{\"mark\":\"m\",\"graph_version\":4,\"history_node\":{\"node_id\":11,\"cid\":71}},"
            + "\"ugc_pay_info\":{\"price\":300,\"paid\":true,\"msg\":{\"desc1\":\"Pay\",\"desc2\":\"link\"}},"
            + "\"elec\":{\"count\":2},\"cm_config\":{\"ads\":1},"
            + "\"pages\":[{\"cid\":70,\"page\":1,\"metas\":[{\"quality\":80,\"size\":1000}]}],"
            + "\"ugc_season\":{\"id\":9,\"sections\":[{\"episodes\":[{\"aid\":6,\"cid\":60,\"title\":\"e1\"},"
            + "{\"aid\":7,\"cid\":70,\"title\":\"e2\",\"stat\":{\"view\":\"8\"}}]}]},"
            + "\"relates\":[{\"aid\":8,\"title\":\"r\"},{\"title\":\"game\"}]}";

    @Test
    public void theDetailCrossesTheLaunchBundleAndFeedsThePlayer() {
        BiliVideoDetail detail = throughBundle(JSON.parseObject(VIEW, BiliVideoDetail.class));
        assertEquals("up", detail.getAuthor());
        assertEquals(12000, detail.getHistoryTime());
        assertEquals(11, detail.mInteraction.history.getId());
        assertEquals(1000L, (long) detail.mPageList.get(0).mMetas.get(0).size);
        assertTrue(detail.isInteraction());
        assertTrue(detail.isOriginalVideo());
        assertEquals(1, detail.getPlayableRelatedVideo().size());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        VideoDetailBinder.bindAll(activity, detail);
        shadowOf(Looper.getMainLooper()).idle();

        PlayerUgcVideo.ViewState pay = PlayerUgcVideoViewModel.getVideoInfo(activity);
        assertTrue(pay.getVisible());
        assertTrue(pay.getMuted());
        assertEquals(300, pay.getPosition());
        assertEquals("Pay", pay.getCaption().getText());
        assertEquals(2, PlayerUgcVideoViewModel.getChargeRank(activity).rankCount);
        assertEquals(1, PlayerUgcVideoViewModel.getSeasonSelection(activity));
        assertEquals("8", PlayerUgcVideoViewModel.getSeasonEpisodes(activity).get(1).getUrl());
        assertEquals(1, BiliAdDanmakuViewModel.getCmInfo(activity).getCmConfig().getIntValue("ads"));
        assertEquals("f.png", BiliAdDanmakuViewModel.getCmInfo(activity).getFace());

        AdDanmakuItem item = new AdDanmakuItem(null, 2);
        VideoDetailBinder.showAdDanmakuPanel(activity, item);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(item, BiliAdDanmakuViewModel.getViewModel(activity).getDanmakuData().getValue());
    }

    @Test
    public void downloadIsForbiddenOnlyWhenTheRightsWithholdIt() {
        assertFalse(VideoDetailUtils.isDownloadForbidden(null));
        BiliVideoDetail detail = JSON.parseObject(VIEW, BiliVideoDetail.class);
        assertFalse(VideoDetailUtils.isDownloadForbidden(detail));
        detail.mRights.download = 0;
        assertTrue(VideoDetailUtils.isDownloadForbidden(detail));
        detail.mRights = null;
        assertFalse(VideoDetailUtils.isDownloadForbidden(detail));
    }

    private static BiliVideoDetail throughBundle(BiliVideoDetail detail) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", detail);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(BiliVideoDetail.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("video");
    }
}
