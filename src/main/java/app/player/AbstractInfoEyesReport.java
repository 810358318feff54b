/*
 * Subclasses supply an event name and parameters; report() queues them through HandlerFactory to
 * InfoEyesManager, and both are read only when the queued task runs.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public abstract class AbstractInfoEyesReport {

    public void report() {
        HandlerFactory.post(1, new Runnable() {
            @Override
            public void run() {
                InfoEyesManager.getInstance().report(false, getEventName(), getEventParams());
            }
        });
    }

    public abstract String getEventName();

    public abstract String[] getEventParams();
}
