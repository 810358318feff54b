package com.bilibili.norraria.blps.core.business;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestVariable;

/**
 * The live player's A/B switches; an experiment is on only when its variable's value is "1".
 */
public final class AbTestSwitch {

    public static final AbTestSwitch instance = new AbTestSwitch();

    private AbTestSwitch() {
    }

    /** The new first-frame flow: a network change makes the player ask for a fresh play URL. */
    public boolean isUseNewFfFlow() {
        TestVariable variable = AbTestManager.getExperiment("live_new_ff_flow").getVariable();
        return variable != null && "1".equals(variable.getValue());
    }
}
