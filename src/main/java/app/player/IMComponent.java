/*
 * Base class that keeps the IMCore passed in and reads its context from that core on each call.
 */
package app.player;

import android.content.Context;

public class IMComponent
{
	 private IMCore imCore;
	 protected Context getContext() {
		    return imCore.getContext();
	}
	

    public IMComponent(IMCore client) {
        imCore = client;

    }

    public IMCore getImCore() {
        return imCore;
    }
}
