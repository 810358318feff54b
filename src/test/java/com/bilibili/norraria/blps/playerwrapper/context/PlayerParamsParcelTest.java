package com.bilibili.norraria.blps.playerwrapper.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.bilibili.norraria.blps.liveplayer.params.LiveDanmakuParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.PlayerParamsBundle;

/** The live params as the list player hands them to the full-screen player: in a Bundle, through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class PlayerParamsParcelTest {

    @Test
    public void liveParamsSurviveTheParcel() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerParams params = new PlayerParams(new VideoViewParams(), new LiveDanmakuParams());
        ResolveResourceParams resolve = params.videoParams.getResolveParams();
        resolve.mCid = 1001;
        resolve.mFrom = "vupload";
        resolve.mLiveDelayTime = 3;
        ParamsAccessor.create(params).setSerializable("bundle_key_player_params_live_room_id", 1001L);

        Bundle arguments = PlayerParamsBundle.putParams(context, new Bundle(), params);
        Parcel parcel = Parcel.obtain();
        arguments.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        PlayerParams back = PlayerParamsBundle.getParams(context, read);

        ResolveResourceParams backResolve = back.videoParams.getResolveParams();
        assertEquals(1001, backResolve.mCid);
        assertEquals(3, backResolve.mLiveDelayTime);
        // a round play of uploaded videos is live, but not opened through the live hook
        assertTrue(backResolve.isLive());
        assertTrue(backResolve.isRound());
        assertFalse(back.videoParams.getStringValue("http://127.0.0.1/v.flv").startsWith("ijklivehook:"));
        assertEquals(1001L, (long) ParamsAccessor.create(back).getParam("bundle_key_player_params_live_room_id", 0L));
        assertTrue(back.danmakuParams instanceof LiveDanmakuParams);
    }
}
