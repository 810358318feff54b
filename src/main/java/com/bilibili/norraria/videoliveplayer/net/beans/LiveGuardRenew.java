package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class LiveGuardRenew {
    public static class Price {
    }

    public static class RenewEntity {
    }

    public static class RenewSummary {
    }
}
