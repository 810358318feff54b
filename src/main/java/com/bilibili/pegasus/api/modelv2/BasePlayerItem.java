/*
 * Base class for playable feed cards. It adds player arguments and a can_play flag parsed from
 * JSON, plus a local error flag that is not part of the response. It reports whether the card is a
 * live card by its goto type.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasPlayerArgs;
import com.bilibili.pegasus.card.base.PegasusCardTypes;

@Keep
public class BasePlayerItem extends BasicIndexItem implements HasPlayerArgs {

    @JSONField(name = "player_args")
    @Nullable
    public PlayerArgs playerArgs;

    @JSONField(name = "can_play")
    public int canPlay;

    /**
     * Transient, so it is left out of serialization and stays false until the app sets it after a
     * playback failure.
     */
    public transient boolean isPlayError = false;

    /**
     * True when gotoType equals either the live hash or the player-live hash from
     * PegasusCardTypes; any other goto type counts as not live.
     */
    public boolean isLive() {
        return gotoType == PegasusCardTypes.INSTANCE.getLiveHash() || gotoType == PegasusCardTypes.INSTANCE.getPlayerLiveHash();
    }

    @Nullable
    @Override
    public PlayerArgs getPlayerArgs() {
        return playerArgs;
    }
}
