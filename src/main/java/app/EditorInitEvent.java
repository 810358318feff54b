package app;

/** Posted on the editor's event bus when the editor starts (VideoEditManager.init). */
public class EditorInitEvent {
}
