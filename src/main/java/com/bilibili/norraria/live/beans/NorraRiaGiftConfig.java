package com.bilibili.norraria.live.beans;

import android.support.annotation.Keep;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaGiftConfig {}
