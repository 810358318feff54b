/*
 * Base type for comment actions, giving empty onAttach and onDetach hooks that subclasses may
 * override.
 */
package app.player;

public abstract class CommentAction {

    public void onAttach() {}

    public void onDetach() {}

}
