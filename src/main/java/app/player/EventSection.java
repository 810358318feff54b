/*
 * A renderable section that can receive named events with any parameters; onEvent does nothing
 * unless overridden, and subclasses must accept a listener.
 */
package app.player;

public abstract class EventSection extends RenderableSection
{
    public interface EventListener
    {
        void onEvent(String event, Object... params);
    }

    public void onEvent(String event, Object... params)
    {
        // empty
    }

    public abstract void setListener(EventListener listener);
}
