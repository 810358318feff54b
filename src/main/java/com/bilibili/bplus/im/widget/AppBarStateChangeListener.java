/*
 * Turns AppBarLayout vertical offsets into three states and reports each change of state only
 * once. A zero offset means expanded, and an offset that reaches the total scroll range means
 * collapsed. Anything in between counts as idle. Repeated offsets inside the idle range go to
 * onIdle rather than onStateChanged.
 */
package com.bilibili.bplus.im.widget;

import android.support.design.widget.AppBarLayout;

/**
 * Listener to AppBarLayout offset change
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener
{

    public enum State
    {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset in the middle range goes straight to onIdle and no change
     * is reported.
     */
    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i)
    {
        if (i == 0)
        {//expanded
            if (state != State.EXPANDED)
            {
                onStateChanged(appBarLayout, State.EXPANDED, i);
            }
            state = State.EXPANDED;
        }
        else if (Math.abs(i) >= appBarLayout.getTotalScrollRange())
        {//collapsed
            if (state != State.COLLAPSED)
            {
                onStateChanged(appBarLayout, State.COLLAPSED, i);
            }
            state = State.COLLAPSED;
        }
        else
        {//idle
            // Entering the middle range reports IDLE once; each later middle offset then calls
            // onIdle with the current offset.
            if (state != State.IDLE)
            {
                onStateChanged(appBarLayout, State.IDLE, i);
            }
            else
            {
                onIdle(appBarLayout, i);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int i);

    public abstract void onIdle(AppBarLayout appBarLayout, int i);
}
